/*
 * Runs the firmware-update transfer as a background service and sends taps on its progress
 * notification to HomeActivity. Progress updates keep the base behavior.
 */
package com.caltefen.www.update;

import android.app.Activity;

import com.caltefen.www.home.HomeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class MyDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return HomeActivity.class; // 配置通知栏打开具体activity
    }

    @Override
    public void updateProgressNotification() {
        super.updateProgressNotification();
    }
}
