/*
 * Posts a MessageEvent with code "22" on the default EventBus whenever a battery-changed broadcast
 * reports AC or USB power, and only logs when it reports no power source.
 */
package com.pellera.demo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.caltefen.www.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 充电/非充电广播接收器
 */

public class ChargeReceiver extends BroadcastReceiver {


    private int actionStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            int pluged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            Log.i("电源","改变");
            // Other plug values, including -1 when the extra is absent, do nothing; AC falls
            // through into the USB case so both post the same event.
            switch (pluged) {
                case 0:     //没有充电
                    Log.i("电源","没有充电");
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    //交流电充电
                case BatteryManager.BATTERY_PLUGGED_USB:
                    //USB充电
                    EventBus.getDefault().post(new MessageEvent("22", ""));
                    break;
            }
        }

    }
}
