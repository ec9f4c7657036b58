/*
 * Keeps one shared Bluetooth LE link to a bound alarm device whose name contains "ZHY", and
 * estimates the distance to it from signal strength. initBle loads the saved address, registers a
 * receiver for adapter on/off and starts a one-second watchdog. With no address, onLeScan binds
 * the first strong nearby device, and scanConnectBle with scanCallback then connects to the bound
 * one. Once connected, the GATT callback enables notifications, handles incoming frames and starts
 * RSSI polling, whose samples fill a buffer that getDistance drains and filters. Status changes,
 * except in destroy, go through setBleConnectStatus to listeners and MQTT.
 */
package com.caltefen.www.sensor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.ValueCallback;

import com.caltefen.www.bluetoothOperation.BluetoothInstruction;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.tfLite.MobileStatus;
import com.caltefen.www.tfLite.WeaveFilter;
import com.caltefen.www.utils.IntentFilters;
import com.caltefen.www.utils.LogUtil;
import com.caltefen.www.utils.XorVerifyUtils;
import com.caltefen.www.utils.preference.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements LeScanCallback itself so that handleAutoConnect can pass this as the auto-bind scan
 * callback, separate from scanCallback, which is used for connecting.
 */
public class BleHelper implements BluetoothAdapter.LeScanCallback {
    /**
     * Client Characteristic Configuration Descriptor, written by enableNotification to switch on
     * notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * TX_SERVICE_UUID and RX_SERVICE_UUID hold the same value, so writes and notifications use one
     * service; RX_CHAR_UUID is written to and TX_CHAR_UUID notifies.
     */
    public static UUID TX_SERVICE_UUID = UUID.fromString(
            "6e400001-b5a3-f393-e0a9-e50e24dc4179");
    public static UUID RX_SERVICE_UUID = UUID.fromString(
            "6e400001-b5a3-f393-e0a9-e50e24dc4179");
    public static UUID RX_CHAR_UUID = UUID.fromString(
            "6e400002-b5a3-f393-e0a9-e50e24dc4179");
    public static UUID TX_CHAR_UUID = UUID.fromString(
            "6e400003-b5a3-f393-e0a9-e50e24dc4179");
    private static final String TAG = BleHelper.class.getSimpleName();
    /**
     * Cap on how many buffered RSSI samples splitRssiArray hands to one distance estimate.
     */
    private static final int RSSI_RATE = 38;
    /**
     * Set while splitRssiArray copies the buffer; addRssi drops samples while it is true.
     */
    private static final AtomicBoolean isSplitRssi = new AtomicBoolean(false);

    /**
     * Default path-loss parameters per posture, overwritten by initAlarmParam; A is the magnitude
     * of the RSSI at 1 m and N the exponent used by rssi_to_distance.
     */
    private static int STATIC_A = 60;
    private static float STATIC_N = 3.8f;
    private static int FACE_A = 55;
    private static float FACE_N = 2.2f;
    private static int BACK_A = 60;
    private static float BACK_N = 2.4f;

    private static final BleHelper bleHelper = new BleHelper();
    private final static SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
    public void setUpdatingFirmware(boolean updatingFirmware) {
        isUpdatingFirmware = updatingFirmware;
    }

