/*
 * Shows toasts through one shared static Toast and suppresses quick repeats of the same text. A
 * new Toast replaces the old one whenever the text changes. Identical text within 2000 ms re-shows
 * the existing toast instead. Setting isShow to false turns all toasts off, and the
 * short/center/long helpers only choose gravity and duration for showToast.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {
 
    public static Toast toast;
    /**
     * Creation time of the current toast, used for the 2000 ms same-text window. It is not updated
     * when an existing toast is only shown again.
     */
    public static long time;
    public static String messageOld;
    public static boolean isShow = true;

    private MyToast() {
    }
 
    public static void showShort(Context context, CharSequence message,
            int gravity) {
        showToast(context, message, gravity, Toast.LENGTH_SHORT);
    }
 
    /**
     * 显示Toast
     */
    public static void showToast(Context context, CharSequence message,
            int gravity, int duration) {
        if (isShow) {
            if (toast == null) {
                toast = Toast.makeText(context, message, duration);
                toast.setGravity(gravity, 0, 0);
                time = System.currentTimeMillis();
            } else {
                if (!message.toString().equals(messageOld)) {//当显示内容不一样时，直接显示即可
                    toast.cancel();
                    toast = Toast.makeText(context, message, duration);
                    toast.setGravity(gravity, 0, 0);
                    time = System.currentTimeMillis();
                } else {//当显示内容一样时，Toast出现之间隔了两秒钟才能再出现内容相同的Toast
                    // Example with the same text at 0 ms, 1500 ms and 2500 ms. The 1500 ms call
                    // re-shows the first toast and keeps its gravity and duration. The 2500 ms
                    // call builds a new toast because 2500 - 0 > 2000.
                    if (System.currentTimeMillis() - time > 2000) {
                        toast.cancel();
                        toast = Toast.makeText(context, message, duration);
                        toast.setGravity(gravity, 0, 0);
                        time = System.currentTimeMillis();
                    }
                }
 
            }
            toast.show();
            // Set after every show, so the next call compares against the latest text even when no
            // new toast was built.
            messageOld = message.toString();
        }
    }
 
    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, CharSequence message) {
        showShort(context, message, Gravity.BOTTOM);
    }
 
    /**
     * 短时间中间显示Toast
     */
 
    public static void showShortCenter(Context context, CharSequence message) {
        showShort(context, message, Gravity.CENTER);
    }
 
    /**
     * 长时间中间显示Toast
     */
 
    public static void showCenterLong(Context context, CharSequence message) {
        showToast(context, message, Gravity.CENTER, Toast.LENGTH_LONG);
    }
 
    /**
     * 长时间显示Toast
     */
    public static void showShortLong(Context context, CharSequence message) {
        showToast(context, message, Gravity.BOTTOM, Toast.LENGTH_LONG);
    }
    
 
}
