/*
 * Plain holder for four integers: data length, instruction flag, device status and battery. Each
 * field starts at 0 and is set through the four-argument constructor or the setters, which store
 * values as given with no range check or conversion. The fields have package access, so classes in
 * the same package can also read and write them directly.
 */
package com.yc.wanjia.bpprotocol;

public class DeviceStatusBatteryInfo {
    int dataLength = 0;
    int instructionFlag = 0;
    int deviceStatus = 0;
    int deviceBattery = 0;

    public DeviceStatusBatteryInfo() {
    }

    public DeviceStatusBatteryInfo(int dataLength, int instructionFlag, int deviceStatus, int deviceBattery) {
        this.dataLength = dataLength;
        this.instructionFlag = instructionFlag;
        this.deviceStatus = deviceStatus;
        this.deviceBattery = deviceBattery;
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

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(int deviceBattery) {
        this.deviceBattery = deviceBattery;
    }
}
