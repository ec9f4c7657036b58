/*
 * Checks a set of runtime permissions against an activity and requests only the denied ones, all
 * in a single system request with request code 100.
 */
package com.caltefen.www.tfLite;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    public static void checkPermission(Activity mActivity, String[] permission) {
        List<String> noPermission = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (mActivity.checkSelfPermission(permission[i]) == PackageManager.PERMISSION_DENIED) {
                Log.e("Permissions", "checkSelfPermission error");
                noPermission.add(permission[i]);
            }
        }
        // Nothing is requested when every permission is already granted or the input array is
        // empty.
        if (noPermission.size() > 0) {
            String[] sendArray = noPermission.toArray(new String[noPermission.size()]);
            requestPermission(sendArray, mActivity);
        }
    }

    /**
     * The result is delivered to the activity's onRequestPermissionsResult with request code 100.
     */
    private static void requestPermission(String[] permissions, Activity mActivity) {
        ActivityCompat.requestPermissions(mActivity,
                permissions, 100);
    }
}