    // region 蓝牙连接
    private BluetoothDevice bluetoothDevice;
    private Context context;
    private BluetoothManager mBluetoothManager; //蓝牙管理者
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    @SuppressLint("NewApi")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Only unbonded devices whose name contains "ZHY" in any case are considered for
        // auto-binding.
        if (device.getName() != null
                && device.getBondState() != BluetoothDevice.BOND_BONDED
                && device.getName().toUpperCase().contains("ZHY")) {
            Log.i("AUTO_BLE", device.getAddress() + "----------" + device.getName() + "========" + rssi);
            // Once an address is bound, the auto-bind scan started by handleAutoConnect is
            // stopped.
            if (bindAddress != null) {
                mBluetoothAdapter.stopLeScan(this);
            }
            if (getInstance().getBindAddress() == null || "".equals(getInstance().getBindAddress())) {
                // MIN_RSSI is -30, so only a device read at -29 dBm or stronger, that is one held
                // very close, gets bound; the address is saved under "bindBleMac" and
                // scanConnectBle then connects through scanCallback.
                if (rssi > MIN_RSSI) {
                    getInstance().setBindAddress(device.getAddress());
                    PreferenceUtil.setStringValue(context, "bindBleMac", device.getAddress());
                    LogUtil.getInstance().writeBleLog("自动连接报警器");
                    getInstance().scanConnectBle();
                }
            }
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
    // endregion

    // region 单例
    private BleHelper() {
    }


    public static BleHelper getInstance() {
        return bleHelper;
    }

    Disposable testCallDisposable;
    private boolean isOpenNotify = false;
    // endregion

    // region 连接状态监听
    private final Set<ValueCallback<BleConnectStatus>> bleConnectStatusValueCallbackSet = new HashSet<>();

    public void addBleConnectStatusValueCallback(ValueCallback<BleConnectStatus> bleConnectStatusValueCallback) {
        bleConnectStatusValueCallbackSet.add(bleConnectStatusValueCallback);
    }

    public void removeBleConnectStatusValueCallback(ValueCallback<BleConnectStatus> bleConnectStatusValueCallback) {
        bleConnectStatusValueCallbackSet.remove(bleConnectStatusValueCallback);
    }

    private String bindAddress = null;

    public BleConnectStatus getBleConnectStatus() {
        return bleConnectStatus;
    }

    private BleConnectStatus bleConnectStatus = BleConnectStatus.NOT_CONNECTED;

    public void setBindAddress(String bindAddress) {
        this.bindAddress = bindAddress;

    }

    public String getBindAddress() {
        return bindAddress;
    }

    public boolean getIsKeepSilence() {
        return isKeepSilence;
    }

    public void setKeepSilence(boolean keepSilence) {
        isKeepSilence = keepSilence;
    }

    Disposable statusDisposable;

    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            //连接状态改变回调
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                // A fresh link resets the empty-RSSI counter kept by getRsSize.
                zrsTimes = 0;
                if (mBluetoothGatt != null) {
                    //开始寻找服务
                    mBluetoothGatt.discoverServices();
                }
                // pollRssi only starts when the status is already CONNECTED, which handleConnect
                // sets as soon as connect() returns true.
                pollRssi();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // An unexpected drop while marked CONNECTED first retries on the same GATT handle
                // and falls back to scanning only if connect() refuses.
                if(bleConnectStatus == BleConnectStatus.CONNECTED){
                    log("连接中断重新连接");
                    if (mBluetoothGatt != null) {
                        boolean isConnected = mBluetoothGatt.connect();
                        if (!isConnected){
                            log("连接中断重新连接--重新扫描连接");
                            scanConnectBle();
                        }else{
                            log("连接中断重新连接--原来句柄重连成功");
                        }
                    }
                }
                // Any state other than connected stops the RSSI polling timer.
                disposeRssi();
            }else{
                disposeRssi();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Enables notifications on the TX characteristic; the status argument is not checked.
            enableNotification();
        }

