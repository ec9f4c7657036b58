/*
 * Runs a foreground anti-theft alarm service in one of two modes, selected from preferences and
 * switched through an EventBus message. In Bluetooth mode, unplugging the charger starts the
 * motion sensors and a 100 ms poll. Each cycle turns buffered samples into a motion class with a
 * TensorFlow Lite interpreter, combines it with BleHelper's distance to the paired tag and moves a
 * NORMAL/WARN/ALERT state. In software mode, unplugging starts a countdown polled every 2 s that
 * keeps the alert raised until it runs out, the charger returns or a code is typed. Every visible
 * effect is posted to a main-looper Handler, which shows or hides two overlay windows, plays sound
 * and vibration and reports to MqttManager. The battery receiver is what starts and stops
 * monitoring.
 */
package com.caltefen.www.sensor;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.caltefen.www.R;
import com.caltefen.www.bluetoothOperation.BluetoothInstruction;
import com.caltefen.www.bluetoothOperation.StringUtil;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.tfLite.MobileStatus;
import com.caltefen.www.tfLite.PositionStatus;
import com.caltefen.www.utils.AppUtils;
import com.caltefen.www.utils.IntentFilters;
import com.caltefen.www.utils.LogUtil;
import com.caltefen.www.utils.NotificationUtils;
import com.caltefen.www.utils.ShockUtil;
import com.caltefen.www.utils.SoundPoolUtil;
import com.caltefen.www.utils.SystemUtil;
import com.caltefen.www.utils.MyToast;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.preference.PreferenceUtil;
import com.caltefen.www.utils.toast.ContextHolder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.tensorflow.lite.Interpreter;

/**
 * Also serves as the sensor listener. onSensorChanged fills the sample lists on the sensor thread
 * while prediction reads and clears them on an RxJava io thread, and both are synchronized on this
 * instance so a clear never interleaves with an append.
 */
public class AlarmService extends Service implements SensorEventListener {
    private static final String TAG = "AlarmService";

    /**
     * Milliseconds the light reading must stay below MIN_LIGHT before isLightAlert reports true.
     */
    private static final int LIGHT_ALERT_TIME = 800;

    public static final int MODE_BLE = 1; //蓝牙防盗模式
    public static final int MODE_SOFT = 2;//软件防盗模式

    /**
     * Public message codes for mHandler; they share the what space with the private SHOW_* codes 0
     * to 2, so a new code must not reuse any value from 0 to 6.
     */
    public static final int MSG_LOG = 5;
    public static final int SET_PARAM = 4;
    public static final int STOP_ALARM = 3;
    public static final int SHOW_CALL = 6;

    /**
     * Static, so it outlives a single service instance; initAlarm loads it from preferences and
     * switchMode overwrites it.
     */
    private static int alarmMode = MODE_BLE;

    private static final int SHOW_ALERT = 0;
    private static final int SHOW_WARN = 1;
    private static final int SHOW_NORMAL = 2;

    /**
     * Samples per axis that one classification needs, and also the window length splitData copies
     * from each list; nine lists of 75 give the model 675 inputs.
     */
    private static final int SENSOR_RATE = 75;

    private Handler mHandler;

    /**
     * Metres; initAlarmParam replaces this with the stored value in tenths, so a stored 35 becomes
     * 3.5.
     */
    private static float ALERT_DISTANCE = 3.5f;

    private static float WARN_DISTANCE = 1.5f;

    /**
     * Latest yaw in degrees from the rotation vector, in the range -180 to 180 because it comes
     * from atan2.
     */
    private static double lastAngel = 0;

    /**
     * Yaw captured when the phone goes on charge; isTurnAround measures the current yaw against
     * it.
     */
    public static double FACE_ANGEL = 0;

    /**
     * Starts true, so prediction does nothing until the battery receiver reports that the charger
     * has been removed.
     */
    public static boolean IS_CHARGING = true;


    private static boolean IS_SHOW_WARN = false;

    /**
     * When true, a keep-silence state reported by BleHelper also stops sound and hides the
     * overlays; when false it only blocks new overlays.
     */
    private static boolean HAS_SILENCE = true;

    private static SensorManager mSensorManager;

    private Sensor accelerometerSensor;

    private Sensor linearAccSensor;

    private Sensor gyroSensor;

    private Sensor magSensor;

    private Sensor rotationSensor;

    private Sensor lightSensor;

    private ValueCallback<String> valueCallback;

    private Interpreter tflite;


    /**
     * Light threshold compared with the light sensor reading; initAlarmParam replaces it from
     * preferences.
     */
    private static int MIN_LIGHT = 30;

    //悬浮窗
    private View warnView, alertView;

    //悬浮窗布局参数
    private WindowManager windowManager;
    InputMethodManager imm;

    private EditText et_pwd;
    private TextView tv_cancel;

    /**
     * The 2-second software-mode poll; initSoftAlarm disposes the old one before subscribing, so
     * at most one runs.
     */
    Disposable softDisposable;

    /**
     * Partial wake lock held from onCreate to onDestroy so the interval polls keep running with
     * the screen off.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Repeats the maximum-volume call every 500 ms while the alert overlay is showing.
     */
    private Timer alertTimer;

    /**
     * Receives the MSG_LOG text on the main thread, for example "2.34米>" followed by the motion
     * description; a bound client sets it through the binder.
     */
    public void setValueCallback(ValueCallback<String> valueCallback) {
        this.valueCallback = valueCallback;
    }


