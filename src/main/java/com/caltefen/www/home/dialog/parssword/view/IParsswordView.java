/*
 * Callback that the password dialog's view implements to receive the loaded language texts.
 */
package com.caltefen.www.home.dialog.parssword.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * View of the password dialog.
 */
public interface IParsswordView {

    void languageSuccess(LanguageBean languageBean);
}
