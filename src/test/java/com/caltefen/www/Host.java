/*
 * Shared helpers for the Robolectric tests, which call newProcess first to reset the app's static
 * state by reflection. They then use connectedTag, or tag plus connect, to stand up a tag on
 * Robolectric's Bluetooth shadows. tagSends feeds notifications in, tagGets checks the bytes the
 * app wrote, and idle and waitFor drive the main looper so posted and background work completes.
 * Reflection goes through set and get, which read only fields declared on the target's own class.
 */
package com.caltefen.www;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.caltefen.www.bluetoothOperation.BluetoothOperation;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleConnectStatus;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.tfLite.WeaveFilter;
import com.caltefen.www.utils.ShockUtil;
import com.caltefen.www.utils.preference.PreferenceUtil;

import io.reactivex.schedulers.Schedulers;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the host's part that Robolectric leaves to a test (a fresh state for the app's
 * singletons, the user granting permissions, the BLE tag as Robolectric's Bluetooth shadows).
 */
public class Host {

    /**
     * Robolectric keeps static fields from one test to the next: the app's singletons start
     * afresh, as they would in a new process.
     */
    public static void newProcess() throws Exception {
        // the old process's background work (RxJava's threads) ends with it
        Schedulers.shutdown();
        // Shutting down and restarting RxJava's schedulers drops the threads of the previous test
        // while leaving working pools for the next one.
        Schedulers.start();
        // MqttManager holds its client in a private static field named client, so it is reached by
        // reflection.
        Field client = MqttManager.class.getDeclaredField("client");
        client.setAccessible(true);
        MqttClient old = (MqttClient) client.get(null);
        if (old != null) {
            // a process that ends takes its MQTT link, and any reconnecting, with it
            try {
                // Per the Paho API, the arguments give 1 ms to quiesce and 100 ms to disconnect.
                // Errors are ignored because the old link may already be down; close(true) then
                // forces the client shut.
                old.disconnectForcibly(1, 100);
            } catch (MqttException ignored) {
            }
            try {
                old.close(true);
            } catch (MqttException ignored) {
            }
            // The static field is nulled so the next test starts with no client left over.
            client.set(null, null);
        }
        MqttManager.release();
        // The WeaveFilter constants are static and outlive a test, so they are put back to these
        // values. The BleHelper fields below are reset the same way, because Robolectric reuses
        // the singleton instance.
        WeaveFilter.Q = 0.000001;
        WeaveFilter.R = 0.025;
        set(BleHelper.getInstance(), "xhat", null);
        set(BleHelper.getInstance(), "p", null);
        AlarmService.IS_CHARGING = true;
        set(BleHelper.getInstance(), "context", null);
        set(BleHelper.getInstance(), "bindAddress", null);
        set(BleHelper.getInstance(), "bleConnectStatus", BleConnectStatus.NOT_CONNECTED);
        set(BleHelper.getInstance(), "isKeepSilence", false);
        set(BleHelper.getInstance(), "isOpenNotify", false);
        set(BleHelper.getInstance(), "mBluetoothGatt", null);
        // Each class keeps its singleton in a static field named instance; nulling it drops the
        // previous test's object.
        for (Class<?> singleton : new Class<?>[]{BluetoothOperation.class, ShockUtil.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * getDeclaredField searches only the runtime class, so a field inherited from a superclass
     * throws NoSuchFieldException.
     */
    public static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reflective failures are rethrown as AssertionError. This lets lambdas and tests without a
     * throws clause call the method, and a wrong name fails the test.
     */
    public static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This is the application Robolectric created for the current test.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The user taps Allow on the Bluetooth permissions.
     */
    public static void grantBluetooth() {
        // The scanning and connecting tests call this before launching, so the permission checks
        // find these three granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The adapter comes from the BluetoothManager system service, which Robolectric shadows.
     */
    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * The scan callback that an object of the given class registered.
     */
    public static BluetoothAdapter.LeScanCallback scanCallbackOf(Class<?> owner) {
        // Anonymous and lambda callbacks have class names that start with the enclosing class's
        // name, such as HomeFragment followed by a dollar suffix. A prefix match therefore finds
        // them, and the first match is returned.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            if (callback.getClass().getName().startsWith(owner.getName())) {
                return callback;
            }
        }
        throw new AssertionError("no scan callback of " + owner.getSimpleName());
    }

    /**
     * A BLE tag: its GATT has the UART service whose RX characteristic takes commands and whose
     * TX characteristic notifies frames.
     */
    public static BluetoothDevice tag(String mac, String name) {
        // Setting the name on the device's shadow overwrites any name set earlier for the same
        // MAC.
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Connects the bound tag the way a scan finds it, and readies its GATT for writes.
     */
    public static BluetoothGatt connect(BluetoothDevice device) {
        // The device is pushed through BleHelper's private scanCallback at RSSI -50 with an empty
        // scan record. This makes BleHelper open the GATT that is then taken as the first one
        // recorded on the device's shadow, so the scan must come before get(0).
        BleHelper.getInstance().scanConnectBle();
        ((BluetoothAdapter.LeScanCallback) get(BleHelper.getInstance(), "scanCallback")).onLeScan(device, -50, new byte[0]);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service offers RX as writable and TX as notifying, with a CCCD descriptor on TX, so
        // the app can find both characteristics and enable notifications.
        BluetoothGattService service = new BluetoothGattService(BleHelper.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleHelper.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BleHelper.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BleHelper.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        // The service must be added before discoverServices so that discovery reports it.
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        // Registering the device as connected on the GATT profile makes the BluetoothManager's
        // connection queries see it.
        shadowOf((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        return gatt;
    }

    /**
     * A tag bound and connected, as the home screen leaves it; it was reset today, so connecting
     * sends no reset.
     */
    public static BluetoothGatt connectedTag(String mac) {
        // The bound MAC and today's resetTime are stored before initBle and setBindAddress run.
        // The tag's name is ZHY- followed by the MAC's last two characters, so AA:00:00:00:00:31
        // gives ZHY-31.
        PreferenceUtil.setStringValue(app(), "bindBleMac", mac);
        PreferenceUtil.setStringValue(app(), "resetTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        BleHelper.getInstance().initBle(app());
        BleHelper.getInstance().setBindAddress(mac);
        return connect(tag(mac, "ZHY-" + mac.substring(mac.length() - 2)));
    }

    /**
     * The frame that the tag notifies.
     */
    public static void tagSends(BluetoothGatt gatt, byte... frame) {
        // The TX characteristic comes from the service discovered in connect, so connect must have
        // run first. Setting its value and calling onCharacteristicChanged directly mimics an
        // Android notification.
        BluetoothGattCharacteristic tx = gatt.getService(BleHelper.TX_SERVICE_UUID).getCharacteristic(BleHelper.TX_CHAR_UUID);
        tx.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
    }

    /**
     * Lays a list out on a 480 x 800 screen, so that its rows exist.
     */
    public static <T extends View> T layOut(T view) {
        // EXACTLY specs force the size. RecyclerView creates view holders only during layout, so
        // without this call findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    public static boolean vibrating() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * This advances Robolectric's main-looper clock and runs every task that falls due, including
     * postDelayed timers.
     */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Waits until the tag's RX characteristic got these bytes last.
     */
    public static void tagGets(BluetoothGatt gatt, byte... command) throws InterruptedException {
        // Only the latest write counts, and earlier writes are ignored. Before any write the
        // latest bytes are null, and Arrays.equals then returns false, so the wait keeps going.
        waitFor(() -> Arrays.equals(command, shadowOf(gatt).getLatestWrittenBytes()));
    }

    /**
     * Waits, running the main looper, until the condition holds: for work on the app's own threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of real time. Each round runs the main looper's pending tasks and
        // then sleeps 20 ms so the app's other threads can progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop lets a condition reached in the final round still
        // pass; otherwise the test fails with the message timed out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
