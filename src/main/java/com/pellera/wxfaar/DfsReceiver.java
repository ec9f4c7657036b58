/*
 * Carries out commands arriving as broadcasts with "cmd" and "data" string extras, registered for
 * the lmt-to-demo action by DfsUtil.init. GET_INFO looks up the Wi-Fi MAC (interface list, then a
 * shell read of sysfs) and the Bluetooth address (adapter, then reflection). It replies through
 * DfsUtil.sendBroadcast on the demo-to-lmt action, echoing cmd with "wifi,bluetooth" as data. The
 * other commands switch the radios or the SmartModeStatus system setting; data is only logged.
 */
package com.pellera.wxfaar;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DfsReceiver extends BroadcastReceiver {

    private final String TAG = DfsReceiver.class.getSimpleName();

    /**
     * Settings.System key read and written by the power-save commands.
     */
    final String SMART_MODE_STATUS = "SmartModeStatus";

    @Override
    public void onReceive(Context context, Intent intent) {
        String cmd = intent.getStringExtra("cmd");
        String data = intent.getStringExtra("data");
        Log.d(TAG, "onReceive: " + cmd + " data:" + data);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing cmd extra is null and makes this switch throw a NullPointerException; unknown
        // commands fall through untouched.
        switch (cmd) {
            case "GET_INFO":
                // Pre-set so the reply still carries both fields if a lookup throws; a null result
                // joins as the text "null", e.g. "null,null" on a device with neither wlan0 nor a
                // Bluetooth adapter.
                String wifiMac = "";
                String bleMac = "";
                try {
                    wifiMac = getWifiMac(wifiManager);
                    Log.d(TAG, "wifiMac: " + wifiMac);
                    bleMac = getBluetoothMac(mBluetoothAdapter);
                    Log.d(TAG, "bleMac: " + bleMac);
                } catch (Exception e) {
                    Log.e(TAG, "GET_INFO error: ", e);
                } finally {
                    DfsUtil.getInstance().sendBroadcast(context, Comm.action_demo2lmt, cmd, wifiMac + "," + bleMac);
                }
                break;
            case "ENABLE_BLUETOOTH":
                try {
                    // getDefaultAdapter gives null without Bluetooth hardware, so this throws and
                    // is only logged.
                    mBluetoothAdapter.enable();
                } catch (Exception e) {
                    Log.e(TAG, "ENABLE_BLUETOOTH error: ", e);
                }
                break;
            case "DISABLE_BLUETOOTH":
                try {
                    mBluetoothAdapter.disable();
                } catch (Exception e) {
                    Log.e(TAG, "DISABLE_BLUETOOTH error: ", e);
                }
                break;
            case "ENABLE_WIFI":
                try {
                    // The boolean result is ignored, so a refused change is silent.
                    wifiManager.setWifiEnabled(true);
                } catch (Exception e) {
                    Log.e(TAG, "ENABLE_WIFI error: ", e);
                }
                break;
            case "DISABLE_WIFI":
                try {
                    wifiManager.setWifiEnabled(false);
                } catch (Exception e) {
                    Log.e(TAG, "DISABLE_WIFI error: ", e);
                }
                break;
            case "ENABLE_POWER_SAVE": //开启
                try {
                    int state = Settings.System.getInt(context.getContentResolver(),
                            SMART_MODE_STATUS, 0);

                    // Values 2, 3 and 4 count as already in power-save: break leaves the switch
                    // with nothing written or sent; anything else, including 0 when unset, becomes
                    // 4.
                    if (state == 4 || state == 3 || state == 2) {
                        break;
                    }else{
                        Settings.System.putInt(context.getContentResolver(), SMART_MODE_STATUS, 4);
                        Intent i = new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION");
                        i.putExtra("state", 1);
                        i.putExtra("isDarkModeEnable", true);
                        context.getApplicationContext().sendBroadcast(i);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ENABLE_SMART_POWER error: ", e);
                }

                break;
            case "DISABLE_POWER_SAVE":
                try{
                    int state = Settings.System.getInt(context.getContentResolver(),
                            SMART_MODE_STATUS, 0);
                    // Only the value 4 that ENABLE_POWER_SAVE writes is reverted (to 1); states 2
                    // or 3 are left as they are.
                    if (state == 4) {
                        Settings.System.putInt(context.getContentResolver(),
                                SMART_MODE_STATUS, 1);
                        Intent i = new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION");
                        i.putExtra("state", 2);
                        i.putExtra("isDarkModeEnable", false);
                        context.getApplicationContext().sendBroadcast(i);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "DISABLE_SMART_POWER error: ", e);
                }
                break;

        }
    }


    private String getWifiMac(WifiManager wifiManager) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (any case) is used; without one the loop ends and
                // null is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address falls back to the sysfs read.
                if (macBytes == null) {
                    return getWifiMacByShell();
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Byte arguments to %02X are formatted unsigned, so -1 becomes "FF"; six bytes
                    // give "AA:BB:CC:DD:EE:FF:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static String getWifiMacByShell() {
        String macSerial = null;
        String str = "";

        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // str starts as "" only so the loop is entered; the first line read, trimmed, is the
            // result, and no output leaves null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return macSerial;
    }

    private String getBluetoothMac(BluetoothAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        // The public getter is tried first; reflection is used only when it returns null.
        if (adapter.getAddress() != null) {
            return adapter.getAddress();
        }
        Class<? extends BluetoothAdapter> btAdapterClass = adapter.getClass();

        try {
            // These lookups' results are unused, but a missing class or method throws here and the
            // method returns "".
            Class btClass = Class.forName("android.bluetooth.IBluetooth");
            Field bluetooth = btAdapterClass.getDeclaredField("mService");

            bluetooth.setAccessible(true);
            btClass.getMethod("getAddress");
            bluetooth.get(adapter).getClass().getMethod("getAddress");
            // Reads the adapter's private mService field and calls getAddress on that object.
            return (String) bluetooth.get(adapter).getClass().getMethod("getAddress").invoke(bluetooth.get(adapter));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
