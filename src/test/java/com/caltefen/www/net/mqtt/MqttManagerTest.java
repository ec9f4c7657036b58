/*
 * Tests of the path from backend commands, sent over MQTT, to AlarmService, BleHelper and the
 * tag's RX characteristic. setUp resets state, stores warnDistance 18, connects a bound tag,
 * creates the service and waits until the backend sees it listening as unknown. phoneGets
 * publishes raw JSON to the same device without going through the backend.
 */
package com.caltefen.www.net.mqtt;

import android.bluetooth.BluetoothGatt;

import com.caltefen.www.BackendRule;
import com.caltefen.www.Host;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.utils.preference.PreferenceUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Paths;
import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {

    private static final String MAC = "AA:00:00:00:00:31";

    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * The service is created in setUp and destroyed in tearDown, before the rule stops the
     * backend.
     */
    private ServiceController<AlarmService> service;
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        PreferenceUtil.setIntValue(Host.app(), "warnDistance", 18);
        gatt = Host.connectedTag(MAC);
        service = Robolectric.buildService(AlarmService.class).create();
        Host.waitFor(() -> backend.backend.listening("unknown"));
    }

    @After
    public void tearDown() {
        service.destroy();
    }


    private void phoneGets(String... messages) throws Exception {
        // A second Paho client with id console publishes each message, in order, to topic
        // wxf_unknown on the local broker.
        MqttClient client = new MqttClient("tcp://127.0.0.1:1883", "console", new MemoryPersistence());
        client.connect();
        for (String message : messages) {
            client.publish("wxf_unknown", new MqttMessage(message.getBytes()));
        }
        client.disconnect();
        client.close();
    }

    @Test
    public void theBackendsCommandsReachTheAlarmAndTheTag() throws Exception {
        // A call command makes the phone vibrate, and the vibration has stopped after 5 s of
        // looper time.
        backend.backend.command("unknown", "call");
        Host.waitFor(Host::vibrating);
        Host.idle(Duration.ofSeconds(5));
        assertFalse(Host.vibrating());

        backend.backend.command("unknown", "stopAlarm");
        Host.tagGets(gatt, (byte) 0x88);

        backend.backend.command("unknown", "keepSilence");
        Host.waitFor(() -> BleHelper.getInstance().getIsKeepSilence());

        BleHelper.getInstance().setKeepSilence(false);
        // The first byte of the last written buffer is zeroed in place so that a new 0x88 write
        // can be told apart from the earlier one.
        shadowOf(gatt).getLatestWrittenBytes()[0] = 0;
        backend.backend.command("unknown", "release");
        Host.tagGets(gatt, (byte) 0x88);
        assertTrue(BleHelper.getInstance().getIsKeepSilence());
    }

    @Test
    public void receiveParamStoresTheEightValuesOnlyWhenAllAreThere() throws Exception {
        // The first message lacks backN, so nothing is stored and warnDistance keeps 18. The
        // keepSilence message after it shows that the first has already been handled.
        phoneGets("{\"action\":\"receiveParam\",\"data\":{\"warn\":16,\"alert\":31,\"staticA\":52,\"staticN\":38,\"faceA\":52,\"faceN\":22,\"backA\":52}}",
                "{\"action\":\"keepSilence\"}");
        Host.waitFor(() -> BleHelper.getInstance().getIsKeepSilence());
        assertEquals(18, PreferenceUtil.getIntValue(Host.app(), "warnDistance", 0));

        backend.backend.command("unknown", "receiveParam");
        // The backend's own receiveParam stores all the values: backN 24, warnDistance 15 and
        // alertDistance 30, and the parameter text ends with 24 shown as 2.4.
        Host.waitFor(() -> PreferenceUtil.getIntValue(Host.app(), "backN", 0) == 24);
        assertEquals(15, PreferenceUtil.getIntValue(Host.app(), "warnDistance", 0));
        assertEquals(30, PreferenceUtil.getIntValue(Host.app(), "alertDistance", 0));
        Host.waitFor(() -> BleHelper.getInstance().getParam().endsWith("背向_N:2.4"));
    }

    @Test
    public void aLostLinkReconnectsAndAsksForParametersNeverReceived() throws Exception {
        backend.backend.stop();
        Host.waitFor(() -> !MqttManager.isConnected());
        Host.app().getSharedPreferences("config", 0).edit().remove("warnDistance").commit();
        // Replacing the rule's field makes after() stop this new instance.
        backend.backend = new Backend(Paths.get("stubs"), 1883, 80);

        // While the link comes back, a command may not reach the app. stopAlarm is therefore
        // resent at most once a second until the tag's last write starts with 0x88.
        long[] next = {0};
        Host.waitFor(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 1000;
                try {
                    backend.backend.command("unknown", "stopAlarm");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return shadowOf(gatt).getLatestWrittenBytes() != null && shadowOf(gatt).getLatestWrittenBytes()[0] == (byte) 0x88;
        });
        // After reconnecting with warnDistance missing, the app asks for parameters, reporting the
        // tag's MAC, and then stores warnDistance 15.
        assertEquals(MAC, backend.report("requestParam").getString("alarmMac"));
        Host.waitFor(() -> PreferenceUtil.getIntValue(Host.app(), "warnDistance", 0) == 15);
    }
}
