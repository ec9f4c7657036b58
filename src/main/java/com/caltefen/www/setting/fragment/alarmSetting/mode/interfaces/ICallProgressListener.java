/*
 * Callback of UserAlarm.showProgress, with a zero distance reported by its own method.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.interfaces;

/**
 * Receives the saved distance.
 */
public interface ICallProgressListener {

    void zeroProgress();

    void haveProgress(int progress);
}
