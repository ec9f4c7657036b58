/*
 * Gives a device identifier taken from Build.SERIAL, falling back to the Android id.
 */
package com.caltefen.www.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class AppUtils {

    /**
     * The phone's serial number; where the system hides it ("unknown"), the Android id if the
     * phone has one.
     */
    public static String getSerialNumber(Context context) {
        String serial = Build.SERIAL;
        if (Build.UNKNOWN.equals(serial)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When the Android id is null or empty, the result stays "unknown", so callers must
            // handle that value.
            if (!TextUtils.isEmpty(androidId)) {
                serial = androidId;
            }
        }
        return serial;
    }
}
