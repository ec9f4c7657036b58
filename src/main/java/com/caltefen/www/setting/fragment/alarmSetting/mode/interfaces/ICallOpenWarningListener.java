/*
 * Success or failure callback passed as UserAlarm.getPhoneInfo's last argument.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces;

/**
 * Receives the outcome of storing a level's warning value.
 */
public interface ICallOpenWarningListener {

    void openWarningSuccess();

    void openWarningFail();
}
