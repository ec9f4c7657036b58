/*
 * Debounces clicks with one timestamp shared by all callers.
 */
package com.caltefen.www.utils;

import android.os.SystemClock;

public class TextViewUtils {

    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime = 0;

    /**
     * true when the previous click came less than a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The very first call is never fast. Calls at 1000 ms and 1500 ms give true; calls at 1000
        // ms and 2000 ms give false. Every call resets the timestamp, fast or not.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
