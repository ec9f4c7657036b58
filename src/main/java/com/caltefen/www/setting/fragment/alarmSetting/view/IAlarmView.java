/*
 * View contract whose methods repeat those of ICallAlarmListener, ICallPhoneInfoListener,
 * ICallOpenWarningListener and ICallProgressListener, plus languageSuccess, so each model callback
 * has a view method with the same arguments.
 */
package com.caltefen.www.setting.fragment.alarmSetting.view;

import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;

import java.util.ArrayList;

/**
 * View that AlarmPresenter reports to.
 */
public interface IAlarmView {

    void getAllPhoneSuccess(ArrayList<AlarmBean> list);

    void getAllPhoneFail();

    void getPhoneInfoSuccess(int type);

    void getPhoneInfoFail();

    void onNotNetwork();

    void openWarningSuccess();

    void openWarningFail();

    void languageSuccess(LanguageBean languageBean);

    void zeroProgress();

    void haveProgress(int progress);
}
