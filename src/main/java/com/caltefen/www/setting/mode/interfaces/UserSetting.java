/*
 * Model contract for the settings screen. It loads the screen's texts and decides, through its
 * callback, which language's alarm name to show.
 */
package com.caltefen.www.setting.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the settings screen.
 */
public interface UserSetting {

    void languageData(Context context, ICallLanguageListener callLanguageListener);

    void showAlarmName(Context context, ICallShowAlarmNameListener callShowAlarmNameListener);
}
