/*
 * Drives the demo app through broadcasts and calls its UdpLog and Test classes directly. Commands
 * go out as com.pellera.lmt2demo broadcasts with a cmd extra. Answers come back on
 * com.pellera.demo2lmt with cmd and data extras. UdpLog is checked both as a UDP listener and as a
 * TCP client reading lines, with its output read from Robolectric's log under the tag UdpLog.
 */
package com.pellera.demo;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.caltefen.www.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    /**
     * The last answer from the demo, stored as its cmd and data joined by a space.
     */
    private String answer;

    private void command(String cmd) {
        Host.app().sendBroadcast(new Intent("com.pellera.lmt2demo").putExtra("cmd", cmd));
        Host.idle(Duration.ofMillis(10));
    }

    @Test
    public void onceStartedTheDemoAnswersGetInfoAndSwitchesAsTold() {
        BluetoothAdapter adapter = Host.adapter();
        // The adapter's address is set so the test can check that GET_INFO's data ends with it.
        shadowOf(adapter).setAddress("11:22:33:44:55:66");
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer = intent.getStringExtra("cmd") + " " + intent.getStringExtra("data");
            }
        }, new IntentFilter("com.pellera.demo2lmt"));

        // GET_INFO answers with data whose last comma-separated field is the Bluetooth address.
        command("GET_INFO");
        assertTrue(answer, answer.startsWith("GET_INFO ") && answer.endsWith(",11:22:33:44:55:66"));

        command("DISABLE_BLUETOOTH");
        assertFalse(adapter.isEnabled());
        command("ENABLE_BLUETOOTH");
        assertTrue(adapter.isEnabled());
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        command("DISABLE_WIFI");
        assertFalse(wifi.isWifiEnabled());
        command("ENABLE_WIFI");
        assertTrue(wifi.isWifiEnabled());
        command("ENABLE_POWER_SAVE");
        // Turning power save on writes 4 to SmartModeStatus and turning it off writes 1. The 0
        // here is only the default for a missing value.
        assertEquals(4, Settings.System.getInt(Host.app().getContentResolver(), "SmartModeStatus", 0));
        command("DISABLE_POWER_SAVE");
        assertEquals(1, Settings.System.getInt(Host.app().getContentResolver(), "SmartModeStatus", 0));
    }

    @Test
    public void udpLogLogsEachDatagramAtTheLevelItsFirstCharacterNames() throws Exception {
        UdpLog udpLog = UdpLog.getInstance();
        udpLog.receiveUdpMessage();
        try (DatagramSocket socket = new DatagramSocket()) {
            // The leading 5 equals Log.WARN's value, so the message must be logged at WARN with
            // the whole text after ->.
            byte[] message = "5tag lost".getBytes();
            // The datagram is sent again on each poll, with a 50 ms pause, because the listener
            // may not be bound yet when the first one goes out. UDP simply drops a packet sent to
            // a port nobody has bound.
            Host.waitFor(() -> {
                try {
                    socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), 6666));
                    Thread.sleep(50);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return ShadowLog.getLogsForTag("UdpLog").stream()
                        .anyMatch(log -> log.type == Log.WARN && log.msg.endsWith("->5tag lost"));
            });
        } finally {
            // The singleton's listener is stopped even if the wait fails.
            udpLog.stop();
        }
    }

    @Test
    public void udpLogLogsTheLinesOfTheServerItConnectsTo() throws Exception {
        UdpLog udpLog = new UdpLog();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // connectServer is static, while readFromTcp runs on a new instance. The server
            // accepts the connection first, and the line written afterwards must be logged without
            // its newline.
            UdpLog.connectServer(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort());
            try (Socket connection = server.accept()) {
                udpLog.readFromTcp();
                connection.getOutputStream().write("tag lost\n".getBytes());
                Host.waitFor(() -> ShadowLog.getLogsForTag("UdpLog").stream().anyMatch(log -> "tag lost".equals(log.msg)));
            } finally {
                udpLog.stop();
            }
        }
    }

    @Test
    public void testMainPrintsTheByteLengthOfItsSample() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // The sample's byte length goes to standard output. Output is swapped for a buffer and
            // restored in finally, so other tests keep the real stream.
            com.pellera.demo.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("13", printed.toString().trim());
    }
}
