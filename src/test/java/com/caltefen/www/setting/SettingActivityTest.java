/*
 * Opens the settings screen under Robolectric and checks what it shows and what its buttons do to
 * the tag, the stored preferences and the other open screens. Each test starts from fresh process
 * state, may bind a simulated tag, opens the activity through open() and clicks views by id,
 * idling the main looper after each click. Messages the screen posts on EventBus are collected in
 * events so tests can check what was announced.
 */
package com.caltefen.www.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.home.HomeActivity;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.utils.eventbus.MessageEvent;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final String MAC = "AA:00:00:00:00:11";
    private SettingActivity activity;
    /**
     * Holds the message text of every MessageEvent posted while this test is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // The default EventBus is process-wide, so registering here and unregistering in tearDown
        // stops this instance from receiving events after its test ends.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getMessage());
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, and the idle lets work it
        // posted during start-up finish before any check.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.idle(Duration.ofMillis(100));
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The short idle after each click lets posted UI work and broadcasts run before the next
        // assertion.
        Host.idle(Duration.ofMillis(10));
    }

    @Test
    public void showsTheDeviceItsBoundTagAndTheTabsAndBackReturnsHome() {
        PreferenceUtil.setStringValue(Host.app(), "bindBleMac", MAC);
        open();

        assertEquals("设备设置", text(R.id.tv_normal_title_content));
        // The bound address from preferences appears as the device MAC. The alarm tab's save
        // button stays hidden until that tab is chosen.
        assertEquals("报警器1", text(R.id.tv_setting_device_name_content));
        assertEquals(MAC, text(R.id.tv_setting_device_macaddress_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_system_setting_save).getVisibility());
        assertFalse(activity.findViewById(R.id.tv_warning_setting_save).isShown());
        click(R.id.tv_setting_alarm);
        assertTrue(activity.findViewById(R.id.tv_warning_setting_save).isShown());

        // Back starts HomeActivity and finishes this screen.
        click(R.id.iv_normal_left_finish);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingANewLanguageReloadsEveryOpenScreen() {
        // HomeActivity is opened first so the test can see the language change reach a screen
        // other than settings.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        open();

        click(R.id.rl_system_setting_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_language_english).performClick();
        // Picking a language in the dialog only updates the row. Save then stores it and reloads
        // both screens in English.
        assertEquals("english", text(R.id.tv_system_setting_language_content));
        click(R.id.tv_system_setting_save);

        assertEquals("Save success", ShadowToast.getTextOfLatestToast());
        assertEquals("english", PreferenceUtil.getStringValue(activity, PreferenceSaveKey.LANGUAGE));
        assertEquals("Device settings", text(R.id.tv_normal_title_content));
        assertEquals("Burglar Alarm1", text(R.id.tv_setting_device_name_content));
        assertEquals("Connectable devices", ((TextView) home.findViewById(R.id.tv_home_connectable_device)).getText().toString());

        // Switching back to Chinese restores the original texts the same way.
        click(R.id.rl_system_setting_language);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_language_chinese).performClick();
        click(R.id.tv_system_setting_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("设备设置", text(R.id.tv_normal_title_content));
    }

    @Test
    public void unbindAsksOnceThenTheTagsFrameFinishesIt() throws Exception {
        BluetoothGatt gatt = Host.connectedTag(MAC);
        open();

        // Even after confirming twice, the dialog ends up closed, the status is UNBINDING and 0x66
        // reaches the tag.
        click(R.id.tv_system_setting_disconnect_click);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您正在准备解除绑定设备", ((TextView) dialog.findViewById(R.id.tv_dialog_un_bind_tips)).getText().toString());
        dialog.findViewById(R.id.tv_un_bind_determine).performClick();
        dialog.findViewById(R.id.tv_un_bind_determine).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BleConnectStatus.UNBINDING, BleHelper.getInstance().getBleConnectStatus());
        Host.tagGets(gatt, (byte) 0x66);

        // The unbind finishes only when the tag answers with 0x36. The link closes, the stored
        // binding is cleared and the screen finishes.
        Host.tagSends(gatt, (byte) 0x36);
        Host.idle(Duration.ofMillis(10));
        assertEquals(BleConnectStatus.CLOSE, BleHelper.getInstance().getBleConnectStatus());
        assertNull(PreferenceUtil.getStringValue(activity, "bindBleMac", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceUnbindFinishesAtOnce() {
        Host.connectedTag(MAC);
        open();

        // Force unbind needs no answer from the tag. Confirming clears the binding and finishes
        // the screen at once.
        click(R.id.tv_system_setting_disconnect_click_force);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_un_bind_determine).performClick();

        assertEquals(BleConnectStatus.CLOSE, BleHelper.getInstance().getBleConnectStatus());
        assertNull(BleHelper.getInstance().getBindAddress());
        assertNull(PreferenceUtil.getStringValue(activity, "bindBleMac", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tagCommandsReachTheTag() throws Exception {
        BluetoothGatt gatt = Host.connectedTag(MAC);
        open();

        // Test call shows a progress dialog and sends 0x44 to the tag. Two idle seconds later the
        // dialog is gone.
        click(R.id.tv_system_setting_test_call_click);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Host.tagGets(gatt, (byte) 0x44);
        Host.idle(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());

        // Reset sends 0x33, and silence turns on BleHelper's keep-silence.
        click(R.id.tv_system_setting_reset_click);
        Host.tagGets(gatt, (byte) 0x33);

        click(R.id.tv_system_setting_silence_click);
        assertTrue(BleHelper.getInstance().getIsKeepSilence());
    }

    @Test
    public void aDutyStartAfterTheEndIsRefused() {
        open();

        // The start time defaults to 10:00. 23:00 lies after the end time, so it is refused with a
        // toast and the row keeps 10:00.
        click(R.id.tv_duty_time_start);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("10:00", text(R.id.tv_duty_time_start));

        // An end time of 20:15 is accepted, shown and stored under dutyTimeEnd in HH:mm form.
        click(R.id.tv_duty_time_end);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20:15", text(R.id.tv_duty_time_end));
        assertEquals("20:15", PreferenceUtil.getStringValue(activity, "dutyTimeEnd"));
    }

    @Test
    public void softModeHidesTheTagRowsAndSaveSwitchesTheMode() {
        open();

        ((Switch) activity.findViewById(R.id.sw_soft_mode)).setChecked(true);
        // Checking soft mode hides the tag settings at once. Saving stores alarmMode 2 and posts
        // switchMode.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ble_setting).getVisibility());
        click(R.id.tv_system_setting_save);

        assertEquals(2, PreferenceUtil.getIntValue(activity, "alarmMode", 1));
        assertTrue(events.contains("switchMode"));
    }
}
