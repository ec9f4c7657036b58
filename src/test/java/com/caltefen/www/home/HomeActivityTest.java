/*
 * Robolectric tests of HomeActivity, each starting from Host.newProcess. They launch the activity,
 * feed advertisements through the scan callback registered by HomeFragment, and connect tags with
 * Host. They then check labels, list rows, stored preferences, toasts, dialogs and started
 * activities. Expected texts are the literal strings the UI shows.
 */
package com.caltefen.www.home;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.home.fragment.homeFragment.HomeFragment;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.setting.SettingActivity;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * launch sets this field, and text, list and row read it, so every test launches first.
     */
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private HomeActivity launch() {
        // setup takes the activity through create, start and resume. The 100 ms idle then runs
        // delayed work posted during startup.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.idle(Duration.ofMillis(100));
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        // The list is laid out on every call so that rows added since the last call have view
        // holders.
        return Host.layOut((RecyclerView) activity.findViewById(R.id.rv_home_search_blue_tooth));
    }

    private String row(int position, int id) {
        // A position with no laid-out row makes findViewHolderForAdapterPosition return null, and
        // this line then throws.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheHomeScreenAndAsksForTheScanPermissions() {
        launch();

        assertEquals("可连接设备", text(R.id.tv_home_connectable_device));
        assertEquals("搜索中...", text(R.id.tv_home_click_search));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_home_setting).getVisibility());
        // No permission was granted beforehand, so launching must request them, among them
        // BLUETOOTH_CONNECT.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
    }

    @Test
    public void theVolumeDownKeyLowersTheVolume() {
        AudioManager audio = (AudioManager) launch().getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 on the DTMF stream, one press must be consumed and leave 4, which is
        // exactly one step down.
        audio.setStreamVolume(AudioManager.STREAM_DTMF, 5, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_DTMF));
    }

    @Test
    public void scanListsEachUnbondedZhyTagOnceThenOffersSearchAgain() {
        // Permissions are granted before launch so the scan can run.
        Host.grantBluetooth();
        launch();
        BluetoothAdapterCallback scan = new BluetoothAdapterCallback();
        // A bonded tag is built to check that bonded devices are left out of the list.
        BluetoothDevice bonded = Host.tag("AA:00:00:00:00:03", "ZHY-3");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);

        // Tracing the scan: 01 arrives twice at -60 and -61 but is listed once, Watch is dropped
        // by its name, and the bonded tag is dropped, which leaves one row. The lowercase zhy-1 is
        // still listed, and the row shows a fixed label instead of the advertised name.
        scan.found(Host.tag("AA:00:00:00:00:01", "zhy-1"), -60);
        scan.found(Host.tag("AA:00:00:00:00:01", "zhy-1"), -61);
        scan.found(Host.tag("AA:00:00:00:00:02", "Watch"), -40);
        scan.found(bonded, -40);

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("AA:00:00:00:00:01", row(0, R.id.tv_item_search_blue_tooth_mac_address));
        assertEquals("报警器1", row(0, R.id.tv_item_search_blue_tooth_name));
        assertEquals("搜索中...", text(R.id.tv_home_click_search));

        // After 10 s of looper time the search has ended and the label changes.
        Host.idle(Duration.ofSeconds(10));
        assertEquals("点击搜索", text(R.id.tv_home_click_search));

        // Tapping the search area clears the list and starts searching again.
        activity.findViewById(R.id.rl_home_search).performClick();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("搜索中...", text(R.id.tv_home_click_search));
    }

    @Test
    public void aCloseTagIsBoundAndConnectedWhenNoneIsBound() {
        Host.grantBluetooth();
        launch();
        // The near tag's RSSI of -25 binds it, while the far one at -30 leaves nothing bound.
        BluetoothDevice far = Host.tag("AA:00:00:00:00:04", "ZHY-4");
        BluetoothDevice near = Host.tag("AA:00:00:00:00:05", "ZHY-5");

        new BluetoothAdapterCallback().found(far, -30);
        assertNull(PreferenceUtil.getStringValue(activity, "bindBleMac", null));

        new BluetoothAdapterCallback().found(near, -25);
        // The scan only starts the connection. Host.connect completes it so the bound-tag panel
        // can show the MAC and the connected status.
        Host.connect(near);
        Host.idle(Duration.ofMillis(100));

        assertEquals("AA:00:00:00:00:05", PreferenceUtil.getStringValue(activity, "bindBleMac", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_my).getVisibility());
        assertEquals("AA:00:00:00:00:05", text(R.id.tv_my_mac));
        assertEquals("已连接", text(R.id.tv_my_status));
    }

    @Test
    public void longPressBindsAListedTagAndTheStatusReconnects() {
        Host.grantBluetooth();
        launch();
        BluetoothDevice tag = Host.tag("AA:00:00:00:00:06", "ZHY-6");
        new BluetoothAdapterCallback().found(tag, -70);

        // A long press binds the row's tag and leaves BleHelper scanning for it. Once that tag is
        // connected, a second long press only shows a toast.
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();

        assertEquals("AA:00:00:00:00:06", PreferenceUtil.getStringValue(activity, "bindBleMac", null));
        assertEquals(BleConnectStatus.SCANNING, BleHelper.getInstance().getBleConnectStatus());
        Host.connect(tag);
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("报警器已连接", ShadowToast.getTextOfLatestToast());

        // The tag is disconnected and unbound, then the stored MAC and the panel text are put back
        // by hand. Tapping the status then has to restart scanning for that MAC.
        BleHelper.getInstance().closeConnect();
        BleHelper.getInstance().unbindCloseBle(activity);
        PreferenceUtil.setStringValue(activity, "bindBleMac", "AA:00:00:00:00:06");
        ((TextView) activity.findViewById(R.id.tv_my_mac)).setText("AA:00:00:00:00:06");
        activity.findViewById(R.id.tv_my_status).performClick();
        assertEquals("AA:00:00:00:00:06", BleHelper.getInstance().getBindAddress());
        assertEquals(BleConnectStatus.SCANNING, BleHelper.getInstance().getBleConnectStatus());
    }

    @Test
    public void theRightPasswordOpensSettingsAndAWrongOneKeepsTheDialog() {
        launch();
        // getNextStartedActivity removes what it returns, so from here on a null result means
        // nothing new was started.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        activity.findViewById(R.id.iv_home_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码", ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString());
        EditText password = dialog.findViewById(R.id.et_password_content);

        password.setText("123456");
        dialog.findViewById(R.id.tv_password_confirm).performClick();
        // Idling for 1 s runs the work posted by the confirm tap, such as the toast.
        Host.idle(Duration.ofSeconds(1));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("654321");
        dialog.findViewById(R.id.tv_password_confirm).performClick();
        Host.idle(Duration.ofSeconds(1));
        assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // Reopening shows the very same dialog object, so the dialog is kept and reused.
        activity.findViewById(R.id.iv_home_setting).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_password_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * The home fragment's scan callback, as the adapter calls it for each advertisement.
     */
    private static class BluetoothAdapterCallback {
        /**
         * The callback is looked up anew on every call. The 10 ms idle lets the UI updates the
         * callback posts run before the test asserts.
         */
        void found(BluetoothDevice device, int rssi) {
            Host.scanCallbackOf(HomeFragment.class).onLeScan(device, rssi, new byte[0]);
            Host.idle(Duration.ofMillis(10));
        }
    }
}
