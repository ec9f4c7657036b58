/*
 * Starts and stops a repeating vibration pattern on the system Vibrator, shared through a lazily
 * created instance.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.os.Vibrator;

/** 功能：震動
 *
 */
public class ShockUtil {

    private Vibrator vibrator;
    static ShockUtil instance;
    private long[] pattern ;

    /**
     * The first call's context supplies the Vibrator, and contexts passed in later calls are
     * ignored.
     */
    public static ShockUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShockUtil(context);
        }
        return instance;
    }

    public ShockUtil(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 立即開始：震動2s，停2s，震動200ms，停200ms，震動200ms
        pattern = new long[] {0, 2000, 2000, 200, 200, 200};
    }

    public void setShock(){
        // Repeat index 0 replays the whole pattern from its start until setCancel is called.
        vibrator.vibrate(pattern,0);
    }

    public void setCancel(){
        vibrator.cancel();
    }
}
