/*
 * Shared constants for the USB connection code: an intent action string, integer codes for modes,
 * events and errors, and two static lists of accepted USB devices and hosts. The lists are filled
 * once by static initialisers when the class loads and are only read afterwards.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.ArrayList;

public class PowaUsbConstants {
    public static final String ACTION_USB_PERMISSION = "com.calbelia.powapos.android.usb.ACTION_USB_PERMISSION";

    public static final int USB_FEATURE_NOT_AVAILABLE = -1;
    public static final int ERROR_SENDING_COMMAND = 1;
    public static final int  MCU_DATA_AVAILABLE = 2;
    public static final int CLOSING_SENDER_THREAD = 0;
    public static final int CLOSING_READER_THREAD= 4;
    public static final int ERROR_READING_THREAD = 5;
    /**
     * HOST_MODE, DEVICE_MODE and DEVICE_NOT_FOUND are the mode values that
     * PowaUsbSocket.onModeDetected switches on.
     */
    public static final int  HOST_MODE = 6;
    public static final int  DEVICE_MODE = 7;
    public static final int DEVICE_NOT_FOUND = 8;

    /**
     * One entry of deviceSupported: a vendor id with an array of product ids under it, plus class,
     * subclass and protocol numbers.
     */
    public static class UsbDeviceInfo{
        public int Vid;
        public int[] Pids;
        public int Class;
        public int Subclass;
        public int Protocol;

        public UsbDeviceInfo(int vid, int[] pids, int class_, int subclass, int protocol){
            Vid = vid;
            Pids = pids;
            Class = class_;
            Subclass = subclass;
            Protocol = protocol;
        }
    }

    /**
     * Raw list holding UsbDeviceInfo objects, so readers must cast each entry; every entry here
     * has zero class, subclass and protocol.
     */
    public static final ArrayList deviceSupported = new ArrayList();
    static{
        deviceSupported.add(new UsbDeviceInfo(0x04D8, new int[]{0x0204},0,0,0));
        deviceSupported.add(new UsbDeviceInfo(0x2AC0, new int[]{0x5425},0,0,0));
        deviceSupported.add(new UsbDeviceInfo(0x0483, new int[]{0x5731},0,0,0));
    }

    public static class UsbHostInfo{
        public String Manufacturer;
        public String Model;

        public UsbHostInfo(String manufacturer, String model){
            Manufacturer=manufacturer;
            Model=model;
        }
    }

    /**
     * Raw list of UsbHostInfo entries, each a manufacturer and model string pair.
     */
    public static final ArrayList hostSupported = new ArrayList();
    static{
        hostSupported.add(new UsbHostInfo("Powa","mcu"));
    }
}
