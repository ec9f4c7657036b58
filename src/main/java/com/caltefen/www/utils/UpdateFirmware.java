/*
 * Updates a Bluetooth device's firmware over the air. On a background thread it downloads the
 * firmware package from url, then configures and starts the DFU service against the device's
 * address.
 */
package com.caltefen.www.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.caltefen.www.update.MyDfuService;
import com.caltefen.www.utils.download.HttpDownloader;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class UpdateFirmware {

    public static void update(String url, BluetoothDevice mSelectedDevice , Context context){

            new Thread(() -> {
                String filePath = new HttpDownloader().downFile(url,"/bin");

                // On Android 12 and later, getName needs the BLUETOOTH_CONNECT permission. Without
                // it the update is abandoned with only a log line, after the download has already
                // happened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("UpdateFirmware", "checkSelfPermission error");
                    return;
                }
                // Retries up to 10 times, scans for up to 30000 ms and requests a 247-byte MTU.
                // The downloaded file path is passed in as the zip package.
                final DfuServiceInitiator starter = new DfuServiceInitiator(mSelectedDevice.getAddress())//需要升级的MAC地址
                        .setDeviceName(mSelectedDevice.getName())//升级模块的名称
                        .setForeground(false) // 通知前台显示状态
                        .setNumberOfRetries(10)
                        .setScanTimeout(30000)
                        .setMtu(247) // 设置一次能接收的最大字节
                        .setZip(filePath);
                starter.start(context, MyDfuService.class);
            }).start();
    }
}
