/*
 * Reads the cached NDEF message of an NFC tag and turns each record it understands into an
 * EasySelectInfo. Each record is tried first as Bluetooth out-of-band data and then as a text
 * record holding QR text; records matching neither are skipped. A null tag, a tag without NDEF, no
 * cached message or any exception gives null rather than an empty list.
 */
package com.epson.easyselect;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.util.ArrayList;

public class NdefController {
    private EasySelectInfo parseBTSSP(byte[] id, byte[] type, byte[] payload) {
        NdefBTSSP ndef = new NdefBTSSP();
        if (!ndef.parse(id, type, payload)) {
            return null;
        }
        EasySelectInfo easySelectInfo = new EasySelectInfo();
        // 1 is DeviceType.BLUETOOTH.
        easySelectInfo.deviceType = 1;
        easySelectInfo.printerName = ndef.getDeviceName();
        easySelectInfo.macAddress = ndef.getDeviceAddress();
        return easySelectInfo;
    }

    private EasySelectInfo parseTEXT(byte[] id, byte[] type, byte[] payload, int timeout) {
        NdefText ndef = new NdefText();
        if (!ndef.parse(id, type, payload, timeout)) {
            return null;
        }
        EasySelectInfo easySelectInfo = new EasySelectInfo();
        // 0 is DeviceType.WIFI.
        easySelectInfo.deviceType = 0;
        easySelectInfo.printerName = ndef.getDeviceName();
        easySelectInfo.macAddress = ndef.getMacAddress();
        return easySelectInfo;
    }

    public ArrayList parse(Tag tag, int timeout) {
        ArrayList infoList = new ArrayList();
        if (tag == null) {
            return null;
        }
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            return null;
        }
        try {
            // Uses the message cached when the tag was discovered, so no tag I/O happens here; it
            // is null if the tag held none.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage == null) {
                return null;
            }
            for (NdefRecord record : ndefMessage.getRecords()) {
                byte[] id = record.getId();
                byte[] type = record.getType();
                byte[] payload = record.getPayload();
                EasySelectInfo info = parseBTSSP(id, type, payload);
                if (info == null) {
                    info = parseTEXT(id, type, payload, timeout);
                }
                if (info != null) {
                    infoList.add(info);
                }
            }
            return infoList;
        } catch (Exception e) {
            return null;
        }
    }
}
