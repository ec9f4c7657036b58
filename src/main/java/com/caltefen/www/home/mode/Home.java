/*
 * Home screen model that checks Bluetooth support, loads that screen's translated strings, and
 * runs timed BLE scans for alarm devices. initBlue must run first because it sets the adapter that
 * every scan and stop uses. scanLeDevice saves the context and result listener, starts a scan, and
 * posts a timeout that stops it after 5 seconds and reports the end. The scan callback filters
 * devices by name and bond state, adds new ones to a list kept across scans, and sends the whole
 * list to the listener after each addition.
 */
package com.caltefen.www.home.mode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.caltefen.www.bluetoothOperation.BluetoothOperation;
import com.caltefen.www.bluetoothOperation.interfaces.ICallSerachBlueToothResult;
import com.caltefen.www.home.mode.interfaces.ICallBlueToothStateListener;
import com.caltefen.www.home.mode.interfaces.UserHome;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.utils.languageUtils.ReadAssetsJson;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.languageUtils.intertaces.ICallLanguageListener;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Home implements UserHome {


    private BluetoothOperation mBluetoothOperation;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * object.
     */
    private Handler mHandler = new Handler();
    /**
     * Nothing here clears this list, so a device found in an earlier scan is not reported again by
     * a later one.
     */
    private ArrayList<SearchBlueToothBean> mDeviceList = new ArrayList<>();
    private ICallSerachBlueToothResult iCallSerachBlueToothResult;
    private Context context;
    /**
     * Collects every accepted MAC, newest first, with each followed by a comma.
     */
    private String allAddress = "";

    @Override
    public void initBlue(Context context, ICallBlueToothStateListener iCallBlueToothStateListener) {

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // stopLeScan and scanLeDevices use this adapter, so they depend on this method having run.
        mBluetoothAdapter = bluetoothManager.getAdapter();


        mBluetoothOperation = BluetoothOperation.getInstance(context.getApplicationContext());
        int mSupport = mBluetoothOperation.initBlueTooth();
        // An init result of 0 means Bluetooth is unsupported. Any other value reports success and
        // then asks for Bluetooth to be turned on.
        if (mSupport == 0)
            iCallBlueToothStateListener.supportFail();
        else {
            iCallBlueToothStateListener.supportSuccess();
            mBluetoothOperation.openBlueTooth();
        }
    }

    @Override
    public void languageData(Context context, ICallLanguageListener callLanguageListener) {

        try {

            // An empty language setting is saved as "chinese" before the asset path is built, e.g.
            // "lang/chinese/home.json".
            if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals(""))
                PreferenceUtil.setStringValue(context, PreferenceSaveKey.LANGUAGE, "chinese");
            String url = "lang/" + PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE) + "/home.json";
            JSONObject jsonObject = new JSONObject(ReadAssetsJson.getInstance(context.getApplicationContext())
                    .getJson(url));
            JSONObject text = jsonObject.optJSONObject("text");
            LanguageBean languageBean = new LanguageBean();
            languageBean.setBurglar_alarm(text.optString("burglar_alarm"));
            languageBean.setAdd_device_by_scanning(text.optString("add_device_by_scanning"));
            languageBean.setClick_add_device(text.optString("click_add_device"));
            languageBean.setPlease_remove_the_currently_connected_device(text.optString("please_remove_the_currently_connected_device"));
            languageBean.setSearch_operation_is_currently_under_way(text.optString("search_operation_is_currently_under_way"));
            languageBean.setOk(text.optString("ok"));
            languageBean.setUnconnected(text.optString("unconnected"));
            languageBean.setConnecting(text.optString("connecting"));
            languageBean.setConnected(text.optString("connected"));
            languageBean.setCorrect_password(text.optString("correct_password"));
            languageBean.setPassword_error(text.optString("password_error"));
            callLanguageListener.languageSuccess(languageBean);

        } catch (JSONException e) {
            // On a parse error the trace is printed and the listener is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void scanLeDevice(Context context, boolean isScanLeDevice, ICallSerachBlueToothResult iCallSerachBlueToothResult) {

        // The scan callback reads both saved fields, so they are set before the scan starts.
        this.context = context;
        this.iCallSerachBlueToothResult = iCallSerachBlueToothResult;
        scanLeDevices(isScanLeDevice);

    }

    /**
     * The pending timeout task, shared by the scan start and stopLeScan.
     */
    Runnable runnable;

    @Override
    public void stopLeScan() {

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Removing the posted timeout keeps searchBlueToothEnd from being reported after a manual
        // stop.
        mHandler.removeCallbacks(runnable);
    }

    private void scanLeDevices(boolean enable) {
        if (enable) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    iCallSerachBlueToothResult.searchBlueToothEnd();
                }
            };
            try {
                // The scan length in milliseconds: 5 seconds after starting, the task stops the
                // scan and reports the end.
                int SEARCH_PERIOD = 5000;
                mHandler.postDelayed(runnable, SEARCH_PERIOD);
            } catch (Exception e) {

            }

            //启动搜索
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e("device", device.getAddress() + "__" + device.getName());

            if (device == null)
                return;
            // Devices with no advertised name are skipped, because the name filter below needs
            // one.
            if (device.getName() == null) {
                return;
            }
            boolean deviceFound = false;

            // Duplicates are detected by MAC against every device collected so far.
            for (SearchBlueToothBean listDev : mDeviceList) {

                if (listDev.getBlueToothMac().equals(device.getAddress())) {
                    deviceFound = true;
                    break;
                }
            }

            // Only new, unbonded devices whose name is PW-01, DFS-BD or DFS-BDV2, or contains BLE
            // or NDB1793S08, pass. Names containing ZHY pass in any case, e.g. "zhy-01" becomes
            // "ZHY-01" and matches.
            if (!deviceFound && device.getBondState() != BluetoothDevice.BOND_BONDED &&
                    (device.getName().equals("PW-01") || device.getName().equals("DFS-BD") ||
                            device.getName().equals("DFS-BDV2") || device.getName().contains("BLE")||
                            device.getName().contains("NDB1793S08")||device.getName().toUpperCase().contains("ZHY"))) {

                // Prepending puts the newest address first, so A then B gives "B,A,".
                allAddress = device.getAddress() + "," + allAddress;

                SearchBlueToothBean mSearchBlueToothBean = new SearchBlueToothBean();
                mSearchBlueToothBean.setBlueToothMac(device.getAddress());
                mSearchBlueToothBean.setOnConnection(0);

                mSearchBlueToothBean.setName(device.getName());
                // An empty or "chinese" setting gets the Chinese label. Any other setting gets
                // "Alarm".
                if (PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("") ||
                        PreferenceUtil.getStringValue(context, PreferenceSaveKey.LANGUAGE).equals("chinese"))
                    mSearchBlueToothBean.setBlueToothName("报警器");
                else
                    mSearchBlueToothBean.setBlueToothName("Alarm");

                mDeviceList.add(mSearchBlueToothBean);

                // The same growing list object is sent each time, not just the new device.
                iCallSerachBlueToothResult.bluetoothDevice(mDeviceList);
            }
        }
    };


}
