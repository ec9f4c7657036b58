/*
 * Runs SettingActivity together with AlarmService and the backend from BackendRule to check the
 * two settings jobs that go through that backend. The first is choosing a store, table and index
 * in the index dialog. The second is the firmware check, which downloads a file and starts
 * MyDfuService. Each test starts from setUp with Bluetooth granted and warnDistance saved as 18,
 * then calls open. open creates the service, waits until the backend sees it subscribed under the
 * sn "unknown", and only then builds the activity. tearDown destroys that service, so every test
 * must call open.
 */
package com.caltefen.www.setting.fragment.systemSetting;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltefen.www.BackendRule;
import com.caltefen.www.Host;
import com.caltefen.www.R;
import com.caltefen.www.base.dialog.StoreTable;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.setting.SettingActivity;
import com.caltefen.www.update.MyDfuService;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs that ask the backend: the store, table and index, and the firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingBackendTest {

    /**
     * The connected tag's address. The firmware test also expects it back in the DFU intent and in
     * the status text.
     */
    private static final String MAC = "AA:00:00:00:00:41";

    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * Set by open and destroyed in tearDown.
     */
    private ServiceController<AlarmService> service;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.grantBluetooth();
        PreferenceUtil.setIntValue(Host.app(), "warnDistance", 18);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void open() throws InterruptedException {
        service = Robolectric.buildService(AlarmService.class).create();
        // The activity is built only once the service's subscription reaches the backend. An MQTT
        // message published to a topic before anyone subscribes is not delivered, so answers to
        // the screen's requests would be lost.
        Host.waitFor(() -> backend.backend.listening("unknown"));
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Whether the table spinner lists 万达店's tables, not those of the first store, which the
     * store spinner selects first and whose list has as many entries.
     */
    private static boolean listsWandaTables(Spinner tables) {
        return tables.getAdapter() != null && tables.getAdapter().getCount() == 2
                && "D展台".equals(((StoreTable) tables.getAdapter().getItem(1)).getName());
    }

    @Test
    public void theStoreDialogListsTheBackendsStoresThenTablesAndSavesAFullChoice() throws Exception {
        Host.connectedTag(MAC);
        open();
        activity.findViewById(R.id.tv_index_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming before any store is chosen is refused with a toast asking for a store.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());

        Spinner stores = dialog.findViewById(R.id.sp_store);
        Spinner tables = dialog.findViewById(R.id.sp_table);
        // The stores arrive from the backend after the dialog opens, so the test waits for all
        // three entries before selecting one.
        Host.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 3);
        // Selecting position 1 makes the dialog ask the backend for that store's tables.
        stores.setSelection(1);
        Host.waitFor(() -> listsWandaTables(tables));
        // a store without tables leaves no other store's table chosen
        stores.setSelection(2);
        Host.waitFor(() -> tables.getAdapter().getCount() == 0);
        ((EditText) dialog.findViewById(R.id.et_index)).setText("7");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // An index is typed but no table can be chosen, and confirm asks for a table. The table
        // check therefore comes before the index check.
        assertEquals("请选择展台", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_index)).setText("");
        stores.setSelection(1);
        Host.waitFor(() -> listsWandaTables(tables));
        tables.setSelection(1);
        Host.idle(Duration.ofMillis(10));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // With a store and table chosen but the index empty, confirm asks for the index. The three
        // checks run in the order store, table, index.
        assertEquals("请输入机托", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_index)).setText("7");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A complete choice is shown as store|table|index, and the table name is saved under
        // tableName.
        assertEquals("万达店|D展台|7", text(R.id.tv_index));
        assertEquals("D展台", PreferenceUtil.getStringValue(activity, "tableName"));

        // a new settings screen's dialog shows the saved store and table
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_index_setting).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        Spinner savedTables = again.findViewById(R.id.sp_table);
        Host.waitFor(() -> listsWandaTables(savedTables));
        // The saved choice selects position 1 again in both spinners once the saved store's tables
        // have loaded.
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_store)).getSelectedItemPosition());
        assertEquals(1, savedTables.getSelectedItemPosition());
        BleHelper.getInstance().unbindCloseBle(activity);
        // The unbind report the backend receives must carry tableId 22, the id the test expects
        // for the saved table.
        assertEquals(22, backend.report("unbind").getLong("tableId"));
    }

    @Test
    public void theFirmwareUpdateDownloadsANewerVersionAndStartsTheDfuService() throws Exception {
        open();
        // With no tag connected, the check refuses at once with a toast asking to connect the
        // alarm first.
        activity.findViewById(R.id.tv_check_version).performClick();
        assertEquals("清先连接报警器再更新", ShadowToast.getTextOfLatestToast());

        BluetoothGatt gatt = Host.connectedTag(MAC);
        // What the tag sends before each check decides the outcome. After 0x35 0x05 the status
        // says the tag is already up to date. After 0x35 0x04 a file is downloaded and DFU starts.
        Host.tagSends(gatt, (byte) 0x35, (byte) 0x05);
        activity.findViewById(R.id.tv_check_version).performClick();
        Host.waitFor(() -> text(R.id.tv_version_status).equals(MAC + "已是最近版本"));
        // The button is disabled while a check runs, so the next click waits until it is enabled
        // again.
        Host.waitFor(() -> activity.findViewById(R.id.tv_check_version).isEnabled());

        Host.tagSends(gatt, (byte) 0x35, (byte) 0x04);
        activity.findViewById(R.id.tv_check_version).performClick();
        Intent[] dfu = new Intent[1];
        // getNextStartedService removes each started intent as it returns it. Each poll therefore
        // looks at the next intent and keeps the first one aimed at MyDfuService.
        Host.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && MyDfuService.class.getName().equals(started.getComponent().getClassName())) {
                dfu[0] = started;
            }
            return dfu[0] != null;
        });
        assertEquals(MAC, dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The DFU intent carries the tag's address and the path of a downloaded, non-empty file.
        assertTrue(new File(dfu[0].getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).length() > 0);

        // The screen listens for the DFU library's local progress broadcast for this address, and
        // 42 appears as the percentage in the status text.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, 42).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        Host.idle(Duration.ofMillis(10));
        assertEquals("正在升级：42%", text(R.id.tv_version_status));

        // a failed update ends, with no retry, and the check can run again
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
                .putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_FILE_INVALID)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        Host.idle(Duration.ofMillis(10));
        // The error ends the update: the status starts with 升级失败 and the check button is enabled
        // again.
        assertTrue(text(R.id.tv_version_status).startsWith("升级失败"));
        assertTrue(activity.findViewById(R.id.tv_check_version).isEnabled());

        // so does an aborted one, and the tag's link may be reset again
        activity.findViewById(R.id.tv_check_version).performClick();
        // Waiting until the new check has disabled the button makes sure the broadcasts below
        // arrive during a running update.
        Host.waitFor(() -> !activity.findViewById(R.id.tv_check_version).isEnabled());
        // A connecting step followed by an abort must leave the status at DfuAborted.
        for (int progress : new int[]{DfuBaseService.PROGRESS_CONNECTING, DfuBaseService.PROGRESS_ABORTED}) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                    .putExtra(DfuBaseService.EXTRA_DATA, progress).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        }
        Host.idle(Duration.ofMillis(10));
        assertEquals("DfuAborted", text(R.id.tv_version_status));
        assertTrue(activity.findViewById(R.id.tv_check_version).isEnabled());
        // BleHelper's isUpdatingFirmware field has to be false once the abort has been handled.
        assertEquals(false, Host.get(BleHelper.getInstance(), "isUpdatingFirmware"));
    }
}
