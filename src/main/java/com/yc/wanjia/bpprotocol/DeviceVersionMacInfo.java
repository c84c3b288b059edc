/*
 * Plain holder for a data length, an instruction flag, a version number and a MAC string. The
 * numbers start at 0 and the MAC starts as an all-zero address. Values are set through the
 * four-argument constructor or the setters, which store them unchanged, and same-package code can
 * also reach the fields directly.
 */
package com.yc.wanjia.bpprotocol;

public class DeviceVersionMacInfo {
    int dataLength = 0;
    int instructionFlag = 0;
    int deviceVersion = 0;
    /**
     * Until set, the MAC reads as all zeros. The constructor and setter store any string as given,
     * including null.
     */
    String deviceMac = "00:00:00:00:00:00";

    public DeviceVersionMacInfo() {
    }

    public DeviceVersionMacInfo(int dataLength, int instructionFlag, int deviceVersion, String deviceMac) {
        this.dataLength = dataLength;
        this.instructionFlag = instructionFlag;
        this.deviceVersion = deviceVersion;
        this.deviceMac = deviceMac;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getInstructionFlag() {
        return instructionFlag;
    }

    public void setInstructionFlag(int instructionFlag) {
        this.instructionFlag = instructionFlag;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
