/*
 * Connects the system-settings view to a SystemSetting model built in the constructor, turning
 * model callbacks into view calls. The shown model calls its listeners directly, so each view
 * method runs before the presenter method returns.
 */
package com.caltefen.www.setting.fragment.systemSetting.presenter;

import android.content.Context;

import com.caltefen.www.setting.fragment.systemSetting.mode.SystemSetting;
import com.caltefen.www.setting.fragment.systemSetting.mode.interfaces.UserSystemSetting;
import com.caltefen.www.setting.fragment.systemSetting.view.ISystemSettingView;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.languageUtils.intertaces.ICallVersionNameListener;

public class SystemSettingPresenter {

    private ISystemSettingView systemSettingView;
    /**
     * Typed by the interface, but always the SystemSetting instance created in the constructor.
     */
    private UserSystemSetting systemSetting;


    public SystemSettingPresenter(ISystemSettingView systemSettingView) {
        this.systemSettingView = systemSettingView;
        systemSetting = new SystemSetting();
    }

    /**
     * The view receives languageSuccess only when the model parses the label JSON; otherwise it
     * gets no call.
     */
    public void language(Context context) {
        systemSetting.languageData(context, new ICallLanguageListener() {
            @Override
            public void languageSuccess(LanguageBean languageBean) {
                systemSettingView.languageSuccess(languageBean);
            }
        });
    }


    /**
     * Only a non-empty version name reaches the view, already prefixed with "v".
     */
    public void getAppVersionName(Context context){
        systemSetting.getAppVersionName(context, new ICallVersionNameListener() {
            @Override
            public void versionNameSuccess(String versionName) {
                systemSettingView.appVersionName(versionName);
            }

            @Override
            public void versionNameFail(String versionName) {

            }
        });
    }
}
