/*
 * Reports basic device facts from Build and Locale, and looks up an 11-value int parameter set
 * keyed by the exact Build.MODEL string. getParamByModel reads the model, looks it up in paramMap
 * and falls back to a built-in default array when the model is not listed.
 */
package com.caltefen.www.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SystemUtil {


    /**
     * An anonymous HashMap subclass filled by an instance initializer. It is public and mutable.
     * getParamByModel returns the stored arrays themselves, so editing a returned array changes
     * that map entry.
     */
    public static Map<String,int[]> paramMap = new HashMap<String, int[]>(){
        {
            put("ALN-AL80", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 50,-30,56});
            put("CET-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("DCO-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 100,-30,53});
            put("LNA-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("MNA-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("FOA-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("GOA-AL80", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("NCO-AL00", new int[]{18, 20, 52, 38, 52, 22, 52, 24, 200,-30,53});
            put("BNE-AL00", new int[]{18, 20, 55, 38, 55, 22, 55, 24, 200,-30,53});
            put("ABR-AL00", new int[]{18, 20, 50, 38, 50, 22, 50, 24, 200,-30,53});
            put("JAD-AL00", new int[]{18, 20, 47, 38, 47, 22, 47, 24, 50,-30,53});
        }
    };

    /**
     * System version message
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * System language message
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * System type message
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * System SN message
     */
    public static String getDeviceSN() {
        return Build.SERIAL;
    }

    /**
     * Parameters for the current device model, or the defaults if the model is not listed
     */
    public static int[] getParamByModel(){
       int[] param = paramMap.get(getSystemModel());
        if(param == null){
            // A new default array is built on every call, so a caller editing it affects no other
            // caller.
            param =new int[]{18, 20, 53, 30, 53, 22, 53, 24, 50,-30,53};
        }
        return param;
    }
}
