/*
 * Immutable value for one found device. The package-private constructor means only discovery code
 * creates it, every field is final, and each getter returns its field.
 */
package com.epson.epos2.discovery;

/**
 * A device a search found; its target ("TCP:…", "BT:…", "USB:…") is what the printer connects to.
 */
public class DeviceInfo {
    private final int deviceType;
    private final String target;
    private final String deviceName;
    private final String macAddress;
    private final String bdAddress;

    /**
     * Discovery passes "" where a port type has no value: every macAddress, and bdAddress for USB
     * and TCP finds.
     */
    DeviceInfo(int deviceType, String target, String deviceName, String macAddress, String bdAddress) {
        this.deviceType = deviceType;
        this.target = target;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.bdAddress = bdAddress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getTarget() {
        return target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getBdAddress() {
        return bdAddress;
    }
}
