/*
 * Outcome callback of UserAlarm.getAllPhone: success carries the AlarmBean list, and failure
 * carries nothing.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces;

import com.caltefen.www.setting.fragment.alarmSetting.mode.dao.AlarmBean;

import java.util.ArrayList;

/**
 * Receives the phone list.
 */
public interface ICallAlarmListener {

    void getAllPhoneSuccess(ArrayList<AlarmBean> list);

    void getAllPhoneFail();
}
