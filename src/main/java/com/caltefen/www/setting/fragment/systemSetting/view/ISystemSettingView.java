/*
 * View callbacks of the system settings tab: the language texts, and the version name as a String.
 */
package com.caltefen.www.setting.fragment.systemSetting.view;

import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

/**
 * View of the system settings tab.
 */
public interface ISystemSettingView {

    void languageSuccess(LanguageBean languageBean);

    void appVersionName(String versionName);
}
