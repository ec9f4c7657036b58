/*
 * Static holder for the application context; getContext returns null until init runs.
 */
package com.caltefen.www.utils.toast;

import android.content.Context;

/**
 * Holds the application context, set when the application starts.
 */
public class ContextHolder {

    private static Context context;

    public static void init(Context context) {
        // Keeping only the application context means that no activity is held here.
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
