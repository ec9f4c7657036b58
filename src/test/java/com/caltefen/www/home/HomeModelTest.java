/*
 * Tests of the home models, where the test class itself receives the scan results and the
 * end-of-search call. Each call to bluetoothDevice rebuilds macs from the full list it is given,
 * and searchBlueToothEnd sets ended. The Home test covers switching Bluetooth on and a timed scan,
 * and the FragmentHome test covers the spinning icon and the completed-search flag.
 */
package com.caltefen.www.home;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ImageView;

import com.caltefen.www.Host;
import com.caltefen.www.bluetoothOperation.interfaces.ICallSerachBlueToothResult;
import com.caltefen.www.home.fragment.homeFragment.mode.FragmentHome;
import com.caltefen.www.home.mode.Home;
import com.caltefen.www.home.mode.interfaces.ICallBlueToothStateListener;
import com.caltefen.www.search.mode.dao.SearchBlueToothBean;
import com.caltefen.www.utils.preference.PreferenceSaveKey;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home models' calls: Home's Bluetooth start and timed scan, FragmentHome's icon and flag.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeModelTest implements ICallSerachBlueToothResult {

    /**
     * Each entry is the MAC and the display name joined by a space, and the list is replaced on
     * every callback.
     */
    private final List<String> macs = new ArrayList<>();
    private boolean ended;

    @Override
    public void bluetoothDevice(ArrayList<SearchBlueToothBean> list) {
        macs.clear();
        for (SearchBlueToothBean bean : list) {
            macs.add(bean.getBlueToothMac() + " " + bean.getBlueToothName());
        }
    }

    @Override
    public void searchBlueToothEnd() {
        ended = true;
    }

    @Test
    public void homeSwitchesBluetoothOnAndScansKnownTagNamesForFiveSeconds() throws Exception {
        // No @Before method runs here, so the test resets the app's static state itself.
        Host.newProcess();
        Home home = new Home();
        boolean[] supported = new boolean[1];
        // supportSuccess is checked straight after initBlue returns, so it has to be called
        // synchronously, and the adapter must end up enabled.
        home.initBlue(Host.app(), new ICallBlueToothStateListener() {
            @Override
            public void supportSuccess() {
                supported[0] = true;
            }

            @Override
            public void supportFail() {
            }
        });
        assertTrue(supported[0]);
        assertTrue(Host.adapter().isEnabled());

        // Tracing the scan: PW-01 and my-BLE are listed, the repeat of 71 is not, Speaker and the
        // bonded 74 are dropped, and zhy-75 is added after the language switches to english. The
        // two earlier entries keep the label they were given when added.
        home.scanLeDevice(Host.app(), true, this);
        BluetoothAdapter.LeScanCallback scan = Host.scanCallbackOf(Home.class);
        BluetoothDevice bonded = Host.tag("AA:00:00:00:00:74", "PW-01");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        scan.onLeScan(Host.tag("AA:00:00:00:00:71", "PW-01"), -50, new byte[0]);
        scan.onLeScan(Host.tag("AA:00:00:00:00:72", "my-BLE"), -50, new byte[0]);
        scan.onLeScan(Host.tag("AA:00:00:00:00:71", "PW-01"), -50, new byte[0]);
        scan.onLeScan(Host.tag("AA:00:00:00:00:73", "Speaker"), -50, new byte[0]);
        scan.onLeScan(bonded, -50, new byte[0]);
        PreferenceUtil.setStringValue(Host.app(), PreferenceSaveKey.LANGUAGE, "english");
        scan.onLeScan(Host.tag("AA:00:00:00:00:75", "zhy-75"), -50, new byte[0]);
        assertEquals(List.of("AA:00:00:00:00:71 报警器", "AA:00:00:00:00:72 报警器", "AA:00:00:00:00:75 Alarm"), macs);

        // The search ends only between 4900 ms and 5000 ms of looper time, and its scan callback
        // is unregistered when it does.
        Host.idle(Duration.ofMillis(4900));
        assertFalse(ended);
        Host.idle(Duration.ofMillis(100));
        assertTrue(ended);
        assertTrue(shadowOf(Host.adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void fragmentHomeSpinsTheIconAndReportsACompletedSearch() {
        FragmentHome model = new FragmentHome();
        ImageView icon = new ImageView(Host.app());
        model.startObjectAnimator(Host.app(), icon);
        // animator is a private field, so it is read through Host.get.
        ObjectAnimator spin = (ObjectAnimator) Host.get(model, "animator");
        assertTrue(spin.isRunning());
        assertEquals(icon, spin.getTarget());
        model.cancelObjectAnimator(Host.app(), icon);
        assertFalse(spin.isRunning());

        int[] reported = new int[1];
        // With the search-complete flag unset, connectedState reports nothing. Once the flag is
        // stored as 1 it reports, so the counter ends at exactly 1.
        model.connectedState(Host.app(), () -> reported[0]++);
        PreferenceUtil.setIntValue(Host.app(), PreferenceSaveKey.BLUETOOTHSEARCHCOMPLETE, 1);
        model.connectedState(Host.app(), () -> reported[0]++);
        assertEquals(1, reported[0]);
    }
}
