/*
 * Runs the settings screen for a Bluetooth-connected alarm. It binds the views, fills them from
 * saved preferences (store/table label, alarm mode, duty hours) and routes every click through
 * onClick, which covers unbinding, language, test call, save, reset, silence, firmware check,
 * table index and duty time. The firmware version comes from the device through onReceiveValue
 * after a CHECK_VERSION command. An update check asks MqttManager for the latest versionCode; if
 * it is newer, doUpdate hands off to UpdateFirmware, and dfuProgressListener reports progress
 * while the fragment is resumed. Status text always goes through setVersionStatus, and the fields
 * curVersion, newVersion, language and forceUnbind carry state between callbacks.
 */
package com.caltefen.www.setting.fragment.systemSetting;

import android.app.TimePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caltefen.www.R;
import com.caltefen.www.base.BaseFragment;
import com.caltefen.www.base.dialog.TableIndexSettingDialog;
import com.caltefen.www.bluetoothOperation.BluetoothInstruction;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.registeredLogin.ICallLanguage;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.setting.fragment.dialog.LanguageDialog;
import com.caltefen.www.setting.fragment.dialog.UnBindDialog;
import com.caltefen.www.setting.fragment.systemSetting.presenter.SystemSettingPresenter;
import com.caltefen.www.setting.fragment.systemSetting.view.ISystemSettingView;
import com.caltefen.www.utils.GlobalVariable;
import com.caltefen.www.utils.LogUtil;
import com.caltefen.www.utils.MyToast;
import com.caltefen.www.utils.TextViewUtils;
import com.caltefen.www.utils.UpdateFirmware;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.eventbus.MessageType;
import com.caltefen.www.utils.languageUtils.dao.LanguageBean;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ValueCallback<String> so BleHelper can hand the device's firmware version string
 * straight to onReceiveValue.
 */
public class SystemSettingFragment extends BaseFragment implements View.OnClickListener, ISystemSettingView, ICallLanguage, UnBindDialog.onCallUnBind, ValueCallback<String> {
    private static final String TAG = SystemSettingFragment.class.getSimpleName();
    private TextView tv_system_setting_disconnect;
    private TextView tv_system_setting_disconnect_click;
    private TextView tv_system_setting_disconnect_click_force;
    private RelativeLayout rl_system_setting_language;
    private TextView tv_system_setting_language;
    private TextView tv_system_setting_language_content;
    private TextView tv_system_setting_test_call;
    private TextView tv_current_version_content;
    private TextView tv_current_version;
    private TextView tv_system_setting_save;
    private TextView tv_system_setting_reset_click;
    private TextView tv_system_setting_test_call_click;
    private RelativeLayout rl_current_version;
    private TextView tv_system_setting_silence_click;
    private UnBindDialog mUnBindDialog;
    private LanguageDialog mLanguageDialog;
    private String language;
    private String callingTest;
    private SystemSettingPresenter mSystemSettingPresenter;
    private TextView tv_version;
    private TextView tv_check_version;
    private TextView tv_version_status;
    /**
     * Used only to time out the test call; a no-argument Handler binds to the looper of the thread
     * that builds the fragment.
     */
    private Handler mHandler = new Handler();
    private TextView tv_index_setting;
    private TextView tv_index;
    private LinearLayout ll_ble_setting;
    private TextView tv_duty_time_start;
    private TextView tv_duty_time_end;
    private Switch sw_soft_mode;
    /**
     * Its confirm callback only rewrites the tv_index label; initData later rebuilds the same
     * label from preferences on every resume.
     */
    private TableIndexSettingDialog tableIndexSettingDialog;

