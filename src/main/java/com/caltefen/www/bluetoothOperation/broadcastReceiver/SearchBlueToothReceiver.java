/*
 * Collects named Bluetooth devices found during discovery into a list and, after each new device,
 * hands the whole list to a registered callback. When discovery finishes, it signals the end of
 * the scan and starts a fresh list. Devices are matched by MAC address, so each address enters the
 * list once per scan. setOnCallResult must be called before broadcasts arrive, since both branches
 * call the listener directly.
 */
package com.caltefen.www.bluetoothOperation.broadcastReceiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltefen.www.bluetoothOperation.interfaces.ICallSerachBlueToothResult;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import java.util.ArrayList;

public class SearchBlueToothReceiver extends BroadcastReceiver {
    private ArrayList<SearchBlueToothBean> mDeviceList = new ArrayList<>();
    private String allAddress = "";// 已发现设备的蓝牙地址
    private ICallSerachBlueToothResult iCallSerachBlueToothResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 找到设备
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null ) {
                return;
            }
            // Devices without a name are dropped, so unnamed devices never reach the list.
            if(device.getName()==null){
                return;
            }
            // A linear search by MAC address, so a second ACTION_FOUND for an address already in
            // this scan's list returns here.
            for (SearchBlueToothBean listDev : mDeviceList) {
                if (listDev.getBlueToothMac().equals(device.getAddress())) {
                    return;
                }
            }
            // The newest address is prepended: finding A and then B leaves the string as "B,A,".
            allAddress = device.getAddress() + "," + allAddress;

            SearchBlueToothBean mSearchBlueToothBean = new SearchBlueToothBean();
            mSearchBlueToothBean.setBlueToothMac(device.getAddress());
            mSearchBlueToothBean.setOnConnection(0);

            // The display name comes from the saved language setting, not from the device. An
            // empty setting or "chinese" picks the Chinese label, and any other value picks the
            // English one.
            if (PreferenceUtil.getStringValue(context,PreferenceSaveKey.LANGUAGE).equals("") || PreferenceUtil.getStringValue(context,PreferenceSaveKey.LANGUAGE).equals("chinese")){
                mSearchBlueToothBean.setBlueToothName("报警器");
            }else {
                mSearchBlueToothBean.setBlueToothName("Burglar Alarm");
            }

            mDeviceList.add(mSearchBlueToothBean);
            iCallSerachBlueToothResult.bluetoothDevice(mDeviceList);
            // 搜索结束
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            iCallSerachBlueToothResult.searchBlueToothEnd();
            // The list is replaced rather than cleared, so the list object already passed to the
            // callback keeps its contents.
            mDeviceList = new ArrayList<>();
        }
    }

    /**
     * 设置回调监听
     */
    public void setOnCallResult(ICallSerachBlueToothResult iCallSerachBlueToothResult) {
        this.iCallSerachBlueToothResult = iCallSerachBlueToothResult;
    }

}
