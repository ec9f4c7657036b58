/*
 * Callback pair for a Bluetooth search: bluetoothDevice hands over the found devices, and
 * searchBlueToothEnd reports that the search has finished.
 */
package com.caltefen.www.bluetoothOperation.interfaces;

import com.caltefen.www.search.mode.dao.SearchBlueToothBean;

import java.util.ArrayList;

/**
 * Receives the devices found so far and the end of a search.
 */
public interface ICallSerachBlueToothResult {

    void bluetoothDevice(ArrayList<SearchBlueToothBean> list);

    void searchBlueToothEnd();
}
