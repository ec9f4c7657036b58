/*
 * Checks the alarm tab of the settings screen: seek bars show their progress in tenths, save
 * validates them, stores them and hands the parameters to BleHelper, and reset restores the
 * defaults. open() builds the settings activity and switches to this tab before any check.
 */
package com.caltefen.www.setting.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.setting.SettingActivity;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmSettingFragmentTest {

    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_setting_alarm).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void barsShowTheirValuesAndSaveHandsThemOn() {
        // A stored alertDistance of 35 shows as 3.5. The warning shows its default 1.8, and the
        // alarm level shows its raw value of 53.
        PreferenceUtil.setIntValue(Host.app(), "alertDistance", 35);
        open();
        assertEquals("1.8", text(R.id.warn_right));
        assertEquals("3.5", text(R.id.alert_right));
        assertEquals("53", text(R.id.sb_alarm_level_right));

        ((Switch) activity.findViewById(R.id.sw_more)).setChecked(true);
        // The advanced switch reveals the extra bars and fields.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_more).getVisibility());
        bar(R.id.sb_warn_distance).setProgress(25);
        bar(R.id.sb_static_n).setProgress(40);
        bar(R.id.sb_alarm_level).setProgress(60);
        // Progress 25 reads 2.5 and 40 reads 4.0, one tenth per step shown with one decimal.
        assertEquals("2.5", text(R.id.warn_right));
        assertEquals("4.0", text(R.id.static_n_right));
        ((EditText) activity.findViewById(R.id.et_auto_connect_rssi)).setText("-40");
        activity.findViewById(R.id.tv_warning_setting_save).performClick();

        // Save stores the raw progress and the typed RSSI. BleHelper's parameter string then
        // starts with the alarm level of 60 and the static value of 4.0.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(25, PreferenceUtil.getIntValue(activity, "warnDistance", 0));
        assertEquals(-40, PreferenceUtil.getIntValue(activity, "rssi", 0));
        assertTrue(BleHelper.getInstance().getParam().startsWith("静止_A:60,静止_N:4.0,"));

        // a light field left empty saves the default rssi
        ((EditText) activity.findViewById(R.id.et_light)).setText("");
        activity.findViewById(R.id.tv_warning_setting_save).performClick();
        assertEquals(-30, PreferenceUtil.getIntValue(activity, "rssi", 0));
    }

    @Test
    public void saveRefusesAWarningNotBelowTheAlarmAndResetRestoresTheDefaults() {
        open();
        // A warning of 20 (2.0) is not below the default alarm distance, which reset shows as 2.0.
        // Save refuses it and writes nothing.
        bar(R.id.sb_warn_distance).setProgress(20);
        activity.findViewById(R.id.tv_warning_setting_save).performClick();
        assertEquals("报警强度必须大于预警强度！", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PreferenceUtil.getIntValue(activity, "warnDistance", -1));

        bar(R.id.sb_alert_distance).setProgress(50);
        // Reset puts the bars back to 1.8 and 2.0 without saving, so alertDistance stays unstored.
        activity.findViewById(R.id.tv_reset).performClick();
        assertEquals("1.8", text(R.id.warn_right));
        assertEquals("2.0", text(R.id.alert_right));
        assertEquals(-1, PreferenceUtil.getIntValue(activity, "alertDistance", -1));
    }
}
