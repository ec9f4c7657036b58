/*
 * Listens for battery-change broadcasts and posts a MessageEvent with code "22" on the default
 * EventBus whenever the device reports AC or USB power; being unplugged is only logged.
 */
package com.caltefen.www.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.caltefen.www.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class ChargeReceiver extends BroadcastReceiver {

    private int actionStatus;//电池的状态

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent.getAction()).equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            int pluged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            Log.i("电源", "改变");
            // A post happens on every battery-change broadcast while plugged in, not only when the
            // plug state changes. Other plug types, and the -1 default when the extra is missing,
            // match no case and are ignored.
            switch (pluged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    EventBus.getDefault().post(new MessageEvent("22",""));
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    EventBus.getDefault().post(new MessageEvent("22",""));
                    break;
                case 0:
                    Log.i("电源", "没有充电");
                    break;
            }
        }
    }

}
