/*
 * Immutable record of one scan result (name, address, signal strength and a custom flag), ordered
 * by signal.
 */
package com.yc.wanjia.ble;

/** A cuff found by the scan; the strongest signal sorts first. */
public class BleDevices implements Comparable<BleDevices> {
    private final String name;
    private final String address;
    private final int rssi;
    private final boolean custom;

    public BleDevices(String name, String address, int rssi, boolean custom) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isCustom() {
        return custom;
    }

    @Override
    public int compareTo(BleDevices other) {
        // The arguments are reversed so a higher RSSI sorts first: -40 against -70 gives a
        // negative result, which puts -40 ahead.
        return Integer.compare(other.rssi, rssi);
    }
}
