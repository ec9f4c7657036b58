/*
 * Result callback of UserAlarm.getPhoneInfo: success carries an int type, and onNotNetwork reports
 * that no network is available.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces;

/**
 * Receives the outcome of storing a level's alarm values.
 */
public interface ICallPhoneInfoListener {

    void getPhoneInfoSuccess(int type);

    void getPhoneInfoFail();

    void onNotNetwork();
}
