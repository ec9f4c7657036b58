/*
 * Model contract for the home screen. It checks Bluetooth support, loads the language texts, and
 * starts or stops a Bluetooth LE device scan whose results go to the search callback.
 */
package com.caltefen.www.home.mode.interfaces;

import android.content.Context;

import com.caltefen.www.bluetoothOperation.interfaces.ICallSerachBlueToothResult;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;

/**
 * Model of the home screen.
 */
public interface UserHome {

    void initBlue(Context context, ICallBlueToothStateListener iCallBlueToothStateListener);

    void languageData(Context context, ICallLanguageListener callLanguageListener);

    void scanLeDevice(Context context, boolean isScanLeDevice, ICallSerachBlueToothResult iCallSerachBlueToothResult);

    void stopLeScan();
}
