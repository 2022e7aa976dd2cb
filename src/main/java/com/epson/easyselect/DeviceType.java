/*
 * Integer codes for a printer connection type, used by the NFC and QR parsers.
 */
package com.epson.easyselect;

public class DeviceType {
    public static final int BLUETOOTH = 1;
    public static final int UNKNOWN = -1;
    public static final int USB = 2;
    public static final int WIFI = 0;
}
