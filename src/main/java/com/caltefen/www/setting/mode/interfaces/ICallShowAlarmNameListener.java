/*
 * Callback of UserSetting.showAlarmName, with one method per language.
 */
package com.caltefen.www.setting.mode.interfaces;

/**
 * Picks the Chinese or the English alarm name.
 */
public interface ICallShowAlarmNameListener {

    void showChineseAlarmName();

    void showEnglishAlarmName();
}
