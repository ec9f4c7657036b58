/*
 * Relays settings-screen requests from the view to a Setting model built in the constructor, and
 * forwards each model callback to the view method of the same name. Language labels arrive as a
 * LanguageBean; the alarm name arrives as one of two callbacks.
 */
package com.caltefen.www.setting.presenter;

import android.content.Context;

import com.caltefen.www.setting.mode.Setting;
import com.caltefen.www.setting.mode.interfaces.ICallShowAlarmNameListener;
import com.caltefen.www.setting.mode.interfaces.UserSetting;
import com.caltefen.www.setting.view.ISettingView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

public class SettingPresenter {

    private ISettingView settingView;
    /**
     * Always the Setting instance created in the constructor.
     */
    private UserSetting userSetting;


    public SettingPresenter(ISettingView settingView) {
        this.settingView = settingView;
        userSetting = new Setting();
    }

    /**
     * The view is called only if the label JSON parses.
     */
    public void language(Context context) {
        userSetting.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                settingView.languageSuccess(languageBean);
            }
        });
    }

    /**
     * Exactly one of the two view methods runs per call, chosen by the saved language.
     */
    public void showAlarmName(Context context) {
        userSetting.showAlarmName(context, new ICallShowAlarmNameListener() {
            @Override
            public void showChineseAlarmName() {
                settingView.showChineseAlarmName();
            }

            @Override
            public void showEnglishAlarmName() {
                settingView.showEnglishAlarmName();
            }
        });
    }
}
