/*
 * View callback of the unbind dialog, receiving the loaded language texts.
 */
package com.caltefen.www.setting.fragment.dialog.unBind.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * View of the unbind dialog.
 */
public interface IUnBindView {

    void languageSuccess(LanguageBean languageBean);
}
