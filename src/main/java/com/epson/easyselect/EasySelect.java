/*
 * Builds pairing QR text and reads printer details from NFC tags or scanned QR text. Each call
 * makes a fresh controller, so no state is kept between calls.
 */
package com.epson.easyselect;

import android.nfc.Tag;

import java.util.ArrayList;

public class EasySelect {
    public static final int PARSE_NFC_TIMEOUT_DEFAULT = 500;
    private static final int PARSE_NFC_TIMEOUT_MAX = 60000;
    private static final int PARSE_NFC_TIMEOUT_MIN = 0;

    public String createQR(String printerName, int deviceType, String macAddress){
        QrCodeController qrCodeController = new QrCodeController();
        return qrCodeController.createQR(printerName, deviceType, macAddress);
    }

    public EasySelectInfo parseNFC(Tag tag) {
        NdefController ndef = new NdefController();
        // A timeout of -1 makes text records skip the network MAC lookup. A null or empty result
        // list throws inside the try and becomes null.
        ArrayList infoList = ndef.parse(tag, -1);
        try {
            return (EasySelectInfo) infoList.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList parseNFC(Tag tag, int timeout) {
        NdefController ndef = new NdefController();
        // Timeouts outside 0..60000 fall back to 500, so both 70000 and -1 become 500.
        if (PARSE_NFC_TIMEOUT_MAX < timeout || timeout < PARSE_NFC_TIMEOUT_MIN) {
            timeout = PARSE_NFC_TIMEOUT_DEFAULT;
        }
        return ndef.parse(tag, timeout);
    }

    public EasySelectInfo parseQR(String text) {
        EasySelectInfo qrInfo = null;
        QrCodeController qr = new QrCodeController();
        // QR mode makes the parse succeed only when the type, MAC address and device name were all
        // found; otherwise null is returned.
        qr.setParseQR(true);
        if (qr.parse(text)) {
            qrInfo = new EasySelectInfo();
            qrInfo.deviceType = qr.getDeviceType();
            qrInfo.printerName = qr.getDeviceName();
            qrInfo.macAddress = qr.getMacAddress();
        }
        return qrInfo;
    }
}
