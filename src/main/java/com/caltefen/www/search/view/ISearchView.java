/*
 * View callback of the search screen, receiving the loaded language texts.
 */
package com.caltefen.www.search.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * View of the Bluetooth search screen.
 */
public interface ISearchView {

    void languageSuccess(LanguageBean languageBean);
}
