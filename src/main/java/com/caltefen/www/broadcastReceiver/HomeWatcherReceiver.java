/*
 * Turns the system's close-dialogs broadcast into an app-wide EventBus message. It does so only
 * when the broadcast's reason extra is the home key, so other ways of closing dialogs are ignored.
 */
package com.caltefen.www.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltefen.www.utils.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts event "1" when the home key closes the system dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constants first avoids a NullPointerException when the action or
        // the reason extra is absent.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            EventBus.getDefault().post(new MessageEvent("1", ""));
        }
    }
}
