/*
 * Exercises BleHelper, the singleton that scans for, binds to and talks with the tag, together
 * with the filter, distance and frame helpers it relies on. Tests bind a simulated tag through
 * Host, pass frames in both directions and check the connection status, the stored binding and the
 * derived distance. Timing tests swap the Rx schedulers for a TestScheduler, and tearDown resets
 * them.
 */
package com.caltefen.www.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.caltefen.www.Host;
import com.caltefen.www.tfLite.MobileStatus;
import com.caltefen.www.tfLite.WeaveFilter;
import com.caltefen.www.utils.XorVerifyUtils;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

    private static final String MAC = "AA:00:00:00:00:61";
    private final BleHelper ble = BleHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void connectsOnlyToTheBoundTagAndHandlesItsFrames() throws Exception {
        // Only the address stored under bindBleMac may be connected. A scan result from another
        // tag leaves the helper scanning.
        PreferenceUtil.setStringValue(Host.app(), "bindBleMac", MAC);
        ble.initBle(Host.app());
        ble.scanConnectBle();
        ((android.bluetooth.BluetoothAdapter.LeScanCallback) Host.get(ble, "scanCallback"))
                .onLeScan(Host.tag("AA:00:00:00:00:62", "ZHY-62"), -40, new byte[0]);
        assertEquals(BleConnectStatus.SCANNING, ble.getBleConnectStatus());

        BluetoothGatt gatt = Host.connect(Host.tag(MAC, "ZHY-61"));
        assertEquals(BleConnectStatus.CONNECTED, ble.getBleConnectStatus());
        String[] version = new String[1];
        ble.setOnVersionCallback(value -> version[0] = value);
        // A 0x35 frame reports the version as the hex of its second byte. A three-byte frame
        // leaves it at 07.
        Host.tagSends(gatt, (byte) 0x35, (byte) 0x07);
        assertEquals("07", version[0]);
        Host.tagSends(gatt, (byte) 0x35, (byte) 0x07, (byte) 0x01);
        assertEquals("07", version[0]);
        // a frame that merely holds the digits 3 and 6 is no unbind
        Host.tagSends(gatt, (byte) 0x35, (byte) 0x36);
        assertEquals("36", version[0]);
        assertEquals(BleConnectStatus.CONNECTED, ble.getBleConnectStatus());

        // 0x37 followed by a byte does not silence the tag, but 0x37 alone does.
        Host.tagSends(gatt, (byte) 0x37, (byte) 0x01);
        assertFalse(ble.getIsKeepSilence());
        Host.tagSends(gatt, (byte) 0x37);
        assertTrue(ble.getIsKeepSilence());

        // A lone 0x36 from the tag unbinds it. The status closes, the binding is cleared in memory
        // and preferences, and the GATT is closed.
        Host.tagSends(gatt, (byte) 0x36);
        assertEquals(BleConnectStatus.CLOSE, ble.getBleConnectStatus());
        assertNull(ble.getBindAddress());
        assertNull(PreferenceUtil.getStringValue(Host.app(), "bindBleMac", null));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bluetoothBackOnScansToAutoBindWhenNoTagIsBound() {
        ble.initBle(Host.app());
        // initBle may already have started a scan, so it is stopped first. Only a scan started by
        // the Bluetooth-on broadcast can then pass the check.
        Host.adapter().stopLeScan(ble);
        Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Host.idle(Duration.ofMillis(10));
        assertTrue(shadowOf(Host.adapter()).getLeScanCallbacks().contains(ble));
    }

    @Test
    public void commandsGoOutOnlyOverAConnectedLink() throws Exception {
        ble.initBle(Host.app());
        // Without a link, the command changes nothing and the status stays NOT_CONNECTED. Once
        // connected, 0x66 moves the status to UNBINDING and reaches the tag.
        ble.sendCommand((byte) 0x66);
        assertEquals(BleConnectStatus.NOT_CONNECTED, ble.getBleConnectStatus());

        BluetoothGatt gatt = Host.connectedTag(MAC);
        ble.sendCommand((byte) 0x66);
        assertEquals(BleConnectStatus.UNBINDING, ble.getBleConnectStatus());
        Host.tagGets(gatt, (byte) 0x66);
    }

    @Test
    public void silenceLastsSixtySeconds() {
        TestScheduler clock = new TestScheduler();
        // Both schedulers are replaced so the silence timer follows the test clock whichever one
        // it uses. Silence still holds at 59 s and ends at 60 s.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ble.keepSilence(60);
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertTrue(ble.getIsKeepSilence());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertFalse(ble.getIsKeepSilence());
    }

    @Test
    public void theRssiBecomesADistanceOnlyWhileConnected() throws Exception {
        // Before any connection, samples give a distance of 0.
        ble.addRssi(-80);
        assertEquals(0d, ble.getDistance(MobileStatus.WALK, false), 0);

        Host.connectedTag(MAC);
        ble.initAlarmParam(60, 30, 55, 22, 60, 24);
        // After one read once connected, xhat and p are cleared so the next read starts the filter
        // from scratch.
        ble.getDistance(MobileStatus.WALK, false);
        Host.set(ble, "xhat", null);
        Host.set(ble, "p", null);
        // a lone sample counts: the estimate leaves the filter's start of -60 (1.7 m)
        ble.addRssi(-77);
        assertTrue(ble.getDistance(MobileStatus.WALK, false) > 3);
        Host.set(ble, "xhat", null);
        Host.set(ble, "p", null);
        for (int i = 0; i < 10; i++) {
            ble.addRssi(-77);
        }
        // Ten samples at -77 pull the estimate past 5 m, yet it stays short of the raw 10 m
        // because the filter lags.
        double face = ble.getDistance(MobileStatus.WALK, false);
        assertTrue(face > 5 && face < ble.rssi_to_distance(-77, 55, 2.2));
        // All three checks fit 10^((|rssi| − A) / (10·n)). At -77 with A 55 and n 2.2 this is
        // 10^(22/22) = 10 m, -55 gives 10^0 = 1 m, and with null parameters -67.5 gives 10^0.5,
        // about 3.16 m.
        assertEquals(10, ble.rssi_to_distance(-77, 55, 2.2), 0.01);
        assertEquals(1, ble.rssi_to_distance(-55, 55, 2.2), 1e-9);
        assertEquals(Math.pow(10, 0.5), ble.rssi_to_distance(-67.5, null, null), 1e-9);
    }

    @Test
    public void fiveEmptyRssiReadsSwitchBluetoothOffUnlessFirmwareIsUpdating() throws Exception {
        Host.connectedTag(MAC);
        Host.adapter().enable();
        // Empty reads made while firmware updates do not count. Afterwards four empty reads leave
        // Bluetooth on, and the fifth turns the adapter off.
        ble.setUpdatingFirmware(true);
        for (int i = 0; i < 5; i++) {
            ble.getRsSize();
        }
        assertTrue(Host.adapter().isEnabled());
        ble.setUpdatingFirmware(false);
        for (int i = 0; i < 4; i++) {
            ble.getRsSize();
        }
        assertTrue(Host.adapter().isEnabled());
        ble.getRsSize();
        assertFalse(Host.adapter().isEnabled());
    }

    @Test
    public void commandFramesCarryTheValueLowByteFirstAndAnXorChecksum() {
        // 300 is 0x012C, sent as 0x2C then 0x01 after the 0x55 0x06 header and the type byte, and
        // the last byte XORs everything before it. 30 is 0x001E, so its zero high byte drops out
        // of the XOR.
        assertArrayEquals(new byte[]{0x55, 0x06, 0x01, 0x2c, 0x01, (byte) (0x55 ^ 0x06 ^ 0x01 ^ 0x2c ^ 0x01)}, ble.createNewCmd(300, 1));
        assertArrayEquals(new byte[]{0x55, 0x06, 0x02, 0x1e, 0x00, (byte) (0x55 ^ 0x06 ^ 0x02 ^ 0x1e)}, ble.createNewCmd(30, 2));
        // 1 ^ 2 ^ 4 = 7.
        assertEquals(Integer.valueOf(1 ^ 2 ^ 4), XorVerifyUtils.xorComputeResult(new Integer[]{1, 2, 4}));
    }

    @Test
    public void theKalmanFilterFollowsTheSamplesAndTheFitFindsTheLine() {
        // With no previous state, the filter starts at -60 whatever the first sample is. It then
        // moves 97.56% of the 20 dB gap toward -80, to about -79.5.
        Map<String, Object> first = WeaveFilter.kalman(new double[]{0, -80, -80}, 3, null, null);
        double[] estimate = (double[]) first.get("data");
        assertEquals(-60, estimate[0], 0);
        assertEquals(-60 + 0.9756 * (-20), estimate[1], 0.01);
        // Passing the last estimate and p back in continues the same filter, which keeps moving
        // toward -80.
        Map<String, Object> next = WeaveFilter.kalman(new double[]{0, -80}, 2, estimate[2], (Double) first.get("p"));
        assertTrue(((double[]) next.get("data"))[1] < estimate[2]);
        // 1, 3 and 5 lie exactly on a line rising by 2, so the fit matches to within 1e-9.
        assertArrayEquals(new double[]{1, 2, 1}, WeaveFilter.linearFit(new double[]{1, 3, 5}), 1e-9);
    }
}
