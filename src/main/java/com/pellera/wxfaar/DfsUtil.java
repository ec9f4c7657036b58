/*
 * Process-wide singleton that owns the DfsReceiver registration and sends command broadcasts. init
 * must run first (DemoApp.onCreate does) to register the receiver for the lmt-to-demo action with
 * the given context; uninit unregisters it with that same context. sendBroadcast packs the "cmd"
 * and "data" extras that DfsReceiver reads.
 */
package com.pellera.wxfaar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class DfsUtil {

    private String TAG = DfsUtil.class.getSimpleName();

    static volatile DfsUtil dfsUtil;

    Context context;


    DfsReceiver dfsReceiver;

    public static DfsUtil getInstance() {

        if (dfsUtil == null) {

            synchronized (DfsUtil.class) {

                if (dfsUtil == null) {
                    dfsUtil = new DfsUtil();
                }
            }
        }

        return dfsUtil;
    }

    public void init(Context context) {

        Log.d(TAG, "init: ");

        this.context = context;

        // Calling init again registers another receiver and replaces this field, so uninit then
        // removes only the newest.
        dfsReceiver = new DfsReceiver();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Comm.action_lmt2demo);

        context.registerReceiver(dfsReceiver, intentFilter);
    }

    public void uninit() {
        Log.d(TAG, "uninit: ");
        // The guard and nulling make uninit a no-op before init or when repeated.
        if (context != null && dfsReceiver != null) {
            context.unregisterReceiver(dfsReceiver);
            dfsReceiver = null;
        }
    }

    public void sendBroadcast(Context context, String action, String cmd, String data) {
        Intent intent = new Intent(action);

        intent.putExtra("cmd", cmd);
        intent.putExtra("data", data);


        context.sendBroadcast(intent);

        Log.d(TAG, "sendBroadcast: " + action + " " + intent.getExtras().toString());
    }
}