    /**
     * Runs on the main thread. A missing preference gives 0 here, and switchMode only logs a value
     * other than 1 or 2, so the current mode is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent messageEvent) {
        Log.d(TAG, "onMessage: " + messageEvent.getMessage());
        switch (messageEvent.getMessage()) {
            case "switchMode":
                int mode = PreferenceUtil.getIntValue(ContextHolder.getContext(),"alarmMode",0);
               switchMode(mode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Views may only be touched on the main thread, so the interval polls and the MQTT thread
        // post codes here instead of changing overlays themselves. onCreate itself runs on the
        // main thread, so no message is handled before the overlays below exist.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SHOW_ALERT:
                        showAlert();
                        // Each ALERT that reaches the screen also stamps an alarm time in
                        // MqttManager.
                        MqttManager.getInstance().setAlarmTime();
                        break;
                    case SHOW_WARN:
                        showWarn();
                        break;
                    case SHOW_NORMAL:
                        MqttManager.getInstance().clearAlarmId();
                        showNormal();
                        break;
                    case SET_PARAM: {
                        initParam();
                        break;
                    }
                    // Stops every alarm output. Zeroing the countdown makes the next software poll
                    // take its NORMAL branch, and cancelType 1 matches neither release message
                    // there, so that branch sends nothing to MQTT.
                    case STOP_ALARM: {
                        if (alarmMode == MODE_BLE) {
                            BleHelper.getInstance().sendCommand(BluetoothInstruction.CANCEL_ALERT);//发送取消报警蓝牙指令
                        }
                        SoundPoolUtil.getInstance().stopSound();
                        ShockUtil.getInstance(AlarmService.this.getApplicationContext()).setCancel();
                        showNormal();
                        releaseSoftAlarmTimes = 0;
                        cancelType = 1;
                        break;
                    }
                    case MSG_LOG: {
                        if (valueCallback != null) {
                            // msg.obj must be non-null; handlePositionStatus always sets it to a
                            // string.
                            valueCallback.onReceiveValue(msg.obj.toString());
                        }
                        break;
                    }
                    // Pages the phone for 5 seconds. A page already running is cancelled first, so
                    // a second request restarts the 5 seconds instead of stacking two timers, and
                    // every 1-second tick forces the volume back to maximum.
                    case SHOW_CALL: {
                        if (callTimer != null) {
                            callTimer.cancel();
                            callTimer = null;
                        }
                        isCalling = true;
                        SoundPoolUtil.getInstance().playSound();
                        ShockUtil.getInstance(AlarmService.this.getApplicationContext()).setShock();
                        callTimer = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                setMaxVolume(AlarmService.this.getApplicationContext());
                            }

                            @Override
                            public void onFinish() {
                                Log.d(TAG, "寻呼结束: ");
                                SoundPoolUtil.getInstance().stopSound();
                                ShockUtil.getInstance(AlarmService.this.getApplicationContext()).setCancel();
                                isCalling = false;
                            }
                        };
                        callTimer.start();
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        //后台获取CPU唤醒锁
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial lock keeps the CPU awake but lets the screen turn off; onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                AlarmService.class.getName());
        wakeLock.acquire();

        NotificationCompat.Builder builder = new NotificationUtils(
                getApplicationContext()).
                getNotification("无限防APP", "已经启动...");

        Notification notify = builder.build();
        // The ongoing flag stops the user from swiping the notification away; startForeground with
        // id 1 runs the service as a foreground service.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(1, notify);

        // The alarm sound is loaded once here, before any alert path can call playSound.
        SoundPoolUtil.getInstance().initSound(this, R.raw.dididi);

        initAlarm();

        // Must come before any SHOW_* message is handled, because showAlert, showWarn and
        // showNormal read the overlay views without null checks.
        initFloatParam();

        initMqtt();


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once. Because lastPlugged starts at -1, that first delivery counts as a change and
        // calls onChargeChange.
        registerReceiver(batteryReceiver, IntentFilters.batteryIntentFilter());
    }

    private void initAlarm() {
        // The default here is MODE_BLE, which differs from onMessage's default of 0.
        alarmMode = PreferenceUtil.getIntValue(getApplicationContext(), "alarmMode", MODE_BLE);//初始化为默认防盗模式
        if (alarmMode == MODE_BLE) {
            initBleAlarm();
        } else {//初始化软件防盗模式
            initSoftAlarm();
        }
    }


    /**
     * Starts the new mode before tearing down the old one; both teardowns end by notifying NORMAL.
     * IS_CHARGING is kept, so in Bluetooth mode the sensors start only on the next plug change.
     */
    public void switchMode(int mode) {
        alarmMode = mode;
        if (mode == MODE_BLE) { //蓝牙防盗模式
            LogUtil.getInstance().writeActionLog("报警模式切换：蓝牙防盗模式");
            initBleAlarm();
            destroySoftAlarm();
        } else if (mode == MODE_SOFT) { //软件防盗模式
            LogUtil.getInstance().writeActionLog("报警模式切换：软件防盗模式");
            initSoftAlarm();
            destroyBleAlarm();
        } else {
            Log.e(TAG, "switchMode: 未知模式：" + mode);
        }
    }

    /**
     * Each tick while the countdown is positive raises ALERT and decrements it. With
     * AUTO_TIMEOUT_TIMES at 150 that is about 300 s of alarm. Once it reaches zero, each tick
     * notifies NORMAL and reports the release reason once.
     */
    private void initSoftAlarm() {
        LogUtil.getInstance().writeActionLog("初始化 软件报警模式");
        disposeSoftPoll();
        MqttManager.getInstance().setSoftAlarm(true);
        softDisposable = Observable.interval(2, TimeUnit.SECONDS).observeOn(Schedulers.io()).
                subscribe(aLong -> {
                    if (releaseSoftAlarmTimes > 0) {
                        LogUtil.getInstance().writeActionLog("软件报警：" + releaseSoftAlarmTimes);
                        MqttManager.getInstance().createAlarmId();
                        if (alarmMode == MODE_BLE && BleHelper.getInstance().getIsKeepSilence()) {
                            LogUtil.getInstance().writeActionLog("软件报警：静默中..解除报警" + releaseSoftAlarmTimes);
                            releaseSoftAlarmTimes = 0;
                        } else {
                            notifyPositionStatus(PositionStatus.ALERT);
                        }
                        // After the silence branch sets the count to 0, this makes it -1, which
                        // still takes the NORMAL branch on the next tick.
                        releaseSoftAlarmTimes--;
                    } else {
                        notifyPositionStatus(PositionStatus.NORMAL);
                        // cancelType 0 means the countdown was started by unplugging and 2 means
                        // re-plugging shortened it; both send the automatic release message. 3
                        // means the code was entered. Resetting to -1 afterwards makes the message
                        // go out only once.
                        if (cancelType == 2 || cancelType == 0) {
                            MqttManager.getInstance().sendWxfMsg("autoReleaseAlarm", 0L, null);
                        } else if (cancelType == 3) {
                            MqttManager.getInstance().sendWxfMsg("releaseAlarmByPwd", 0L, null);
                        }
                        cancelType = -1;
                    }
                });
    }

    private void disposeSoftPoll() {
        if (softDisposable != null && !softDisposable.isDisposed()) {
            softDisposable.dispose();
        }
    }

