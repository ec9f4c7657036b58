package com.caltefen.www.setting.presenter;

import android.content.Context;

import com.caltefen.www.setting.mode.Setting;
import com.caltefen.www.setting.mode.interfaces.ICallShowAlarmNameListener;
import com.caltefen.www.setting.mode.interfaces.UserSetting;
import com.caltefen.www.setting.view.ISettingView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Forwards results from the settings model to the settings view. The anonymous listeners hold this
 * presenter and, through it, the view.
 */
public class SettingPresenter {

    private ISettingView homeView;
    private UserSetting userHome;


    public SettingPresenter(ISettingView homeView) {
        this.homeView = homeView;
        userHome = new Setting();
    }

    public void language(Context context) {
        userHome.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                homeView.languageSuccess(languageBean);
            }
        });
    }

    /**
     * Exactly one of the two view methods is called per invocation.
     */
    public void showAlarmName(Context context) {
        userHome.showAlarmName(context, new ICallShowAlarmNameListener() {
            @Override
            public void showChineseAlarmName() {
                homeView.showChineseAlarmName();
            }

            @Override
            public void showEnglishAlarmName() {
                homeView.showEnglishAlarmName();
            }
        });
    }
}
