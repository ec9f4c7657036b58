/*
 * Two-way outcome callback for the Bluetooth check made by UserHome.initBlue.
 */
package com.caltefen.www.home.mode.interfaces;

/**
 * Tells whether the phone has Bluetooth.
 */
public interface ICallBlueToothStateListener {

    void supportSuccess();

    void supportFail();
}
