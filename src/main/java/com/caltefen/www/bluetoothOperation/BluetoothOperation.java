/*
 * Wraps the default BluetoothAdapter in a lazily created shared instance. initBlueTooth must run
 * first, because it fetches the adapter that the open, search and cancel methods call. getInstance
 * keeps the context from its first call and ignores later ones.
 */
package com.caltefen.www.bluetoothOperation;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothOperation {
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    static BluetoothOperation instance;

    public BluetoothOperation(Context context) {
        mContext = context;
    }

    public static BluetoothOperation getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothOperation(context);
        }
        return instance;
    }

    /**
     * 初始化蓝牙
     * @return
     * 0：手机没有蓝牙模块
     * 1：手机存在蓝牙模块
     */
    public int initBlueTooth(){
        //获取蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives a null adapter, reported as 0; the other methods must
        // not be called in that case.
        if (mBluetoothAdapter == null){
            return 0;
        }
        return 1;
    }

    /**
     * 蓝牙开启
     */
    public void openBlueTooth(){
        if (!mBluetoothAdapter.isEnabled())
        {
            //打开蓝牙
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 搜索附近蓝牙
     */
    public void searchBlueTooth(){
        // A running discovery is cancelled first so that startDiscovery begins a new scan.
        if ( mBluetoothAdapter.isDiscovering()){
            //如果处于查找的状态，那就停止查找
            mBluetoothAdapter.cancelDiscovery();
        }
        //开启搜索
        mBluetoothAdapter.startDiscovery();
    }

    public void cancelDiscovery(){
        //取消搜索
        mBluetoothAdapter.cancelDiscovery();
    }
}
