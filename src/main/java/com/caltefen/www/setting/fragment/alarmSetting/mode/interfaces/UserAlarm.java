/*
 * Model contract behind the alarm settings. It fetches the phone list, stores a level's alarm and
 * warning values, loads the texts and reads a saved distance, reporting each result through its
 * own listener.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the alarm settings.
 */
public interface UserAlarm {

    void getAllPhone(int type, Context context, ICallAlarmListener callAlarmListener);

    void getPhoneInfo(Context context, String progress, String id, int warningPosition, int warningDistance, int type, ICallPhoneInfoListener iCallPhoneInfoListener, ICallOpenWarningListener iCallOpenWarningListener);

    void languageData(Context context, ICallLanguageListener callLanguageListener);

    void showProgress(Context context, int type, ICallProgressListener iCallProgressListener);
}
