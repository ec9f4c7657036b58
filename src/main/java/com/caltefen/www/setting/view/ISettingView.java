/*
 * View callbacks of the settings screen; the two alarm-name methods match those of
 * ICallShowAlarmNameListener.
 */
package com.caltefen.www.setting.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * View of the settings screen.
 */
public interface ISettingView {

    void languageSuccess(LanguageBean languageBean);

    void showChineseAlarmName();

    void showEnglishAlarmName();
}
