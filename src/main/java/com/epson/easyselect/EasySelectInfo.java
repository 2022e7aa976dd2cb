package com.epson.easyselect;

/**
 * A printer read from an NFC tag or a QR code: its device type (DeviceType), name and MAC address.
 */
public class EasySelectInfo {
    public int deviceType;
    public String printerName;
    public String macAddress;
}
