/*
 * Treats a string as empty when it is null or has length zero.
 */
package com.caltefen.www.bluetoothOperation;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