    /**
     * Zeroes the countdown before disposing the poll so a late tick cannot raise ALERT again; the
     * final NORMAL clears any overlay that is showing.
     */
    private void destroySoftAlarm() {
        releaseSoftAlarmTimes = 0;
        LogUtil.getInstance().writeActionLog("销毁 软件报警模式");
        disposeSoftPoll();
        notifyPositionStatus(PositionStatus.NORMAL);
    }


    /**
     * Prepares Bluetooth, sensor handles, the interpreter and the thresholds, but registers no
     * sensor listeners; that happens only when onBleAlarmChargeChanged sees the charger removed.
     */
    private void initBleAlarm() {
        LogUtil.getInstance().writeActionLog("初始化蓝牙报警");

        initBle();

        initSensor();

        initTflite();

        initParam();

        MqttManager.getInstance().setSoftAlarm(false);
    }

    /**
     * Stops sensors, prediction and the safe heartbeat and lowers the state to NORMAL, so no
     * background work from this mode remains after switching.
     */
    private void destroyBleAlarm() {
        LogUtil.getInstance().writeActionLog("销毁蓝牙报警");
        unregisterListener();
        notifyPositionStatus(PositionStatus.NORMAL);
        BleHelper.getInstance().destroy();
        disposePrediction();
        disposeSafePoll();
    }

    private void initBle() {
        // With a stored tag address, the address is set before initBle and then scanned for;
        // without one, BleHelper is only initialised.
        String bindBleMac = PreferenceUtil.getStringValue(getApplicationContext(), "bindBleMac", null);
        if (bindBleMac != null) {//已绑定设备时先设置Mac地址，再扫描连接
            BleHelper.getInstance().setBindAddress(bindBleMac);
            BleHelper.getInstance().initBle(this);
            BleHelper.getInstance().scanConnectBle();
        } else {
            BleHelper.getInstance().initBle(this);
        }
    }

