/*
 * Serializable record of one Bluetooth device found by a scan: its MAC, name, signal strength
 * values and a connection flag. Two beans count as the same device when their MAC addresses match,
 * so sets, maps and contains checks treat repeat sightings of one MAC as one device.
 */
package com.caltefen.www.search.mode.dao;

import java.io.Serializable;
import java.util.Objects;

public class SearchBlueToothBean implements Serializable {

    /**
     * Boxed and set to 0, separate from the primitive blueToothRssi, which also defaults to 0.
     */
    Integer rssi = 0;

    int onConnection;

    int blueToothRssi;

    String blueToothMac;

    String blueToothName;

    /**
     * Kept apart from blueToothName; each has its own getter and setter.
     */
    String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getOnConnection() {
        return onConnection;
    }

    public void setOnConnection(int onConnection) {
        this.onConnection = onConnection;
    }

    public String getBlueToothMac() {
        return blueToothMac;
    }

    public void setBlueToothMac(String blueToothMac) {
        this.blueToothMac = blueToothMac;
    }

    public int getBlueToothRssi() {
        return blueToothRssi;
    }

    public void setBlueToothRssi(int blueToothRssi) {
        this.blueToothRssi = blueToothRssi;
    }

    public String getBlueToothName() {
        return blueToothName;
    }

    public void setBlueToothName(String blueToothName) {
        this.blueToothName = blueToothName;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchBlueToothBean that = (SearchBlueToothBean) o;
        // Only the MAC matters: same MAC with a different name or RSSI is equal, and two null MACs
        // are equal.
        return Objects.equals(blueToothMac, that.blueToothMac);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal beans always hash alike.
        return Objects.hash(blueToothMac);
    }
}
