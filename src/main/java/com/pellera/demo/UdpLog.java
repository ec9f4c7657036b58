/*
 * Relays network log lines into Android's log under the UdpLog tag. readFromUdp's Timer task
 * lazily binds a UDP socket on port 6666 and logs each datagram at a level chosen by its first
 * character. readFromTcp polls the line reader that connectServer sets from a background thread.
 * stop closes the UDP socket and cancels the latest timer.
 */
package com.pellera.demo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UdpLog {

    private static String TAG = "UdpLog";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    static volatile UdpLog udpLog;
    Timer timer;

    DatagramSocket mSocketRecv;
    DatagramSocket mSocketSend;


    /**
     * Written by the connectServer thread and read by the readFromTcp timer thread.
     */
    static volatile Socket clientSocket;
    static volatile BufferedReader reader;
    static volatile BufferedWriter writer;

    static volatile FileWriter fileWriter = null;

    private static DateFormat mFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

    public static UdpLog getInstance() {

        if (udpLog == null) {
            synchronized (UdpLog.class) {
                if (udpLog == null) {
                    udpLog = new UdpLog();
                }
            }
        }

        return udpLog;
    }

    static ExecutorService executor = Executors.newFixedThreadPool(1);


    public static void main(String[] args) {
        UdpLog udpLog = new UdpLog();
        udpLog.receiveUdpMessage();
    }

    public void receiveUdpMessage() {
        log("start udplog: ");

        readFromUdp();
    }

    public void readFromTcp() {
        timer = new Timer();
        // Fixed-delay schedule: readLine blocks the Timer's one thread, so each next read starts
        // about 100 ms after the previous one returns.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs do nothing until connectServer has set reader, so polling may start before
                // connecting.
                if (reader != null) {
                    try {
                        String response = reader.readLine();

                        log(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000, 100);
    }

    /**
     * Establish a TCP connection with the server
     */
    public static void connectServer(String SERVER_IP, int SERVER_PORT) {
        // Initialize a client socket and connect to the server
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialize a client socket and connect to the server
                    Log.d(TAG, "Connecting to server...");
                    // If this throws, clientSocket keeps its earlier value, so after a first
                    // failed attempt nothing is closed.
                    clientSocket = new Socket(SERVER_IP, SERVER_PORT);
                    reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                } catch (IOException e) {
                    Log.e(TAG, "Error: " + e.getMessage());
                    // the socket stays open for readFromTcp unless connecting failed
                    try {
                        if (clientSocket != null) {
                            clientSocket.close();
                        }
                    } catch (IOException closeError) {
                        Log.e(TAG, "Error when closing the socket: " + closeError.getMessage());
                    }
                }
            }
        }).start();
    }

    public void readFromUdp() {
        timer = new Timer();
        // receive blocks, so the 1 ms fixed delay makes this a loop: wait for a datagram, log it,
        // repeat.
        timer.schedule(new TimerTask() {
            String msg = "";
            byte[] receiveData = new byte[1024 * 10];

            @Override
            public void run() {
                try {

                    // Bound on the first run and again after stop clears it; reuse-address must be
                    // set before bind to apply.
                    if (mSocketRecv == null) {
                        mSocketRecv = new DatagramSocket(null);
                        mSocketRecv.setReuseAddress(true);
                        mSocketRecv.bind(new InetSocketAddress(6666));

                        mSocketRecv.setBroadcast(true);
                    }

                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                    mSocketRecv.receive(receivePacket);
                    // Decodes only the received length, so bytes left from a longer earlier
                    // datagram are dropped; a datagram "4 ready" is logged at info as its sender
                    // address, " ->" and "4 ready".
                    msg = new String(receiveData, 0, receivePacket.getLength()).trim();
                    // the first character of the message selects the log level
                    log(msg.substring(0, 1), receivePacket.getAddress() + " ->" + msg);

                } catch (Exception e) {
                    // An empty message makes substring(0, 1) throw and lands here, as does a
                    // receive interrupted by stop closing the socket.
                    log("udp read error: " + Log.getStackTraceString(e));
                }
            }
        }, 0, 1);
    }

    public void stop() {
        Log.d(TAG, "stop: ");

        if (mSocketRecv != null) {
            mSocketRecv.close();
            mSocketRecv = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void log(String msg){
        log("2", msg);
    }

    /**
     * "2" and "3" both log at debug; any other code, such as a letter starting a UDP message,
     * drops the message.
     */
    private static void log(String type, String msg) {
        switch (type) {
            case "2":
                Log.d(TAG, msg);
                break;
            case "3":
                Log.d(TAG, msg);
                break;
            case "4":
                Log.i(TAG, msg);
                break;
            case "5":
                Log.w(TAG, msg);
                break;
            case "6":
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
    }
}
