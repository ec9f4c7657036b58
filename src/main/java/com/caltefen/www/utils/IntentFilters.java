/*
 * Static factories that each return a new IntentFilter for registering a receiver. Nothing is
 * cached, so every call yields an independent filter that can be changed freely.
 */
package com.caltefen.www.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The broadcasts that the app's receivers listen to.
 */
public class IntentFilters {

    /**
     * The system dialogs closing, which the home key causes.
     */
    public static IntentFilter homeIntentFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * A device found during discovery, and discovery finished.
     */
    public static IntentFilter searchBlueToohtIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One filter carries both actions, so a single receiver sees both found devices and the
        // end of discovery and must check getAction to tell them apart.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return filter;
    }

    /**
     * The Bluetooth adapter switching on or off.
     */
    public static IntentFilter bleStatusFilter() {
        return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering with this filter returns the last battery
     * intent at once.
     */
    public static IntentFilter batteryIntentFilter() {
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }
}