    private String saveSuccess;
    private String stopCalling;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_setting;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroyView; greenrobot EventBus throws if the same
        // subscriber is registered twice without unregistering in between.
        EventBus.getDefault().register(this);
        // Views are looked up through the activity, not a fragment root, so the fragment layout
        // must already be attached to the activity when initView runs.
        tv_system_setting_disconnect = getActivity().findViewById(R.id.tv_system_setting_disconnect);
        tv_system_setting_disconnect_click = getActivity().findViewById(R.id.tv_system_setting_disconnect_click);
        tv_system_setting_disconnect_click_force = getActivity().findViewById(R.id.tv_system_setting_disconnect_click_force);
        rl_system_setting_language = getActivity().findViewById(R.id.rl_system_setting_language);
        tv_system_setting_language = getActivity().findViewById(R.id.tv_system_setting_language);
        tv_system_setting_language_content = getActivity().findViewById(R.id.tv_system_setting_language_content);
        tv_system_setting_test_call = getActivity().findViewById(R.id.tv_system_setting_test_call);
        tv_system_setting_test_call_click = getActivity().findViewById(R.id.tv_system_setting_test_call_click);
        tv_current_version = getActivity().findViewById(R.id.tv_current_version);
        tv_system_setting_reset_click = getActivity().findViewById(R.id.tv_system_setting_reset_click);
        tv_current_version_content = getActivity().findViewById(R.id.tv_current_version_content);
        tv_system_setting_save = getActivity().findViewById(R.id.tv_system_setting_save);
        rl_current_version = getActivity().findViewById(R.id.rl_current_version);
        // A fixed label; appVersionName leaves it untouched, so this text is what the screen
        // always shows as the current version.
        tv_current_version_content.setText("231219-1");
        tv_system_setting_silence_click = getActivity().findViewById(R.id.tv_system_setting_silence_click);
        tv_version = getActivity().findViewById(R.id.tv_version);
        tv_check_version = getActivity().findViewById(R.id.tv_check_version);
        tv_version_status = getActivity().findViewById(R.id.tv_version_status);
        tv_index_setting = getActivity().findViewById(R.id.tv_index_setting);
        tv_index = getActivity().findViewById(R.id.tv_index);
        tv_duty_time_start = getActivity().findViewById(R.id.tv_duty_time_start);
        tv_duty_time_end = getActivity().findViewById(R.id.tv_duty_time_end);
        sw_soft_mode = getActivity().findViewById(R.id.sw_soft_mode);
        ll_ble_setting = getActivity().findViewById(R.id.ll_ble_setting);

        // Only toggles visibility right away; the chosen mode is compared and stored only when
        // Save is pressed.
        sw_soft_mode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ll_ble_setting.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        // the firmware version arrives through onReceiveValue
        BleHelper.getInstance().setOnVersionCallback(this);
        // The callback is set before the command goes out so an early reply still reaches
        // onReceiveValue; onDestroyView clears it again.
        BleHelper.getInstance().sendCommand(BluetoothInstruction.CHECK_VERSION, 1);

