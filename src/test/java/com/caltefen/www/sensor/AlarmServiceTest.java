package com.caltefen.www.sensor;

import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.view.View;
import android.widget.EditText;

import com.caltefen.www.BackendRule;
import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.net.mqtt.MqttManager;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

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
        Host.newProcess();
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", "23:59");
        PreferenceUtil.setIntValue(Host.app(), "warnDistance", 18);
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        // onDestroy undoes BleHelper's start, which soft mode never did and a switch to it undid
        Host.newProcess();
        BleHelper.getInstance().initBle(Host.app());
        controller.destroy();
    }

    private AlarmService start() throws InterruptedException {
        controller = Robolectric.buildService(AlarmService.class).create();
        alarm = (View) Host.get(controller.get(), "alertView");
        Host.waitFor(MqttManager::isConnected);
        return controller.get();
    }

    private void charger(int plugged) {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        Host.idle(Duration.ofMillis(10));
    }

    private void password(String text) {
        ((EditText) alarm.findViewById(R.id.et_pwd)).setText(text);
        alarm.findViewById(R.id.tv_cancel).performClick();
        Host.idle(Duration.ofMillis(10));
    }


    @Test
    public void offTheChargerATagTooFarAlarmsUntilNearOrThePassword() throws Exception {
        BluetoothGatt gatt = Host.connectedTag(MAC);
        AlarmService service = start();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("无限防APP", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已经启动...", notification.extras.getString(Notification.EXTRA_TEXT));

        shadowOf(gatt).setRssi(-95);
        charger(0);
        Host.tagGets(gatt, (byte) 0x77);
        assertEquals(MAC, backend.report("alertPublish").getString("alarmMac"));
        Host.waitFor(() -> alarm.getVisibility() == View.VISIBLE);
        assertTrue(Host.vibrating());
        assertTrue(shadowOf((SoundPool) Host.get(SoundPoolUtil.getInstance(), "soundPool")).wasResourcePlayed(R.raw.dididi));

        password("");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password("123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        password("1122334455");
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, alarm.getVisibility());

        shadowOf(gatt).setRssi(-45);
        Host.tagGets(gatt, (byte) 0x88);
        assertEquals(View.GONE, alarm.getVisibility());
        assertFalse(Host.vibrating());

        charger(1);
        Host.tagGets(gatt, (byte) 0x22);
        assertTrue(backend.report("use").getLong("actionTime") >= 1);
        assertTrue(backend.report("alert").getLong("actionTime") >= 1);
    }

    @Test
    public void softModeAlarmsOffTheChargerAndStopsSixtyTicksAfterItIsBack() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        PreferenceUtil.setIntValue(Host.app(), "alarmMode", AlarmService.MODE_SOFT);
        start();

        charger(0);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, alarm.getVisibility());
        charger(1);
        clock.advanceTimeBy(59 * 2, TimeUnit.SECONDS);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.VISIBLE, alarm.getVisibility());
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        Host.idle(Duration.ofMillis(10));
        assertEquals(View.GONE, alarm.getVisibility());
        backend.report("autoReleaseAlarm");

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
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", now.compareTo("12:00") < 0 ? "23:58" : "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", now.compareTo("12:00") < 0 ? "23:59" : "00:01");
        BluetoothGatt gatt = Host.connectedTag(MAC);
        start();
        shadowOf(gatt).setRssi(-95);
        charger(0);
        assertTrue(AlarmService.IS_CHARGING);
        assertEquals(View.GONE, alarm.getVisibility());

        PreferenceUtil.setStringValue(Host.app(), "dutyTimeStart", "00:00");
        PreferenceUtil.setStringValue(Host.app(), "dutyTimeEnd", "23:59");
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
        shadowOf(gatt).setRssi(-64);
        charger(0);
        Host.waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alarm.getVisibility());
    }

    @Test
    public void theServiceFollowsASwitchOfTheAlarmMode() throws Exception {
        start();
        PreferenceUtil.setIntValue(Host.app(), "alarmMode", AlarmService.MODE_SOFT);
        EventBus.getDefault().post(new MessageEvent("switchMode", "2"));
        Host.idle(Duration.ofMillis(10));
        charger(0);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        backend.report("alertPublish");
    }
}
