/*
 * Runs the alarm service under Robolectric against a simulated tag, charger, sensors and backend,
 * and checks when it alarms, warns or stays quiet. Each test resets process state, builds the
 * service through start(), then feeds it battery broadcasts, tag signal strengths and sensor
 * batches. It reads the overlay views the service keeps in private fields to see what was shown.
 * Shared state lives in singletons such as BleHelper, the preferences and the Rx scheduler hooks,
 * so setUp and tearDown put them back to keep one test from steering the next.
 */
package com.caltefen.www.sensor;

import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.caltefen.www.BackendRule;
import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.setting.SettingActivity;
import com.caltefen.www.utils.SoundPoolUtil;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private static final String MAC = "AA:00:00:00:00:21";

    @Rule
    public BackendRule backend = new BackendRule();
    private ServiceController<AlarmService> controller;
    private View alarm;

    @Before
    public void setUp() throws Exception {
        // Fresh process state comes first, then a duty window covering the whole day, so only each
        // test's own inputs decide whether an alarm may fire. 18 is the warning distance stored as
        // seek bar progress, which the alarm tab shows as 1.8.
        Host.newProcess();
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", "23:59");
        PreferenceUtil.setIntValue(Host.app(), "warnDistance", 18);
    }

    @After
    public void tearDown() throws Exception {
        // Some tests swap in a TestScheduler for the computation and io schedulers, and the real
        // ones must be back before the next test.
        RxJavaPlugins.reset();
        // onDestroy undoes BleHelper's start, which soft mode never did and a switch to it undid
        Host.newProcess();
        BleHelper.getInstance().initBle(Host.app());
        // controller is null when a test has already destroyed the service itself, so the service
        // is never destroyed twice.
        if (controller != null) {
            controller.destroy();
        }
    }

    private AlarmService start() throws InterruptedException {
        controller = Robolectric.buildService(AlarmService.class).create();
        // The overlay comes from the service's private field so tests can check its visibility and
        // window attachment directly.
        alarm = (View) Host.get(controller.get(), "alertView");
        // Waiting for the MQTT link gives the alarm reports that tests later read from the backend
        // a connection to go out over.
        Host.waitFor(MqttManager::isConnected);
        return controller.get();
    }

    private void charger(int plugged) {
        // EXTRA_PLUGGED 0 means on battery and any other value means plugged in, so charger(0)
        // takes the phone off the charger and charger(1) puts it back. The idle lets the main
        // looper deliver the broadcast.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        Host.idle(Duration.ofMillis(10));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer-N, so this counts every live timer in the JVM,
        // including those the service started.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    private void password(String text) {
        ((EditText) alarm.findViewById(R.id.et_pwd)).setText(text);
        // The cancel button submits whatever was typed into the password field.
        alarm.findViewById(R.id.tv_cancel).performClick();
        Host.idle(Duration.ofMillis(10));
    }


    /**
     * The phone's motion sensors, as a phone has them.
     */
    private SensorManager sensors() {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE}) {
            // Registering the three shadow sensors lets getDefaultSensor find them, so the service
            // has motion data to listen to.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        return sensors;
    }

    /**
     * Streams windows of 75 samples of each sensor, as a phone delivers them in batches: lying
     * still, or carried (the linear acceleration swinging by 3 m/s² with each step).
     */
    private void stream(SensorManager sensors, boolean carried, int windows) throws InterruptedException {
        for (int window = 0; window < windows; window++) {
            for (int i = 0; i < 75; i++) {
                // When carried, 3·sin(0.5·i) completes a swing about every 12.6 samples, so each
                // 75-sample window holds about six steps peaking at ±3. When still, the value is a
                // constant 0.01.
                float swing = carried ? 3f * (float) Math.sin(i * 0.5) : 0.01f;
                // Each row holds type, x, y and z. The accelerometer adds gravity of 9.81 on z,
                // and the gyroscope turns by a tenth of the swing.
                for (float[] sample : new float[][]{{Sensor.TYPE_ACCELEROMETER, swing, 0, 9.81f},
                        {Sensor.TYPE_LINEAR_ACCELERATION, swing, 0, 0}, {Sensor.TYPE_GYROSCOPE, swing / 10, 0, 0}}) {
                    Sensor sensor = sensors.getDefaultSensor((int) sample[0]);
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                            new float[]{sample[1], sample[2], sample[3]}).setTimestamp(System.nanoTime()).build(), sensor);
                }
            }
            // Real time passes between batches as it does on a phone, and the idle then runs
            // whatever the service posted to the main looper.
            Thread.sleep(300);
            Host.idle(Duration.ofMillis(10));
        }
    }

    @Test
    public void aPhoneLyingStillStaysQuietAndOneCarriedAwayAlarms() throws Exception {
        SensorManager sensors = sensors();
        BluetoothGatt gatt = Host.connectedTag(MAC);
        start();
        // The tag is near at -50 for three still windows, then far at -85 for eight more. A far
        // tag alone must not alarm while the phone lies still.
        shadowOf(gatt).setRssi(-50);
        charger(0);
        stream(sensors, false, 3);
        shadowOf(gatt).setRssi(-85);
        stream(sensors, false, 8);
        assertEquals(View.GONE, alarm.getVisibility());
        assertFalse(Host.vibrating());

        // The far tag alarms only once the phone is carried: 0x77 goes to the tag and the alarm is
        // published with the tag's address.
        stream(sensors, true, 4);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        Host.tagGets(gatt, (byte) 0x77);
        assertEquals(MAC, backend.report("alertPublish").getString("alarmMac"));
    }

    @Test
    public void theDistancesSavedInTheAlarmTabDecideWhenTheServiceWarns() throws Exception {
        // With the warning strip on, the alarm tab saves a warning at 30 (3.0) and an alarm at 45
        // (4.5). The service built afterwards must use these values.
        PreferenceUtil.setBooleanValue(Host.app(), "showWarn", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_alarm).performClick();
        ((SeekBar) settings.findViewById(R.id.sb_warn_distance)).setProgress(30);
        ((SeekBar) settings.findViewById(R.id.sb_alert_distance)).setProgress(45);
        settings.findViewById(R.id.tv_warning_setting_save).performClick();
        BluetoothGatt gatt = Host.connectedTag(MAC);
        View warning = (View) Host.get(start(), "warnView");
        shadowOf(gatt).setRssi(-61); // about 2.6 m
        charger(0);
        // Three real seconds give the service time to act at about 2.6 m. That is below both
        // thresholds, so neither view shows.
        Thread.sleep(3000);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(View.GONE, alarm.getVisibility());

        // About 3.5 m lies between 3.0 and 4.5, so only the warning strip appears. waitFor polls
        // until it does rather than sleeping a fixed time.
        shadowOf(gatt).setRssi(-64); // about 3.5 m
        Host.waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alarm.getVisibility());
    }

    @Test
    public void offTheChargerATagTooFarAlarmsUntilNearOrThePassword() throws Exception {
        BluetoothGatt gatt = Host.connectedTag(MAC);
        AlarmService service = start();
        // The service runs in the foreground from the start, and this is the notification it
        // posted.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("无限防APP", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已经启动...", notification.extras.getString(Notification.EXTRA_TEXT));

        // At -95 the tag is beyond any threshold, so unplugging alone sets off the whole alarm:
        // the tag command, the backend report, the overlay, vibration and sound.
        shadowOf(gatt).setRssi(-95);
        charger(0);
        Host.tagGets(gatt, (byte) 0x77);
        assertEquals(MAC, backend.report("alertPublish").getString("alarmMac"));
        Host.waitFor(() -> alarm.getVisibility() == View.VISIBLE);
        assertTrue(Host.vibrating());
        assertTrue(shadowOf((SoundPool) Host.get(SoundPoolUtil.getInstance(), "soundPool")).wasResourcePlayed(R.raw.dididi));
        // the alarm goes on, with one timer keeping the volume up, not one more each time
        long timers = timerThreads();
        Thread.sleep(4000);
        Host.idle(Duration.ofMillis(10));
        // Allowing one new thread covers the single volume timer started after the first count.
        assertTrue(timerThreads() - timers <= 1);

        // The test tries an empty password, then a wrong one, then the accepted one, and each gets
        // its own toast. Only the accepted one hides the overlay.
        password("");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password("123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        password("1122334455");
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, alarm.getVisibility());

        // Back in range, the tag is sent 0x88 and the alarm stays down, vibration included.
        shadowOf(gatt).setRssi(-45);
        Host.tagGets(gatt, (byte) 0x88);
        assertEquals(View.GONE, alarm.getVisibility());
        assertFalse(Host.vibrating());

        // Back on the charger, the tag is sent 0x22 and the backend receives use and alert records
        // with an actionTime of at least 1.
        charger(1);
        Host.tagGets(gatt, (byte) 0x22);
        assertTrue(backend.report("use").getLong("actionTime") >= 1);
        assertTrue(backend.report("alert").getLong("actionTime") >= 1);
    }

    @Test
    public void softModeAlarmsOffTheChargerAndStopsSixtyTicksAfterItIsBack() throws Exception {
        // A TestScheduler replaces both Rx schedulers, so the release countdown moves only when
        // the test advances the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        // In soft mode no tag is connected, and leaving the charger alone raises the alarm.
        PreferenceUtil.setIntValue(Host.app(), "alarmMode", AlarmService.MODE_SOFT);
        start();

        charger(0);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, alarm.getVisibility());
        charger(1);
        // After 59 two-second ticks (118 s) from replugging, the alarm still shows. Four more
        // seconds reach 122 s, past the sixtieth tick, and the alarm releases itself and reports
        // autoReleaseAlarm.
        clock.advanceTimeBy(59 * 2, TimeUnit.SECONDS);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, alarm.getVisibility());
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, alarm.getVisibility());
        backend.report("autoReleaseAlarm");

        // A fresh unplug alarms again. The accepted password releases it within two clock seconds
        // and reports releaseAlarmByPwd.
        charger(0);
        Host.idle(Duration.ofMillis(10));
        password("1122334455");
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, alarm.getVisibility());
        backend.report("releaseAlarmByPwd");
    }

    @Test
    public void outsideDutyTimeOrWhileSilencedTheTagTooFarStaysQuiet() throws Exception {
        // HH:mm pads with zeros, so comparing strings orders times correctly. Before noon the
        // window 23:58–23:59 is still ahead, and from noon on 00:00–00:01 has passed, so now
        // always lies outside it.
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", now.compareTo("12:00") < 0 ? "23:58" : "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", now.compareTo("12:00") < 0 ? "23:59" : "00:01");
        BluetoothGatt gatt = Host.connectedTag(MAC);
        start();
        shadowOf(gatt).setRssi(-95);
        charger(0);
        // Outside duty time, the unplug broadcast leaves IS_CHARGING true and no alarm shows, even
        // with the tag at -95.
        assertTrue(AlarmService.IS_CHARGING);
        assertEquals(View.GONE, alarm.getVisibility());

        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", "23:59");
        // Back in duty time, a 60-second silence keeps the same unplug quiet for three real
        // seconds, though IS_CHARGING now clears.
        BleHelper.getInstance().keepSilence(60);
        charger(0);
        assertFalse(AlarmService.IS_CHARGING);
        Thread.sleep(3000);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, alarm.getVisibility());
        assertFalse(Host.vibrating());
    }

    @Test
    public void aWarningStripShowsBeforeTheAlarmWhenEnabled() throws Exception {
        PreferenceUtil.setBooleanValue(Host.app(), "showWarn", true);
        BluetoothGatt gatt = Host.connectedTag(MAC);
        AlarmService service = start();
        View warning = (View) Host.get(service, "warnView");
        // With the strip enabled, a tag at -64 brings up the warning while the alarm overlay stays
        // hidden.
        shadowOf(gatt).setRssi(-64);
        charger(0);
        Host.waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alarm.getVisibility());
    }

    @Test
    public void aStoppedServiceLeavesNoOverlayPollOrWakeLock() throws Exception {
        Host.connectedTag(MAC);
        AlarmService service = start();
        // The latest wake lock is the one the service created. Unplugging must hold it and attach
        // the overlay to a window.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        charger(0);
        assertTrue(lock.isHeld());
        assertTrue(alarm.isAttachedToWindow());

        // Clearing controller leaves tearDown nothing to destroy. The service itself must release
        // the lock, remove the overlay and dispose its prediction subscription.
        controller.destroy();
        controller = null;
        assertFalse(lock.isHeld());
        assertFalse(alarm.isAttachedToWindow());
        assertTrue(((Disposable) Host.get(service, "predictionDisposable")).isDisposed());
    }

    @Test
    public void theServiceFollowsASwitchOfTheAlarmMode() throws Exception {
        SensorManager sensors = sensors();
        AlarmService service = start();
        charger(0);
        // In the default mode, unplugging registers the service as a sensor listener.
        assertTrue(shadowOf(sensors).hasListener(service));
        // The preference is written before the switchMode event. Its "2" matches the alarmMode
        // value the settings screen stores for soft mode, and after the switch the listener is
        // gone.
        PreferenceUtil.setIntValue(Host.app(), "alarmMode", AlarmService.MODE_SOFT);
        EventBus.getDefault().post(new MessageEvent("switchMode", "2"));
        Host.idle(Duration.ofMillis(10));
        assertFalse(shadowOf(sensors).hasListener(service));
        // Replugging then unplugging gives soft mode an unplug of its own, and it alarms and
        // publishes with no tag connected.
        charger(1);
        charger(0);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        backend.report("alertPublish");
    }
}