        // Starts AlarmService each time the view is built; calling startService on a running
        // service only delivers another start request.
        Intent intent = new Intent(getActivity(), AlarmService.class);
        getActivity().startService(intent);

    }

    @Override
    protected void initData() {
        // initData also runs from onResume, so every resume reloads language strings and
        // preferences and discards unsaved edits such as a flipped mode switch.
        mSystemSettingPresenter.language(getActivity());
        // 查询当前装位设置
        String storeName = PreferenceUtil.getStringValue(getActivity(), "storeName", null);
        // The label is built only once a store name exists; string concatenation turns missing
        // table values into "null", e.g. "A|null|null".
        if (null != storeName) {
            String tableName = PreferenceUtil.getStringValue(getActivity(), "tableName", null);
            String tableIndex = PreferenceUtil.getStringValue(getActivity(), "tableIndex", null);
            tv_index.setText(storeName + "|" + tableName + "|" + tableIndex);
        }
        // With nothing saved, the mode defaults to MODE_BLE, so the switch starts off and the BLE
        // block stays visible.
        int alarmMode = PreferenceUtil.getIntValue(getActivity(), "alarmMode", AlarmService.MODE_BLE);
        if (alarmMode == AlarmService.MODE_SOFT){
            ll_ble_setting.setVisibility(View.GONE);
        }
        // setChecked calls the listener only when the checked state actually changes, so the
        // explicit GONE above handles a switch that is already checked.
        sw_soft_mode.setChecked(AlarmService.MODE_SOFT == alarmMode);
        // The defaults 10:00 and 22:30 apply until a time is picked; the time pickers parse these
        // labels, so they must stay in HH:mm form.
        String dutyTimeStart = PreferenceUtil.getStringValue(getContext(), "dutyTimeStart", "10:00");
        String dutyTimeEnd = PreferenceUtil.getStringValue(getContext(), "dutyTimeEnd", "22:30");
        tv_duty_time_start.setText(dutyTimeStart);
        tv_duty_time_end.setText(dutyTimeEnd);
    }

    @Override
    protected void setonclick() {
        tv_system_setting_disconnect_click.setOnClickListener(this);
        tv_system_setting_disconnect_click_force.setOnClickListener(this);
        rl_system_setting_language.setOnClickListener(this);
        tv_system_setting_test_call_click.setOnClickListener(this);
        tv_system_setting_save.setOnClickListener(this);
        tv_system_setting_reset_click.setOnClickListener(this);
        // Relies on initObject having already created both dialogs; if it has not, these calls
        // fail on null.
        mLanguageDialog.setOnclickSure(this);
        mUnBindDialog.setOnCallUnBind(this);
        tv_system_setting_silence_click.setOnClickListener(this);
        tv_check_version.setOnClickListener(this);
        tv_index_setting.setOnClickListener(this);
        tv_duty_time_start.setOnClickListener(this);
        tv_duty_time_end.setOnClickListener(this);

    }

    @Override
    protected void initObject() {
        // language must be non-null, since languageSuccess, sure and result call equals on it.
        language = PreferenceUtil.getStringValue(getActivity(), PreferenceSaveKey.LANGUAGE);
        mUnBindDialog = new UnBindDialog(getActivity());
        mLanguageDialog = new LanguageDialog(getActivity(), language);
        mSystemSettingPresenter = new SystemSettingPresenter(this);
        // The result arrives in appVersionName, which ignores it.
        mSystemSettingPresenter.getAppVersionName(getActivity());
        tableIndexSettingDialog = new TableIndexSettingDialog(getActivity(), new TableIndexSettingDialog.CallOnclick() {
            @Override
            public void cancel() {

            }

            @Override
            public void confirm(Long storeId, String storeName, Long tableId, String tableName, String tableIndex) {
                tv_index.setText(storeName + "|" + tableName + "|" + tableIndex);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_system_setting_disconnect_click) {
            // forceUnbind only records which button opened the dialog; unBind reads it after the
            // user confirms.
            forceUnbind = false;
            mUnBindDialog.show();
        } else if (id == R.id.tv_system_setting_disconnect_click_force) {
            forceUnbind = true;
            mUnBindDialog.show();
        } else if (id == R.id.rl_system_setting_language) {
            mLanguageDialog.show();
        } else if (id == R.id.tv_system_setting_test_call_click) {
            // Drops rapid repeat taps so testCall does not resend CALL and restart its timeout
            // several times.
            if (!TextViewUtils.isFastDoubleClick()) {
                testCall();
            }

        } else if (id == R.id.tv_system_setting_save) {
            // The toast language follows the label, which sure() has already updated, so it
            // matches the pending choice rather than the saved one.
            if (tv_system_setting_language_content.getText().toString().equals("中文")) {
                MyToast.showShort(getContext(), "保存成功");
            } else {
                MyToast.showShort(getContext(), "Save success");
            }
            // The pending language is stored first so the presenter reload and the LANGUAGE event
            // both see the new value.
            PreferenceUtil.setStringValue(getActivity(), PreferenceSaveKey.LANGUAGE, language);
            mSystemSettingPresenter.language(getActivity());
            EventBus.getDefault().post(new MessageEvent(MessageType.LANGUAGE, ""));
            GlobalVariable.quick_click_add++;
            // type starts at 0 and is never reset, so event "35" is posted only on the first save
            // of this fragment instance.
            if (type == 0) {
                EventBus.getDefault().post(new MessageEvent("35", ""));
                type++;
            }

            int alarmMode = sw_soft_mode.isChecked() ? AlarmService.MODE_SOFT : AlarmService.MODE_BLE;
            // Example: switch checked and stored mode MODE_BLE, so MODE_SOFT is stored and
            // "switchMode" is posted with MODE_SOFT as text; an unchanged mode posts nothing.
            int hisMode = PreferenceUtil.getIntValue(getContext(), "alarmMode", 0);
            if (hisMode != alarmMode) {
                PreferenceUtil.setIntValue(getContext(), "alarmMode", alarmMode);
                EventBus.getDefault().post(new MessageEvent("switchMode", "" + alarmMode));
            }

        } else if (id == R.id.tv_system_setting_reset_click) {
            BleHelper.getInstance().sendCommand(BluetoothInstruction.RESET);
        } else if (id == R.id.tv_system_setting_silence_click) {
            // 发送静音指令
            BleHelper.getInstance().keepSilence(60);
        } else if (id == R.id.tv_check_version) {
            // 查询升级
            if (!BleConnectStatus.CONNECTED.equals(BleHelper.getInstance().getBleConnectStatus())) {
                MyToast.showShort(getContext(), "清先连接报警器再更新");
                return;
            }
            // Disabled until one outcome re-enables it: up to date, JSON error, failed request,
            // doUpdate failure, or DFU complete, aborted or error.
            tv_check_version.setEnabled(false);
            setVersionStatus("正在检查..");
            // Replaced on every click and set before the request so the reply cannot be missed;
            // onDestroyView clears it.
            MqttManager.getInstance().setOnVersionCallback(value -> {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    this.newVersion = jsonObject.getInt("versionCode");
                    // Example: device reports 5; a server versionCode of 5 means up to date, while
                    // 6 reads downloadUrl and starts doUpdate.
                    if (newVersion <= curVersion) {
                        setVersionStatus(BleHelper.getInstance().getBindAddress() + "已是最近版本");
                        requireActivity().runOnUiThread(() -> tv_check_version.setEnabled(true));
                    } else {
                        String url = jsonObject.getString("downloadUrl");
                        doUpdate(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setVersionStatus("更新失败");
                    tv_check_version.setEnabled(true);
                }
            });

            // When the request cannot be sent, the callback stays set but no reply is expected, so
            // the button is re-enabled here.
            boolean suc = MqttManager.getInstance().sendReqVersionMsg();
            if (!suc) {
                setVersionStatus("请求失败");
                tv_check_version.setEnabled(true);
            }
        } else if (id == R.id.tv_index_setting) {
            // Prevents the same dialog instance from being shown twice.
            if (!tableIndexSettingDialog.isShowing()) {
                tableIndexSettingDialog.show();
            }
        } else if (id == R.id.tv_duty_time_start) {
            // The picker is seeded by splitting the current label at the colon, so a label without
            // an "HH:mm" value would fail to parse.
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = String.format("%02d:%02d", hourOfDay, minute);
                    // Plain string order works because both sides are zero-padded 24-hour HH:mm;
                    // e.g. "23:00" against end "22:30" compares greater and is rejected, and equal
                    // times are allowed.
                    if (time.compareTo(tv_duty_time_end.getText().toString()) > 0) {
                        MyToast.showShort(getContext(), "开始时间不能大于结束时间");
                    } else {
                        tv_duty_time_start.setText(time);
                        PreferenceUtil.setStringValue(getContext(), "dutyTimeStart", time);
                    }
                }
            }, Integer.parseInt(tv_duty_time_start.getText().toString().split(":")[0]), Integer.parseInt(tv_duty_time_start.getText().toString().split(":")[1]), true).show();
        } else if (id == R.id.tv_duty_time_end) {
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String time = String.format("%02d:%02d", hourOfDay, minute);
                    // The mirror check: an end before the start is rejected, an equal time is
                    // accepted, and a valid time is saved at once without Save.
                    if (time.compareTo(tv_duty_time_start.getText().toString()) < 0) {
                        MyToast.showShort(getContext(), "开始时间不能大于结束时间");
                    } else {
                        tv_duty_time_end.setText(time);
                        PreferenceUtil.setStringValue(getContext(), "dutyTimeEnd", time);
                    }
                }
            }, Integer.parseInt(tv_duty_time_end.getText().toString().split(":")[0]), Integer.parseInt(tv_duty_time_end.getText().toString().split(":")[1]), true).show();
        }
    }

    private String url = null;
    private int type = 0;

    /**
     * Reached from the MQTT callback, so button changes go through runOnUiThread; it checks the
     * device first, then the link, before handing both to UpdateFirmware.
     */
    private void doUpdate(String url) {
        this.url = url;
        BluetoothDevice bluetoothDevice = BleHelper.getInstance().getBluetoothDevice();
        if (bluetoothDevice == null) {
            setVersionStatus("报警器未连接,更新失败");
            requireActivity().runOnUiThread(() -> tv_check_version.setEnabled(true));
            return;
        }
        if (url == null) {
            setVersionStatus("获取下载链接失败");
            requireActivity().runOnUiThread(() -> tv_check_version.setEnabled(true));
            return;
        }
        UpdateFirmware.update(url, bluetoothDevice, getContext());
    }

    /**
     * Registered in onResume and unregistered in onPause, so progress events that arrive while the
     * screen is paused are not shown.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            // Marks BleHelper as updating at the first DFU stage; only onDfuCompleted,
            // onDfuAborted and onError clear the flag.
            BleHelper.getInstance().setUpdatingFirmware(true);
            setVersionStatus("DeviceConnecting");
        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
            setVersionStatus("DeviceConnected");
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            setVersionStatus("DfuProcessStarting");
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            setVersionStatus("fuProcessStarted");
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            setVersionStatus("EnablingDfuMode");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Only the percentage is shown; the speeds and part counts are ignored.
            setVersionStatus("正在升级：" + percent + "%");
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            setVersionStatus("FirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            setVersionStatus("DeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            setVersionStatus("DeviceDisconnected");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            setVersionStatus("升级完成");
            tv_check_version.setEnabled(true);
            // The shown version is taken from the server reply rather than queried again from the
            // device.
            curVersion = newVersion;
            setVersionText();
            BleHelper.getInstance().setUpdatingFirmware(false);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            setVersionStatus("DfuAborted");
            tv_check_version.setEnabled(true);
            BleHelper.getInstance().setUpdatingFirmware(false);
        }


        /**
         * Callback called when an error occurred; the update ends and the check can run again.
         * @param deviceAddress the target device address.
         * @param error                 one of service specific error codes. See the particular service for details.
         * @param errorType             the error code.
         * @param message               the message associated with the error
         */
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            setVersionStatus("升级失败: " + message);
            tv_check_version.setEnabled(true);
            BleHelper.getInstance().setUpdatingFirmware(false);
        }
    };

    /**
     * Every status is also written to the BLE log; the UI update is posted, so this can be called
     * from any thread, but requireActivity throws once the fragment is detached.
     */
    public void setVersionStatus(String txt) {
        LogUtil.getInstance().writeBleLog(txt);
        requireActivity().runOnUiThread(() -> {
            tv_version_status.setText(txt);
        });
    }

    /**
     * Caches the localized strings that later handlers reuse; callingTest, for example, restores
     * the call button label in result.
     */
    @Override
    public void languageSuccess(LanguageBean languageBean) {
        stopCalling = languageBean.getStop_calling();
        callingTest = languageBean.getCalling_test();
        saveSuccess = languageBean.getSaveSuccess();
        tv_system_setting_disconnect.setText(languageBean.getUnlink());
        tv_system_setting_language.setText(languageBean.getLanguage());
        tv_system_setting_test_call.setText(languageBean.getCalling_test());
        tv_system_setting_save.setText(languageBean.getSave_settings());

        // For "chinese" the screen uses fixed labels; for any other value it shows the language
        // key itself and the bean's strings.
        if (language.equals("chinese")) {
            tv_system_setting_language_content.setText("中文");
            tv_system_setting_disconnect_click.setText("解绑");
            tv_system_setting_test_call_click.setText("呼叫");
        } else {
            tv_system_setting_language_content.setText(language);
            tv_system_setting_disconnect_click.setText(languageBean.getUnlink());
            tv_system_setting_test_call_click.setText(callingTest);
        }
        tv_current_version.setText(languageBean.getCurrent_version());
    }

    @Override
    public void appVersionName(String versionName) {
    }


    @Override
    public void sure(String language) {
        this.language = language;
        if (language.equals("chinese")) {
            tv_system_setting_language_content.setText("中文");
        } else {
            tv_system_setting_language_content.setText(language);
        }
    }

    boolean forceUnbind = false;

    @Override
    public void unBind() {
        if (forceUnbind) {
            BleHelper.getInstance().unbindCloseBle(getContext());
        }else {
            BleHelper.getInstance().sendCommand(BluetoothInstruction.UNBIND);
        }

    }


    /**
     * Delivered on the main thread; codes "9" and "10" close the progress dialog, and "10" also
     * restores the call button label for the current language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void result(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "9":
                if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
                break;
            case "10":
                if (language.equals("chinese")) {
                    tv_system_setting_test_call_click.setText("呼叫");
                } else {
                    tv_system_setting_test_call_click.setText(callingTest);
                }
                mProgressBarDialog.dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both version callbacks are cleared below so late replies from BleHelper or MqttManager
        // do not reach a view that no longer exists.
        EventBus.getDefault().unregister(this);
        if (null != mUnBindDialog) {
            mUnBindDialog.dismiss();
        }
        BleHelper.getInstance().setOnVersionCallback(null);
        MqttManager.getInstance().setOnVersionCallback(null);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and drops the reference so a later runnable or result finds it
        // null.
        super.onDestroy();
        if (mProgressBarDialog != null) {
            mProgressBarDialog.dismiss();
            mProgressBarDialog = null;
        }
    }

    // closes the progress dialog when the test call gets no answer in time
    Runnable runnable = () -> {
        // Whether or not the dialog still exists, event "8" is posted after the timeout.
        if (mProgressBarDialog != null) {
            mProgressBarDialog.dismiss();
        }
        EventBus.getDefault().post(new MessageEvent("8", ""));
    };

    /**
     * Shows the progress dialog and restarts a single 2000 ms timeout; removeCallbacks first
     * ensures only one runnable is ever pending before CALL is sent.
     */
    private synchronized void testCall() {
        mProgressBarDialog.show();
        mProgressBarDialog.setCanceledOnTouchOutside(true);
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 2000);
        BleHelper.getInstance().sendCommand(BluetoothInstruction.CALL);
    }


    private int curVersion = 0;
    private int newVersion = 0;

    @Override
    public void onReceiveValue(String value) {
        // The device value is parsed as a decimal integer; a non-numeric string throws
        // NumberFormatException.
        curVersion = Integer.parseInt(value);
        setVersionText();
    }

    private void setVersionText() {
        // Shared by the device report and onDfuCompleted, so the label always shows curVersion.
        getActivity().runOnUiThread(() -> tv_version.setText(String.format("当前版本号:%d", curVersion)));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rerunning initData here refreshes preferences and language every time the screen comes
        // back to the foreground.
        initData();

        // Registration is paired with onPause so the listener is only active while the fragment is
        // resumed.
        DfuServiceListenerHelper.registerProgressListener(getContext(), dfuProgressListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), dfuProgressListener);

    }
}