    private void initSensor() {
        // Any of these handles is null on a device without that sensor; registerListener skips
        // nulls. mSensorManager is static and shared by every instance.
        mSensorManager = ((SensorManager) getApplicationContext()
                .getSystemService(SENSOR_SERVICE));

        accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        linearAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        gyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        magSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        rotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    private void initMqtt() {
        // Keeps the connection setup off the main thread; mHandler is passed so the MQTT side can
        // post codes to the same handler.
        new Thread(() -> {
            MqttManager.getInstance().createConnect(this, mHandler, "tcp://mqtt.example:1883", "", "",
                    AppUtils.getSerialNumber(this));
            MqttManager.getInstance().initStoreInfo();
        }).start();
    }

    private void initFloatParam() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        imm = ((InputMethodManager)   getSystemService(INPUT_METHOD_SERVICE));
        //悬浮窗参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                0, 0, PixelFormat.TRANSPARENT);

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        LayoutInflater mInflater = LayoutInflater.from(this);
        warnView = mInflater.inflate(R.layout.activity_early_warning2, null);
        warnView.setVisibility(View.GONE);
        // Both overlays are attached once, hidden, and later only toggled by visibility.
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission, or addView throws.
        windowManager.addView(warnView, layoutParams);

        // The alert overlay fills the screen and omits FLAG_NOT_FOCUSABLE so the code field can
        // take keyboard input; adjust-resize lets the window shrink when the keyboard opens.
        WindowManager.LayoutParams alertLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                0, 0, PixelFormat.TRANSPARENT);
        alertLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        alertLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        alertLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        alertLayoutParams.format = PixelFormat.RGBA_8888;
        alertView = mInflater.inflate(R.layout.activity_call_police, null);
        alertView.setVisibility(View.GONE);
        tv_cancel = alertView.findViewById(R.id.tv_cancel);
        et_pwd = alertView.findViewById(R.id.et_pwd);
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // An empty entry only shows a prompt and a wrong entry shows an error. A match zeroes the
        // software countdown, sets cancelType 3 so the next idle poll sends the code-release
        // message, and hides the overlays. In Bluetooth mode the next prediction cycle can raise
        // ALERT again.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = et_pwd.getText().toString().trim();
                if (StringUtil.isEmpty(psw)) {
                    MyToast.showShort(AlarmService.this, "请输入密码");
                } else if ("1122334455".equals(psw)){
                    releaseSoftAlarmTimes = 0;
                    cancelType = 3;
                    MyToast.showShort(AlarmService.this, "解除成功");
                    mHandler.sendEmptyMessage(SHOW_NORMAL);
                }else {
                    MyToast.showShort(AlarmService.this, "密码错误");
                }
            }
        });
        alertLayoutParams.gravity = Gravity.TOP;
        alertView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    //判断窗口可见区域大小
                                    Rect visableFrame = new Rect();
                                    alertView.getWindowVisibleDisplayFrame(visableFrame);

                                    int h = alertView.getRootView().getHeight();
                                    int h2 = h - visableFrame.bottom;
                                }
                            });

        windowManager.addView(alertView, alertLayoutParams);


    }

    private void initTflite() {
        tflite = new Interpreter();
    }

    /**
     * True for large and xlarge screen layouts, since the size bits are ordered small to xlarge.
     */
    public boolean isPad() {
        return (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 初始化报警参数
     */
    private void initParam() {
        // Each setting falls back to a per-model default from SystemUtil; entries 0 to 8 and 10
        // are read here. BleHelper receives its parameters, and the two distances reach the static
        // thresholds scaled to metres.
        int[] deParams = SystemUtil.getParamByModel();
        int warnDistance = PreferenceUtil.getIntValue(getApplicationContext(), "warnDistance",
                deParams[0]);

        int alertDistance = PreferenceUtil.getIntValue(getApplicationContext(), "alertDistance",
                deParams[1]);

        int staticA = PreferenceUtil.getIntValue(getApplicationContext(), "staticA",
                deParams[2]);

        int staticN = PreferenceUtil.getIntValue(getApplicationContext(), "staticN",
                deParams[3]);

        int faceA = PreferenceUtil.getIntValue(getApplicationContext(), "faceA",
                deParams[4]);

        int faceN = PreferenceUtil.getIntValue(getApplicationContext(), "faceN",
                deParams[5]);

        int backA = PreferenceUtil.getIntValue(getApplicationContext(), "backA",
                deParams[6]);

        int backN = PreferenceUtil.getIntValue(getApplicationContext(), "backN",
                deParams[7]);

        int light = PreferenceUtil.getIntValue(getApplicationContext(), "light",
                deParams[8]);

        int alarmLevel = PreferenceUtil.getIntValue(getApplicationContext(), "alarmLevel",
                deParams[10]);

        BleHelper.getInstance().initAlarmParam(alarmLevel,staticN,alarmLevel,faceN,alarmLevel,backN);

        // Also passed to initAlarmParam below, which assigns the same two flags again.
        IS_SHOW_WARN = PreferenceUtil.getBooleanValue(getApplicationContext(), "showWarn", false);
        HAS_SILENCE = PreferenceUtil.getBooleanValue(getApplicationContext(), "hasSilence", true);

        initAlarmParam(warnDistance, alertDistance, light, IS_SHOW_WARN, HAS_SILENCE);
    }


    /**
     * The period argument is in microseconds: 10000 asks for about 100 Hz on the motion sensors
     * and 100000 for about 10 Hz on light. At 100 Hz the 75 samples per axis take roughly 0.75 s
     * to gather. The magnetometer is registered, but onSensorChanged stores none of its readings.
     */
    private void registerListener() {
        if (mSensorManager == null) {
            return;
        }
        if (accelerometerSensor != null) {
            mSensorManager.registerListener(this, accelerometerSensor, 10000);
        }
        if (linearAccSensor != null) {
            mSensorManager.registerListener(this, linearAccSensor, 10000);
        }
        if (gyroSensor != null) {
            mSensorManager.registerListener(this, gyroSensor, 10000);
        }
        if (magSensor != null) {
            mSensorManager.registerListener(this, magSensor, 10000);
        }
        if (rotationSensor != null) {
            mSensorManager.registerListener(this, rotationSensor, 10000);
        }

        if (lightSensor != null) {
            mSensorManager.registerListener(this, lightSensor, 100000);
        }

        // Drops samples left from a previous unplugged period so the first window holds only fresh
        // data.
        clearSensorData();
    }

    /**
     * Removes this listener from every sensor at once; onSensorChanged then stops filling the
     * lists.
     */
    private void unregisterListener() {
        if (mSensorManager == null) {
            return;
        }
        mSensorManager.unregisterListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind, call getService on the binder and can then register a valueCallback.
        return binder;
    }

    public class AlarmServiceBinder extends Binder {
        public AlarmService getService() {
            return AlarmService.this;
        }
    }

    public AlarmServiceBinder binder = new AlarmServiceBinder();

    /**
     * Per-axis buffers filled by onSensorChanged and emptied by clearSensorData after every
     * decision. Nothing trims them in between, so they grow until the next prediction cycle clears
     * them.
     */
    private final LinkedList<Float> ax = new LinkedList<Float>(); // 存放加速度的存储器
    private final LinkedList<Float> ay = new LinkedList<Float>(); // 存放加速度的存储器
    private final LinkedList<Float> az = new LinkedList<Float>(); // 存放加速度的存储器

    private final LinkedList<Float> lax = new LinkedList<Float>(); // 存放线性加速度的存储器
    private final LinkedList<Float> lay = new LinkedList<Float>(); // 存放线性加速度的存储器
    private final LinkedList<Float> laz = new LinkedList<Float>(); // 存放线性加速度的存储器


    private final LinkedList<Float> gx = new LinkedList<Float>(); // 存放陀螺仪的存储器
    private final LinkedList<Float> gy = new LinkedList<Float>(); // 存放陀螺仪的存储器
    private final LinkedList<Float> gz = new LinkedList<Float>(); // 存放陀螺仪的存储器


    private CountDownTimer callTimer;

    private boolean turnAround = false;

    private long last_low_light_time = 0;

    private long lastTime;

    /**
     * Lets a 100 ms tick skip prediction while an earlier run is still working.
     */
    private final AtomicBoolean isPrediction = new AtomicBoolean(false);

    /**
     * The three latest motion classes, oldest at index 0; index 2 is the one handlePositionStatus
     * compares with.
     */
    private final MobileStatus[] last_mobile_status = {MobileStatus.STOP,
            MobileStatus.STOP, MobileStatus.STOP};


    private PositionStatus lastPositionStatus = PositionStatus.NORMAL;

    /**
     * Remaining 2-second software-mode ticks with the alarm raised; zero or less means idle.
     */
    private int releaseSoftAlarmTimes = 0;

    /**
     * 60 ticks is about 120 s of alarm left after the charger is put back.
     */
    private int AUTO_CANCEL_TIMES = 60;

    /**
     * 150 ticks is about 300 s of alarm after the charger is removed.
     */
    private int AUTO_TIMEOUT_TIMES = 150;

    /**
     * Volatile because the main thread and the RxJava io thread both write it.
     */
    private volatile int cancelType = -1;

    private volatile boolean isCalling = false;

    private float lastLight = 0;

    /**
     * While splitData copies, isSplitData is set and incoming samples are dropped rather than
     * appended behind the window being read.
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

        if (isSplitData.get()) {
            return;
        }
        float[] values = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: // 获取加速度数据
                ax.add(values[0]);
                ay.add(values[1]);
                az.add(values[2]);

                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                lax.add(values[0]);
                lay.add(values[1]);
                laz.add(values[2]);
                break;
            case Sensor.TYPE_GYROSCOPE: // 获取陀螺仪数据
                gx.add(values[0]);
                gy.add(values[1]);
                gz.add(values[2]);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // Rotation vector values are the quaternion's x, y and z, then the scalar w.
                getAngel(values[0], values[1], values[2], values[3]);
                break;
            case Sensor.TYPE_LIGHT:
                lastLight = values[0];
                if (values[0] < MIN_LIGHT) { //光线小于阈值时记录开始时间
                    if (last_low_light_time == 0) {
                        last_low_light_time = new Date().getTime();
                    }
                } else {
                    // Any reading at or above the threshold resets the timer, so the dark period
                    // must be unbroken to count.
                    last_low_light_time = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private final AtomicBoolean isSplitData = new AtomicBoolean(false);

    /**
     * Only runs off charge. lastTime starts at 0 and is set only by handlePositionStatus, so the
     * first cycle after unplugging always counts as timed out and is handled as WALK. After that,
     * a cycle waits until all nine lists hold at least 75 samples, or until 1200 ms pass without a
     * decision.
     */
    private synchronized void prediction() {
        if (!IS_CHARGING) {
            boolean isTimeOut = false;

            if (new Date().getTime() - lastTime > 1200) {//超过1.2秒没有数据
                isTimeOut = true;

                //记录当前传感器数据

                StringBuilder sb = new StringBuilder();
                sb.append("[超时]").append(IS_CHARGING ? "充电]" : "未充电]");
                sb.append("ax:").append(ax.size()).append("+")
                        .append("ay:").append(ay.size()).append("+")
                        .append("az:").append(az.size()).append("+")
                        .append("gx:").append(gx.size()).append("+")
                        .append("gy:").append(gy.size()).append("+")
                        .append("gz:").append(gz.size()).append("+")
                        .append("lax:").append(lax.size()).append("+")
                        .append("lay:").append(lay.size()).append("+")
                        .append("laz:").append(laz.size()).append("+");

                LogUtil.getInstance().writeActionLog(sb.toString());
            }

            if (isTimeOut) {
                LogUtil.getInstance().writeActionLog("超时");
                // Missing data is handled as walking, so a stalled sensor stream still gets a
                // distance check.
                handlePositionStatus(MobileStatus.WALK);
            } else if (ax.size() >= SENSOR_RATE && ay.size() >= SENSOR_RATE && az.size() >= SENSOR_RATE &&
                    gx.size() >= SENSOR_RATE && gy.size() >= SENSOR_RATE && gz.size() >= SENSOR_RATE &&
                    lax.size() >= SENSOR_RATE && lay.size() >= SENSOR_RATE && laz.size() >= SENSOR_RATE) {
                MobileStatus mobile_status = getMobileStatus();
                handlePositionStatus(mobile_status);
            }
        }
    }

    private void handlePositionStatus(MobileStatus mobile_status) {
        // Light that has stayed low for more than 800 ms while the phone is moving raises ALERT
        // without checking distance. This path needs the tag link to be neither closed nor
        // not-connected.
        if (isLightAlert()
                && mobile_status != MobileStatus.STOP
                && BleHelper.getInstance().getBleConnectStatus() != BleConnectStatus.CLOSE
                && BleHelper.getInstance().getBleConnectStatus() != BleConnectStatus.NOT_CONNECTED) {//光照强度持续低于阈值，直接报警
            lastPositionStatus = PositionStatus.ALERT;
            notifyPositionStatus(PositionStatus.ALERT);
            LogUtil.getInstance().writeActionLog("蓝牙状态:" + BleHelper.getInstance().getBleConnectStatus().getDesc() + ",放包里,光照强度小于" + MIN_LIGHT + " 持续时长" + LIGHT_ALERT_TIME);

            clearSensorData();
            lastTime = new Date().getTime();
            notifyPositionStatus(PositionStatus.ALERT);


        } else {
            // Example with thresholds 1.5 and 3.5: WALK at 2.0 m after NORMAL gives WARN. WALK at
            // 3.8 m after WARN, with the previous class also WALK, gives ALERT. Any moving class
            // above 4 m gives ALERT at once, and 1.5 m or less gives NORMAL.
            PositionStatus tmpPositionStatus = PositionStatus.NORMAL;
            int rsSize = BleHelper.getInstance().getRsSize();
            double distance = BleHelper.getInstance().getDistance(mobile_status, isTurnAround());
            Message msg = new Message();
            msg.what = MSG_LOG;
            // HALF_EVEN rounding to two places turns 2.345 into 2.34 in the log text.
            msg.obj = BigDecimal.valueOf(distance).setScale(2, RoundingMode.HALF_EVEN) + "米>" + mobile_status.getDesc();
            mHandler.sendMessage(msg);

            StringBuilder sb = new StringBuilder();

            if (distance > WARN_DISTANCE) {
                sb.append("本次【").append(mobile_status.getDesc()).append("】")
                        .append("上次【").append(last_mobile_status[2].getDesc())
                        .append("】");
                if (mobile_status != MobileStatus.STOP && distance > 4) {
                    tmpPositionStatus = PositionStatus.ALERT;
                } else {
                    switch (mobile_status) {
                        // Standing still or standing with the phone in hand keeps the last status,
                        // so a WARN or ALERT does not drop just because movement stopped.
                        case STOP:
                        case STAND_PLAY:
                            tmpPositionStatus = lastPositionStatus;
                            break;
                        case STAN_TURNAROUND:
                            if (distance > 4) {
                                tmpPositionStatus = PositionStatus.ALERT;
                                sb.append("站着转时大于4.5米直接报警");
                            } else {
                                tmpPositionStatus = lastPositionStatus;
                            }
                            break;
                        default:
                            switch (lastPositionStatus) {
                                case NORMAL:
                                    tmpPositionStatus = PositionStatus.WARN;
                                    break;
                                case WARN:
                                    //距离大于报警距离且上次为行走时报警
                                    if (distance > ALERT_DISTANCE && last_mobile_status[2] == MobileStatus.WALK) {
                                        sb.append(">大于").append(ALERT_DISTANCE).append("米");
                                        tmpPositionStatus = PositionStatus.ALERT;
                                    } else if (distance > 4) {//距离直接大于4米报警
                                        tmpPositionStatus = PositionStatus.ALERT;
                                    } else {
                                        tmpPositionStatus = PositionStatus.WARN;
                                    }
                                    break;
                                case ALERT:
                                    // Once in ALERT, the state only falls to WARN below
                                    // ALERT_DISTANCE, which keeps it from flickering near the
                                    // threshold.
                                    if (distance < ALERT_DISTANCE) {
                                        tmpPositionStatus = PositionStatus.WARN;
                                    } else {
                                        tmpPositionStatus = PositionStatus.ALERT;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }

            } else {
                sb.append("^小于").append(WARN_DISTANCE).append("米取消报警");
                // The tag is told the phone is safe on every in-range cycle.
                BleHelper.getInstance().sendCommand(BluetoothInstruction.SAFE, 1);//让蓝牙知道当前状态
            }

            // Shifts the history left so index 2 always holds this cycle's class.
            last_mobile_status[0] = last_mobile_status[1];
            last_mobile_status[1] = last_mobile_status[2];
            last_mobile_status[2] = mobile_status;
            clearSensorData();
            // Must come before lastPositionStatus is updated, because notifyPositionStatus
            // compares the new status with the old one to stop the alarm on an ALERT to NORMAL or
            // WARN change. The assignment after it still records the status when
            // notifyPositionStatus returns early for silence.
            notifyPositionStatus(tmpPositionStatus);
            lastPositionStatus = tmpPositionStatus;
            long now = new Date().getTime();
            sb.append("时间戳:").append(now - lastTime).append(",")
                    .append(mobile_status.getDesc()).append(",")
                    .append("距离->" + distance).append(",")
                    .append(turnAround ? "背身" : "面向").append(",")
                    .append("报警状态:").append(lastPositionStatus.getDesc())
                    .append(",RSSI数量:").append(rsSize)
                    .append(",光照强度:").append(lastLight)
                    .append(",距离参数").append(BleHelper.getInstance().getParam());

            Log.i("手机", sb.toString());

            LogUtil.getInstance().writeActionLog(sb.toString());
            // The next 1200 ms timeout is measured from this decision.
            lastTime = now;
        }
    }

    /**
     * Leaving ALERT for NORMAL or WARN always stops sound and vibration, and in Bluetooth mode
     * also tells the tag, before the silence check can return.
     */
    private void notifyPositionStatus(PositionStatus positionStatus) {
        if ((positionStatus == PositionStatus.NORMAL || positionStatus == PositionStatus.WARN) && lastPositionStatus == PositionStatus.ALERT) {
            //发送取消报警蓝牙指令
            if (MODE_BLE == alarmMode) {
                BleHelper.getInstance().sendCommand(BluetoothInstruction.CANCEL_ALERT);
            }
            SoundPoolUtil.getInstance().stopSound();
            ShockUtil.getInstance(this).setCancel();
        }

        // While the tag reports keep-silence in Bluetooth mode, nothing new is shown.
        // lastPositionStatus is not updated on this path.
        if (alarmMode == MODE_BLE && BleHelper.getInstance().getIsKeepSilence()) {
            if (HAS_SILENCE) {
                SoundPoolUtil.getInstance().stopSound();
                ShockUtil.getInstance(this).setCancel();
                LogUtil.getInstance().writeActionLog("静默中..");
                mHandler.sendEmptyMessage(SHOW_NORMAL);
            } else {
                LogUtil.getInstance().writeActionLog("没有开启静默!!");
            }
            //说明蓝牙控制当前静默中
            return;
        }

        switch (positionStatus) {
            case NORMAL:
                mHandler.sendEmptyMessage(SHOW_NORMAL);
                break;
            case WARN:
                mHandler.sendEmptyMessage(SHOW_WARN);
                break;
            case ALERT:
                // Outside duty hours an ALERT shows nothing and sends nothing to the tag, but
                // lastPositionStatus still becomes ALERT below.
                if (isWorkTime()) {
                    mHandler.sendEmptyMessage(SHOW_ALERT);
                    BleHelper.getInstance().sendCommand(BluetoothInstruction.ALERT);
                }
                break;
            default:
                break;
        }

        lastPositionStatus = positionStatus;
    }

    /**
     * Compares zero-padded "HH:mm" strings, which sort the same way as times. With the defaults,
     * 09:05 is false and 10:00 and 22:30 are both true. The start must not be later than the end
     * for any time to match.
     */
    private boolean isWorkTime() {
        String dutyTimeStart = PreferenceUtil.getStringValue(getApplicationContext(), "dutyTimeStart", "10:00");
        String dutyTimeEnd = PreferenceUtil.getStringValue(getApplicationContext(), "dutyTimeEnd", "22:30");
        String now = String.format("%02d:%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE));
        if (now.compareTo(dutyTimeStart) >= 0 && now.compareTo(dutyTimeEnd) <= 0) {
            return true;
        }
        Log.w(TAG, "isWorkTime: false");
        return false;
    }


    /**
     * 获取异常位置信息
     */
    public StringBuffer getTraceInfo(Exception e) {
        // Returns the first stack frame from the app's own package with a trailing label, or an
        // empty buffer if no frame matches.
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stacks = e.getStackTrace();
        StackTraceElement stack;
        for (int i = 0; i < stacks.length; i++) {
            stack = stacks[i];
            if (stack.getClassName().contains("com.caltefen.www")) {
                sb.append("class: ").append(stacks[i].getClassName())
                        .append("; method: ").append(stacks[i].getMethodName())
                        .append("; line: ").append(stacks[i].getLineNumber())
                        .append("; Exception: ");
                break;
            }
        }
        return sb;
    }

    /**
     * 获取异常信息
     */
    public String getExceptionMessage(Exception e) {
        // Cuts at the last colon, so "java.lang.IllegalStateException: bad" becomes
        // "java.lang.IllegalStateException", then puts the app frame in front.
        String message = e.toString();
        if (message.lastIndexOf(":") != -1) {
            message = message.substring(0, message.lastIndexOf(":"));
        }
        return getTraceInfo(e).append(message).toString();
    }

    private boolean isLightAlert() {
        // Zero means the light is not currently below the threshold.
        if (last_low_light_time == 0) {
            return false;
        }
        long now = new Date().getTime();
        return now - last_low_light_time > LIGHT_ALERT_TIME;
    }

    /**
     * Counts WALK among the last three classes, so the result is 0 to 3.
     */
    private int countWalkTimes() {
        int i = 0;
        for (MobileStatus lastMobileStatus : last_mobile_status) {
            if (lastMobileStatus == MobileStatus.WALK) {
                i++;
            }
        }
        return i;
    }

    private void clearSensorData() {
        ax.clear();
        ay.clear();
        az.clear();

        lax.clear();
        lay.clear();
        laz.clear();

        gx.clear();
        gy.clear();
        gz.clear();
    }

    /**
     * Copies the first 75 samples of each list in the fixed order ax, ay, az, gx, gy, gz, lax,
     * lay, laz, which is the input order the model receives. subList needs at least 75 entries per
     * list, which prediction checks first. It returns null if another copy already holds the flag.
     */
    private List<Float> splitData() {
        if (isSplitData.compareAndSet(false, true)) {
            List<Float> data = new ArrayList<>();
            data.addAll(ax.subList(0, SENSOR_RATE));
            data.addAll(ay.subList(0, SENSOR_RATE));
            data.addAll(az.subList(0, SENSOR_RATE));

            data.addAll(gx.subList(0, SENSOR_RATE));
            data.addAll(gy.subList(0, SENSOR_RATE));
            data.addAll(gz.subList(0, SENSOR_RATE));

            data.addAll(lax.subList(0, SENSOR_RATE));
            data.addAll(lay.subList(0, SENSOR_RATE));
            data.addAll(laz.subList(0, SENSOR_RATE));

            isSplitData.set(false);
            return data;
        } else {
            isSplitData.set(false);
            return null;
        }

    }

    /**
     * Builds an input of shape 1 by 675 by 1 and reads four scores, choosing the highest; scores
     * of 0.1, 0.7, 0.15, 0.05 give index 1. No data, an exception or an index parseType does not
     * know all leave the result as WALK.
     */
    private MobileStatus getMobileStatus() {
        MobileStatus retStatus = MobileStatus.WALK;
        List<Float> data = splitData();
        if (data == null) {
            return retStatus;
        }
        float[] agArray = toFloatArray(data);
        try {
            float[][][] input = new float[1][agArray.length][1];

            float[][] samples = new float[agArray.length][1];
            for (int i = 0; i < agArray.length; i++) {
                samples[i] = new float[]{agArray[i]};
            }
            input[0] = samples;

            float[][] out = new float[1][4];
            tflite.run(input, out);

            float max = -1;
            int idx = -1;

            for (int h = 0; h < out[0].length; h++) {
                float result = out[0][h];
                if (result > max) {
                    idx = h;
                    max = out[0][h];
                }
            }

            MobileStatus mobileStatus = MobileStatus.parseType(idx);
            if (mobileStatus != null) {
                retStatus = mobileStatus;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return retStatus;
    }

    /**
     * A null element becomes NaN so the array length always matches the list.
     */
    private float[] toFloatArray(List<Float> list) {
        int i = 0;
        float[] array = new float[list.size()];

        for (Float f : list) {
            array[i++] = (f != null ? f : Float.NaN);
        }
        return array;
    }

    Disposable predictionDisposable;


    /**
     * Stops sensors, the receiver, Bluetooth, EventBus and MQTT before the overlays and polls are
     * torn down.
     */
    @Override
    public void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        unregisterReceiver(batteryReceiver);

        BleHelper.getInstance().destroy();

        EventBus.getDefault().unregister(this);

        MqttManager.release();

        // the overlays, the polls and the timers end with the service, and so does the wake lock
        dismissWarn();
        // removeView on a view that is not attached would throw, so the parent is checked first.
        if (alertView.getParent() != null) {
            windowManager.removeView(alertView);
        }
        disposePrediction();
        disposeSafePoll();
        disposeSoftPoll();
        dispose60();
        if (alertTimer != null) {
            alertTimer.cancel();
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
        // The lock was acquired once in onCreate, so it is released exactly once here.
        wakeLock.release();
    }

    /**
     * 轮询预测，得出当前手机状态
     */
    private void pollPrediction() {
        // Starts only if the tag is connected at the moment of the call; otherwise no prediction
        // runs until the next charge change. Exceptions are caught inside the tick so a failing
        // cycle does not end the interval, and the finally always clears the busy flag.
        if (BleHelper.getInstance().getBleConnectStatus() == BleConnectStatus.CONNECTED) {
            disposePrediction();
            predictionDisposable = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).subscribe(aLong -> {
                if (isPrediction.compareAndSet(false, true)) {
                    try {
                        prediction();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        isPrediction.set(false);
                    }
                }
            });
        }
    }

    Disposable safeBeatDisposable;

    /**
     * Always disposes the old heartbeat first. While charging, a SAFE command goes to the tag
     * every second; off charge, no heartbeat runs.
     */
    private void handleSafePoll(boolean isCharging) {
        disposeSafePoll();
        if (isCharging) {
            Log.i("BleHelper", "开启安全心跳");
            safeBeatDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribe(aLong -> {
                BleHelper.getInstance().sendCommand(BluetoothInstruction.SAFE, 1);
            });
        }
    }


    private void disposeSafePoll() {
        if (safeBeatDisposable != null && !safeBeatDisposable.isDisposed()) {
            Log.i("BleHelper", "关闭安全心跳");
            safeBeatDisposable.dispose();
        }
    }


    BatteryReceiver batteryReceiver = new BatteryReceiver();

    /**
     * Acts only when the plug type differs from the last one seen. For example, USB to 0 calls
     * onChargeChange(false) and 0 to AC calls onChargeChange(true). Wireless charging triggers
     * nothing but is still recorded.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Outside duty hours the broadcast is ignored entirely, including lastPlugged, so a
            // plug change made then is seen as a change at the first broadcast inside the hours.
            if (!isWorkTime()) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                Log.i(TAG, "电源改变" + intent.getExtras().toString());
                if (lastPlugged != plugged) {
                    switch (plugged) {
                        case 0:
                            onChargeChange(false);
                            Log.d(TAG, "未充电");
                            MqttManager.getInstance().setHoldTime();
                            break;
                        case BatteryManager.BATTERY_PLUGGED_AC:
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            Log.d(TAG, "充电中: " + (plugged == BatteryManager.BATTERY_PLUGGED_AC ? "AC" : "USB"));
                            onChargeChange(true);
                            if (alarmMode == MODE_BLE) {
                                MqttManager.getInstance().setDownTime();
                            }
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        default:
                            break;
                    }
                } else {
                    Log.d(TAG, "onReceive: 没插拔,电量改变" + current);
                }
                lastPlugged = plugged;
            }
        }
    }

    /**
     * -1 matches no plug type, so the first broadcast is always treated as a change.
     */
    int lastPlugged = -1;

    /**
     * 充电状态改变，通知蓝牙切换不同状态
     */
    public void onChargeChange(boolean isCharging) {
        // Bluetooth mode stores the new value first because onBleAlarmChargeChanged reads
        // IS_CHARGING. Software mode compares against the old value and stores it afterwards.
        LogUtil.getInstance().writeActionLog("onChargeChange " + (IS_CHARGING ? "充电" : "未充电") + " =》" + (isCharging ? "充电" : "未充电"));
        if (alarmMode == MODE_BLE) {
            IS_CHARGING = isCharging;
            onBleAlarmChargeChanged();
        } else {
            onSoftAlarmChargeChanged(isCharging);
        }
    }

    /**
     * 软件报警模式充电状态变化
     */
    private void onSoftAlarmChargeChanged(boolean isCharging) {
        // Unplugging sets 150 ticks and raises ALERT at once. Plugging back in after 10 ticks,
        // with 140 left, cuts the count to 60, about 120 s more of alarm. Plugging in also clears
        // the tag's keep-silence flag.
        if (!isCharging) {//开始报警了
            releaseSoftAlarmTimes = AUTO_TIMEOUT_TIMES;
            cancelType = 0;
            LogUtil.getInstance().writeActionLog("软件报警：未充电 报警次数设置成 " + releaseSoftAlarmTimes);
            if (alarmMode == MODE_SOFT) {
                notifyPositionStatus(PositionStatus.ALERT);
            }

        } else {
            //说明是之前没有充电的，充电了的状态
            if (!IS_CHARGING && releaseSoftAlarmTimes > AUTO_CANCEL_TIMES) {
                releaseSoftAlarmTimes = AUTO_CANCEL_TIMES;
                cancelType = 2;
            }
            BleHelper.getInstance().setKeepSilence(false);
        }
        IS_CHARGING = isCharging;
    }

    /**
     * 给手机设置的一个1分钟的时间，如果一分钟内做过的就不再进行该控制
     */
    boolean is60 = false;
    Disposable is60Disposable = null;
    int countdown = 0;

    private void set60() {
        is60 = true;
        countdown = 60;
        is60Disposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(Schedulers.io()).
                subscribe(aLong -> {
                    if (countdown > 0) {
                        is60 = false;
                        dispose60();
                    }
                    countdown--;
                });
    }

    /**
     * Disposes the countdown subscription if it is still live; onDestroy calls it with the other
     * polls.
     */
    private void dispose60() {
        if (is60Disposable != null && !is60Disposable.isDisposed()) {
            is60Disposable.dispose();
        }
    }


    /**
     * 蓝牙防盗模式充电状态变化
     */
    private void onBleAlarmChargeChanged() {
        // On charge, the current yaw becomes the facing reference, the sensors stop, the state
        // returns to NORMAL and silence is cleared. Off charge, sensors, prediction and RSSI
        // polling start; the period value is passed to BleHelper as it stands.
        disposePrediction();
        BleHelper.getInstance().disposeRssi();
        handleSafePoll(IS_CHARGING);
        if (IS_CHARGING) {
            FACE_ANGEL = lastAngel;
            unregisterListener();
            notifyPositionStatus(PositionStatus.NORMAL);
            BleHelper.getInstance().setKeepSilence(false);
        } else {
            registerListener();
            pollPrediction();

            BleHelper.getInstance().setRssiPeriod(21);
            BleHelper.getInstance().pollRssi();
        }

    }

    private void disposePrediction() {
        if (predictionDisposable != null && !predictionDisposable.isDisposed()) {
            predictionDisposable.dispose();
        }
    }


    /**
     * Yaw 30 against a facing reference of 130 differs by 100, which counts as turned around.
     */
    private boolean isTurnAround() {
        return Math.abs(lastAngel - FACE_ANGEL) > 90;
    }

    /**
     * 设置报警参数
     */
    public static void initAlarmParam(int warnDistance, int alertDistance, int light, boolean showWarn, boolean hasSilence) {
        // Static, so it can be called without a service instance; the distances arrive in tenths,
        // so 15 and 35 become 1.5 and 3.5 metres.
        ALERT_DISTANCE = alertDistance / 10f;

        WARN_DISTANCE = warnDistance / 10f;

        MIN_LIGHT = light;

        IS_SHOW_WARN = showWarn;

        HAS_SILENCE = hasSilence;
        Log.w("initAlarmParam", "ALERT_DISTANCE:" + ALERT_DISTANCE + "WARN_DISTANCE:" + WARN_DISTANCE + "MIN_LIGHT:" + MIN_LIGHT);
    }

    /**
     * Yaw from the quaternion by the standard atan2 form, stored in degrees; turnAround is
     * refreshed on every rotation event.
     */
    private void getAngel(float x, float y, float z, float w) {
        double yaw = Math.atan2(2 * (w * z + x * y), 1 - 2 * (z * z + y * y));
        lastAngel = Math.toDegrees(yaw);
        turnAround = isTurnAround();
    }


    /**
     * The alert overlay is reset only when it was hidden, so repeated ALERT cycles do not wipe a
     * code being typed. Sound and vibration restart on every call. The 500 ms timer cancels itself
     * once the overlay is hidden.
     */
    private void showAlert() {
        if (warnView.getVisibility() == View.VISIBLE) {
            warnView.setVisibility(View.GONE);
        }
        if (alertView.getVisibility() != View.VISIBLE) {
            alertView.setVisibility(View.VISIBLE);
            et_pwd.setText("");
            et_pwd.setFocusable(true);
            et_pwd.setFocusableInTouchMode(true);
            et_pwd.requestFocus();
        }
        // one volume timer at a time: a new alert replaces the last one's
        if (alertTimer != null) {
            alertTimer.cancel();
        }
        alertTimer = new Timer();
        alertTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(alertView.getVisibility() != View.VISIBLE){
                    this.cancel();
                }else {
                    setMaxVolume(ContextHolder.getContext());
                }
            }
        },500,500);
        SoundPoolUtil.getInstance().playSound();
        ShockUtil.getInstance(this).setShock();
    }

    /**
     * Uses the music stream and flags 0, so no volume panel appears.
     */
    private void setMaxVolume(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (current <= maxVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
        Log.d(TAG, "setMaxVolume: ");
    }

    /**
     * Detaches the warning overlay from the window manager rather than hiding it.
     */
    private void dismissWarn() {
        if (warnView.getParent() != null) {
            windowManager.removeView(warnView);
        }
    }

    /**
     * With warnings turned off in preferences, nothing changes, so an alert overlay that is
     * showing stays visible.
     */
    private void showWarn() {
        if (!IS_SHOW_WARN) {
            return;
        }
        if (alertView.getVisibility() == View.VISIBLE) {
            alertView.setVisibility(View.GONE);
        }
        if (warnView.getVisibility() != View.VISIBLE) {
            warnView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the overlays; they stay attached so showWarn and showAlert can reveal them again.
     */
    private void showNormal() {
        if (alertView.getVisibility() == View.VISIBLE) {
            alertView.setVisibility(View.GONE);
        }
        if (warnView.getVisibility() == View.VISIBLE) {
            warnView.setVisibility(View.GONE);
        }
    }

}