        public String bytes2hex(byte[] bytes) {
            // Signum 1 reads the bytes as an unsigned number, so leading zero bytes vanish and no
            // zero padding is added: {0x35, 0x0A} gives "350a", and {0x00, 0x36} also gives "36".
            BigInteger bi = new BigInteger(1, bytes);
            return bi.toString(16);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            String s = bytes2hex(value);
            log("收到指令：" + s);
            // Only the single byte 0x36 is the unbind frame.
            if ("36".equals(s)) {
                //收到解绑帧
                if (context != null) {
                    unbindCloseBle(context);
                }
            } else if ("37".equals(s)) {
                //收到静默命令
                keepSilence(60);
            } else if (s.startsWith("35") && s.length() == 4) {
                if (onVersionCallback != null) {
                    onVersionCallback.onReceiveValue(s.substring(2));
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Each RSSI reading requested by pollRssi lands in the sample buffer here.
            addRssi(rssi);
        }
    };

    private boolean isKeepSilence = false;

    /**
     * 保持静默
     *
     * @param seconds 保持时长
     */
    public void keepSilence(int seconds) {
        // A request made while already silent is ignored, so it neither extends nor restarts the
        // current silent period.
        if (isKeepSilence) {
            Log.i("保持静默", "当前已经是静默了");
            return;
        }
        isKeepSilence = true;
        Log.i("保持静默", "开始保持静默");
        // The flag is cleared on an io thread after the given seconds; the subscription is not
        // kept, so it cannot be cancelled.
        Observable.timer(seconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.i("保持静默", "静默结束");
                        isKeepSilence = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private final BroadcastReceiver bleStatusReceiver = new BleStatusReceiver();

    public class BleStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Defaults to 0 when the extra is missing, which matches none of the cases below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        log("蓝牙打开");
                        // Closes any stale GATT handle before scanning again, because the adapter
                        // was just restarted.
                        closeConnect();
                        LogUtil.getInstance().writeBleLog("蓝牙打开时重新连接报警器");
                        scanConnectBle();
                        // with nothing bound, the auto-bind scan starts again too
                        handleAutoConnect();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        log("蓝牙关闭");
                        if (bindAddress != null) {
                            setBleConnectStatus(BleConnectStatus.NOT_CONNECTED);
                        } else {
                            setBleConnectStatus(BleConnectStatus.UNBINDING);
                        }
                        // The adapter is turned back on right away, so a disable from closeBle
                        // ends in a STATE_ON broadcast and a reconnect; this is the restart path
                        // used by the watchdog and getRsSize.
                        mBluetoothAdapter.enable();
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "onReceive: ", e);
            }
        }
    }

    private boolean isUpdatingFirmware = false;

    private void handleAutoConnect() {
        try {
            log("开始自动连接");
            // Auto-binding runs only with no bound address; stopping first keeps this callback
            // from being registered twice.
            if (bindAddress == null || "".equals(bindAddress)) {
                mBluetoothAdapter.stopLeScan(this);
                mBluetoothAdapter.startLeScan(this);
            }
        } catch (Exception ex) {
            log("自动连接失败：" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void handleConnect(BluetoothDevice device) {

        // Only a connect started from a scan is allowed, so duplicate scan hits for the same
        // device cannot open more than one GATT link.
        if (bleConnectStatus != BleConnectStatus.SCANNING) {
            return;
        }
        setBleConnectStatus(BleConnectStatus.CONNECTING);
        log("开始连接");
        // autoConnect is false, so the platform makes a direct attempt rather than waiting in the
        // background.
        mBluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);

        if (mBluetoothGatt == null) {
            setBleConnectStatus(BleConnectStatus.CONNECT_FAILURE);
        } else {
            mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
            boolean isSuc = mBluetoothGatt.connect();
            log(String.format("连接蓝牙%s", isSuc ? "成功" : "失败"));
            if (isSuc) {
                // The status becomes CONNECTED as soon as connect() accepts the request, before
                // onConnectionStateChange reports the link; discoverServices is also requested
                // here.
                setBleConnectStatus(BleConnectStatus.CONNECTED);
                MqttManager.getInstance().setMac(bindAddress);
                mBluetoothGatt.discoverServices();
                bluetoothDevice = device;
                stopScan();
            } else {
                setBleConnectStatus(BleConnectStatus.CONNECT_FAILURE);
                log("蓝牙连接失败,重新搜索蓝牙");
                if (context != null) {
                    // CONNECT_FAILURE is not one of the states scanConnectBle skips, so the rescan
                    // goes ahead.
                    scanConnectBle();
                }
            }
        }
    }

    private void setBleConnectStatus(BleConnectStatus status) {
        log(status.getDesc());
        // CLOSE starts the auto-bind scan on a new thread; unbindCloseBle clears bindAddress
        // first, so handleAutoConnect does start scanning.
        if (status == BleConnectStatus.CLOSE) {
            log("解绑,并且关闭连接,开始自动连接");
            if (context != null) {
                new Thread(this::handleAutoConnect).start();
            }
        }
        // Leaving CONNECTED for CONNECTING, NOT_CONNECTED or SCANNING reports "disconnected" over
        // MQTT; moves to UNBINDING, CLOSE or CONNECT_FAILURE do not.
        if (bleConnectStatus == BleConnectStatus.CONNECTED && (status == BleConnectStatus.CONNECTING || status == BleConnectStatus.NOT_CONNECTED || status == BleConnectStatus.SCANNING)) {
            MqttManager.getInstance().sendWxfMsg("disconnected", 0l);
        }
        this.bleConnectStatus = status;
        // Every change restarts the five-second timer that checkBleStatusListener measures.
        statusChangedTime = new Date().getTime();
        if (bleConnectStatusValueCallbackSet.size() > 0) {
            Iterator<ValueCallback<BleConnectStatus>> iterator = bleConnectStatusValueCallbackSet.iterator();
            while (iterator.hasNext()) {
                ValueCallback<BleConnectStatus> callback = iterator.next();
                try {
                    callback.onReceiveValue(status);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iterator.remove();
                }
            }
        }
    }

    private void enableNotification() {
        log("打开notify..");
        BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (rxService == null) {
            log("打开通知失败! rxService == null");
            return;
        }
        BluetoothGattCharacteristic txCharacteristic =
                rxService.getCharacteristic(TX_CHAR_UUID);
        mBluetoothGatt.setCharacteristicNotification(txCharacteristic, true);
        // The descriptor is written only when its cached value differs from the enable value;
        // isOpenNotify stays true only if the write was accepted.
        BluetoothGattDescriptor descriptor = txCharacteristic.getDescriptor(CCCD);
        byte[] value = descriptor.getValue();
        if (!Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean isSuc = mBluetoothGatt.writeDescriptor(descriptor);
            isOpenNotify = isSuc;
            if (isSuc) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                String resetTime = PreferenceUtil.getStringValue(context, "resetTime", "");
                // Between 02:00 and 07:59, RESET is sent if "resetTime" does not hold today's
                // date.
                if (hour > 1 && hour < 8) {
                    if (!resetTime.equals(sdfDay.format(new Date()))) {
                        //清零
                        sendCommand(BluetoothInstruction.RESET);
                    }
                }
                log("打开notify成功");
            } else {
                log("打开notify失败");
            }
        } else {
            log("notify已经打开");
        }
    }

    public void notifyResetTime(int delaySec) {
        // Type 1 frame carrying delaySec, built by createNewCmd.
        byte[] cmd = createNewCmd(delaySec, 1);
        // Shares testCallDisposable with sendCommand, so a pending command series is cancelled by
        // this call and the other way round.
        if (testCallDisposable != null && !testCallDisposable.isDisposed())
            testCallDisposable.dispose();
        // intervalRange with count 1 emits once, after 5000 ms; the 200 ms period never applies.
        testCallDisposable = Observable.intervalRange(0, 1, 5000, 200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.single())
                .subscribe(aLong -> {
                    boolean isResetOk = writeRXCharacteristics(cmd);
                    // Today's date is saved only when the write was issued on a connected link,
                    // which stops enableNotification sending RESET again that day.
                    if (isResetOk) {
                        PreferenceUtil.setStringValue(context, "resetTime", sdfDay.format(new Date()));
                    }
                });
    }


    /**
     * Builds a 6-byte frame: 0x55, 0x06, type, the low and high bytes of c, and the checksum that
     * XorVerifyUtils.xorComputeResult returns for the first five values.
     */
    public byte[] createNewCmd(int c, int type) {
        Integer[] resetCommand = new Integer[5];
        resetCommand[0] = 0x55;
        resetCommand[1] = 0x06;
        resetCommand[2] = type;
        // Low byte first: for c = 300, hex "12c" gives byte 3 = 0x2c and byte 4 = 0x01. For c = 30,
        // hex "1e" gives byte 3 = 0x1e and byte 4 = 0.
        // byteValue keeps only the low 8 bits, so only c up to 0xFFFF maps to exact bytes.
        String hex = Integer.toHexString(c);
        if (hex.length() > 2) {
            resetCommand[3] = Integer.parseInt(hex.substring(hex.length() - 2), 16);
            resetCommand[4] = Integer.parseInt(hex.substring(0, hex.length() - 2), 16);
        } else {
            resetCommand[3] = Integer.parseInt(hex, 16);
            resetCommand[4] = 0;
        }
        byte[] cmd = new byte[6];
        for (int i = 0; i < resetCommand.length; i++) {
            cmd[i] = resetCommand[i].byteValue();
        }
        Integer aByte = XorVerifyUtils.xorComputeResult(resetCommand);
        cmd[5] = aByte.byteValue();
        return cmd;
    }

    public void sendCommand(byte command) {
        sendCommand(command, 5);
    }

    public void sendCommand(byte command, int times) {
        // Commands are dropped silently unless the status is CONNECTED.
        if (bleConnectStatus != BleConnectStatus.CONNECTED) {
            return;
        }
        // The unbind command moves the status to UNBINDING before it goes out.
        if (command == BluetoothInstruction.UNBIND) {
            setBleConnectStatus(BleConnectStatus.UNBINDING);
        }
        try {
            if (testCallDisposable != null && !testCallDisposable.isDisposed()) {
                testCallDisposable.dispose();
            }
            // Sends the same byte times times, the first after 100 ms and then every 200 ms; with
            // the default of 5, writes happen at about 100, 300, 500, 700 and 900 ms.
            testCallDisposable = Observable.intervalRange(0, times, 100, 200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.single())
                    .subscribe(aLong -> {
                        byte[] a = {command};
                        writeRXCharacteristics(a);
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean writeRXCharacteristics(byte[] value) {

        //获取RX服务
        if (!isOpenNotify) {
            enableNotification();
        }
        if (mBluetoothGatt != null) {
            BluetoothGattService RxService = mBluetoothGatt.getService(TX_SERVICE_UUID);
            if (RxService == null) {
                return false;
            }
            //通过RX服务获取RX特征值
            BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
            //通过RX特征值设置我们需发送的指令
            RxChar.setValue(value);
            //通过getConnectionState判断蓝牙设备是否已经连接转态是否正常
            int mConnectionState = mBluetoothManager.getConnectionState(mBluetoothGatt.getDevice(), BluetoothProfile.GATT);
            // The connection state is checked through BluetoothManager rather than the stored
            // status.
            if (BluetoothProfile.STATE_CONNECTED == mConnectionState) {
                boolean state = mBluetoothGatt.writeCharacteristic(RxChar);
                Log.e(TAG, "指令(数组):" + Arrays.toString(value) + " 写入状态:" + state);
                // Returns true once the write is issued on a connected link; the result of
                // writeCharacteristic is only logged.
                return true;
            } else {
                Log.e(TAG, "蓝牙未连接，发送指令失败");
            }
        }
        return false;
    }

    public void unbindCloseBle(Context context) {
        // The unbind message is sent before bindAddress is cleared, so it still carries the old
        // address.
        MqttManager.getInstance().sendWxfMsg("unbind", 0l, bindAddress);
        bindAddress = null;
        setBleConnectStatus(BleConnectStatus.CLOSE);
        disposeRssi();
        // Clearing "bindBleMac" keeps initBle from restoring this device on the next start.
        PreferenceUtil.setStringValue(context, "bindBleMac", null);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    public void closeConnect() {
        try {
            disposeRssi();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void destroy() {
        // Unlike closeConnect, this also stops the watchdog and forgets the saved address; the
        // status is set directly, so no listeners hear of it and no auto-bind scan starts.
        if (bleStatusReceiver != null && context != null) {
            context.getApplicationContext().unregisterReceiver(bleStatusReceiver);
        }
        PreferenceUtil.setStringValue(context, "bindBleMac", null);
        disposeStatus();
        closeConnect();
        bleConnectStatus = BleConnectStatus.CLOSE;
    }

    // endregion

    // region 初始化
    public void initBle(Context context) {
        // Only the first call does any work; later calls with another context are ignored.
        if (this.context == null) {
            log("初始化Ble");
            this.context = context;
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();

            try {
                // Unregistering first avoids a double registration; the exception thrown when the
                // receiver was not registered is caught and logged.
                context.getApplicationContext().unregisterReceiver(bleStatusReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            context.getApplicationContext().registerReceiver(bleStatusReceiver, IntentFilters.bleStatusFilter());
            // Restores the bound address saved by onLeScan; when none is saved, handleAutoConnect
            // starts the auto-bind scan.
            bindAddress = PreferenceUtil.getStringValue(context, "bindBleMac", null);
            checkBleStatusListener();
            handleAutoConnect();
        }
    }

    // endregion

    // region 扫描连接服务

    public void scanConnectBle() {
        // Skips a new scan while one is running or a link exists or is being made, so repeated
        // triggers do not restart it.
        if (bleConnectStatus == BleConnectStatus.SCANNING || bleConnectStatus == BleConnectStatus.CONNECTED
                || bleConnectStatus == BleConnectStatus.CONNECTING) {
            log("蓝牙状态为：" + bleConnectStatus.getDesc() + " ：不需要连接");
            return;
        }
        @SuppressLint("MissingPermission")
        BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bleScanner != null) {
            log("正在扫描蓝牙  绑定的报警器" + bindAddress);
            setBleConnectStatus(BleConnectStatus.SCANNING);
            // Stopping before starting keeps scanCallback registered only once.
            mBluetoothAdapter.stopLeScan(scanCallback);
            boolean b = mBluetoothAdapter.startLeScan(scanCallback);
            log("注册蓝牙监听器：" + (b ? "成功" : "失败"));
        } else {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 停止扫描蓝牙
     */
    @SuppressLint("MissingPermission")
    private void stopScan() {
        if (mBluetoothAdapter == null) {
            return;
        }
        BluetoothLeScanner bleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bleScanner != null) {
            log("停止扫描蓝牙");
            mBluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Signal floor for auto-binding in onLeScan: a reading of -25 passes and one of -40 does not.
     */
    private final int MIN_RSSI = -30;
    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
        if (device.getName() != null && device.getBondState() != BluetoothDevice.BOND_BONDED
                && device.getName().toUpperCase().contains("ZHY")) {
            // Only the bound address connects, and only while SCANNING, so a device seen after the
            // connect has started is ignored.
            if (bindAddress != null && bindAddress.equals(device.getAddress())) {
                // 如果是已经绑定的设备 且状态可以连接的时候才进行连接
                if (bleConnectStatus == BleConnectStatus.SCANNING) {
                    handleConnect(device);
                }
            }
        }
    };

    // endregion

    //region 报警逻辑
    long statusChangedTime = new Date().getTime();

    /**
     * Returns 0 when not connected, when no samples arrived or on any error: an empty array gives
     * avg 0/0 = NaN, rssi_to_distance returns NaN, and that is mapped to 0.
     */
    public double getDistance(MobileStatus mobile_status, boolean turnAround) {
        if (bleConnectStatus != BleConnectStatus.CONNECTED) {
            return 0d;
        }
        double distance;
        try {
            double[] rssi_1s = new double[0];
            double[] originArray = splitRssiArray();
            try {
                // xhat and p carry the filter state from one call to the next; after a successful
                // run xhat becomes the last filtered value.
                Map<String, Object> res = WeaveFilter.kalman(originArray, originArray.length, xhat, p);
                rssi_1s = (double[]) res.get("data");
                if (rssi_1s == null) {
                    throw new AssertionError();
                }
                xhat = rssi_1s[rssi_1s.length - 1];
                p = (Double) res.get("p");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            double rssiAvg = avg(rssi_1s);
            // 处理参数
            if (mobile_status == MobileStatus.WALK) {
                //行走滤波平滑参数调整
                WeaveFilter.Q = 0.00005;
                WeaveFilter.R = 0.0001;
            } else {
                //静息滤波平滑参数调整
                WeaveFilter.Q = 0.000001;
                WeaveFilter.R = 0.025;
            }

            int a;
            double n;
            // Standing or stopped uses the static pair; otherwise facing or turned away picks the
            // face or back pair.
            if (mobile_status == MobileStatus.STAND_PLAY || mobile_status == MobileStatus.STAN_TURNAROUND || mobile_status == MobileStatus.STOP) {
                n = STATIC_N;
                a = STATIC_A;
            } else if (!turnAround) {
                //面对
                a = FACE_A;
                n = FACE_N;
            } else {
                //背对
                a = BACK_A;
                n = BACK_N;
            }
            distance = rssi_to_distance(rssiAvg, a, n);
            if (Double.isNaN(distance)) {
                distance = 0d;
            }
        } catch (Exception ex) {
            log("异常1:" + ex.getMessage());
            ex.printStackTrace();
            distance = 0d;
        }
        return distance;
    }


    public double rssi_to_distance(double rssi, Integer A, Double n) {
        // n 路径损耗指数
        // 发射功率值 是发射端在距离终端1米远的地方所测得的功率值
        if (A == null) {
            A = 55;
        }

        if (n == null) {

            n = 2.5d;
        }

        // Log-distance model: with rssi -65, A 55 and n 2.2 the exponent is 10/22 ≈ 0.45, giving
        // about 2.85; with the static defaults A 60 and n 3.8, rssi -79 gives 10^0.5 ≈ 3.16.
        return Math.pow(10d, (Math.abs(rssi) - A) / (10 * n));
    }

    private double avg(LinkedList<Integer> values) {
        double total = 0;
        for (Integer value : values) {
            total += value;
        }
        // An empty list gives NaN, as 0 divided by 0.
        return total / values.size();
    }

    private double avg(double[] values) {
        double total = 0;
        for (double value : values) {
            total += value;
        }
        return total / values.length;
    }


    private final LinkedList<Integer> rs = new LinkedList<>();
    private Double xhat = null;
    private Double p = null;

    /**
     * Synchronized with splitRssiArray, so a sample is never added while the buffer is being
     * copied and cleared.
     */
    public synchronized void addRssi(int rssi) {
        if (!isSplitRssi.get()) {
            rs.add(rssi);
        }
    }

    private int zrsTimes = 0;
    /**
     * Counts calls that find the buffer empty; on the fifth in a row the adapter is disabled
     * through closeBle, and the receiver then enables it again and reconnects.
     */
    public int getRsSize() {
        int size = rs.size();
        if (size == 0) {
            zrsTimes++;
            if (zrsTimes > 4) {
                zrsTimes = 0;
                boolean b = closeBle();
                log("RSSI为0次数大于4,关闭蓝牙: "+(b?"成功":"失败"));
            }
        }else{
            zrsTimes = 0;
        }
        return size;
    }

    /**
     * Takes at most RSSI_RATE (38) samples, copied in reverse order after slot 0, which kalman
     * fills from its previous estimate, then empties the buffer. Samples past the cap are
     * dropped, not kept for the next call.
     */
    private synchronized double[] splitRssiArray() {

        int size = rs.size();
        if (size > RSSI_RATE) {
            size = RSSI_RATE;
        }
        // Slot 0 is left at 0.0 here, so for 3 samples the array has length 4; with no samples it
        // is empty.
        double[] res = new double[size > 0 ? size + 1 : 0];
        if (isSplitRssi.compareAndSet(false, true)) {
            for (int i = 1; i <= size; i++) {
                // Copies the oldest size samples newest-first: with 50 buffered, res[1] = rs[37]
                // through res[38] = rs[0], and the 12 newest are dropped by the clear.
                res[i] = rs.get(size - i);
            }
        }
        rs.clear();
        isSplitRssi.set(false);
        return res;
    }

    Disposable rssiDisposable;

    public void disposeRssi() {
        if (rssiDisposable != null && !rssiDisposable.isDisposed()) {
            rssiDisposable.dispose();
        }
    }

    public void setRssiPeriod(long rssiPeriod) {
        this.rssiPeriod = rssiPeriod;
    }

    /**
     * Milliseconds between RSSI read requests, read by pollRssi when it starts, so a change
     * through setRssiPeriod applies at the next connection.
     */
    private long rssiPeriod = 21;

    @SuppressLint("CheckResult")
    public void pollRssi() {
        if (bleConnectStatus == BleConnectStatus.CONNECTED) {
            disposeRssi();
            // Requests are made only after notifications are on; each reading comes back through
            // onReadRemoteRssi into addRssi.
            rssiDisposable = Observable.interval(rssiPeriod, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.newThread())
                    .subscribe(aLong -> {
                        if (mBluetoothGatt != null && isOpenNotify) {
                            boolean readSuc = mBluetoothGatt.readRemoteRssi();
                            if (!readSuc) {
                                Log.e(TAG, "读取RSSI失败");
                            }
                        }
                    })
            ;
        }
    }

    public void disposeStatus() {
        if (statusDisposable != null && !statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    public void checkBleStatusListener() {
        disposeStatus();
        // Watchdog, ticking every second from initBle until destroy.
        statusDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.newThread())
                .subscribe(aLong -> {
                    switch (bleConnectStatus) {
                        case SCANNING:
                        case CONNECTING:
                        case UNBINDING:
                        case CONNECT_FAILURE://持续5s的蓝牙失败的情况
                            // With an address bound, a status stuck in one of these states for
                            // more than 5 s disables the adapter, or enables it if it is off;
                            // resetting the timer spaces the next attempt at least 5 s later.
                            if (bindAddress != null && (new Date().getTime() - statusChangedTime) > (5 * 1000)) {
                                if (mBluetoothAdapter.isEnabled()) {
                                    log("异常状态持续5秒,关闭蓝牙");
                                    closeBle();
                                } else {
                                    log("异常检测异常时，蓝牙关闭状态，尝试打开蓝牙");
                                    openBle();
                                }
                                statusChangedTime = new Date().getTime();
                            }
                            break;
                    }
                });

    }

    private boolean closeBle() {
        // Refuses while firmware is being updated or when no address is bound, returning false.
        if (!isUpdatingFirmware && bindAddress != null && !"".equals(bindAddress)) {
            boolean b = mBluetoothAdapter.disable();
            log("蓝牙关闭" + (b ? "成功" : "失败"));
            return b;
        }
        log("正在格更新firmware终端关闭蓝牙");
        return false;
    }

    private boolean openBle(){
        boolean b = mBluetoothAdapter.enable();
        log("蓝牙打开"+(b?"成功":"失败"));
        return b;
    }
    //endregion

    // region 参数初始化

    public void initAlarmParam(int staticA, int staticN, int faceA, int faceN, int backA, int backN) {
        STATIC_A = staticA;
        // N values arrive in tenths: 38 becomes 3.8 and 22 becomes 2.2.
        STATIC_N = staticN / 10f;
        FACE_A = faceA;
        FACE_N = faceN / 10f;
        BACK_A = backA;
        BACK_N = backN / 10f;
        log("initAlarmParam=>" + " 静止A:" + STATIC_A + ",静止N:" + STATIC_N + ",面相A:" + FACE_A + ",静止N:" + FACE_N + ",背向A" + BACK_A + ",背向N" + BACK_N);
    }

    // endregion



    public void setOnVersionCallback(ValueCallback<String> onVersionCallback) {
        // Receives the two hex digits of a 0x35 version frame from onCharacteristicChanged; null
        // turns the callback off.
        this.onVersionCallback = onVersionCallback;
    }

    private ValueCallback<String> onVersionCallback = null;

    // region 日志
    private void log(String str) {
        // Each line is prefixed with the bound address, which reads "null" when nothing is bound.
        LogUtil.getInstance().writeBleLog(bindAddress + "--BLE---LOG :" + str);
        Log.e(TAG, str);
    }

    /**
     * Reports the current six alarm parameters, as set by initAlarmParam or the defaults.
     */
    public String getParam() {
        return "静止_A:" + STATIC_A + ",静止_N:" + STATIC_N + ",面向_A:" + FACE_A + ",面向_N:" + FACE_N + ",背向_A:" + BACK_A + ",背向_N:" + BACK_N;
    }
    // endregion
}
