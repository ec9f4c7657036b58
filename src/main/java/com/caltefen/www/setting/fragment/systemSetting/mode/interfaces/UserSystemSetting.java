/*
 * Model contract for the system settings tab. It loads the language texts and obtains the app's
 * version name, delivering each through its own listener.
 */
package com.caltefen.www.setting.fragment.systemSetting.mode.interfaces;

import android.content.Context;

import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.languageUtils.intertaces.ICallVersionNameListener;

/**
 * Model of the system settings tab.
 */
public interface UserSystemSetting {

    void languageData(Context context, ICallLanguageListener callLanguageListener);

    void getAppVersionName(Context context, ICallVersionNameListener iCallVersionNameListener);
}
