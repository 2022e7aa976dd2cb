package com.epson.epos2.discovery;

/**
 * What a search looks for: the port type (Discovery.PORTTYPE_*), the address a TCP search
 * broadcasts to, and the device model, type and Epson filter its finds are reported with.
 */
public class FilterOption {
    private int portType;
    private String broadcast;
    private int deviceModel;
    private int deviceType;
    private int epsonFilter;

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    int getPortType() {
        return portType;
    }

    String getBroadcast() {
        return broadcast;
    }

    int getDeviceType() {
        return deviceType;
    }
}
