/*
 * Recognises an NDEF record with a single-byte type equal to PAYLOAD_TYPE and hands its contents
 * to a QrCodeController, whose parsed results the getters pass through. The getters return null or
 * 0 until a parse succeeds.
 */
package com.epson.easyselect;

import java.util.Arrays;

public class NdefText {
    private static final byte PAYLOAD_TYPE = 84;
    private QrCodeController mQrCodeController = null;

    public String getDeviceName() {
        if (this.mQrCodeController != null) {
            return this.mQrCodeController.getDeviceName();
        }
        return null;
    }

    public int getDeviceType() {
        if (this.mQrCodeController != null) {
            return this.mQrCodeController.getDeviceType();
        }
        return 0;
    }

    public String getMacAddress() {
        if (this.mQrCodeController != null) {
            return this.mQrCodeController.getMacAddress();
        }
        return null;
    }

    public boolean parse(byte[] id, byte[] type, byte[] payload, int timeout) {
        boolean ret = false;
        this.mQrCodeController = null;
        if (id == null) {
            return false;
        }
        if (type == null) {
            return false;
        }
        if (payload == null) {
            return false;
        }
        if (1 != type.length) {
            return false;
        }
        if (PAYLOAD_TYPE != type[0]) {
            return false;
        }
        // The first three payload bytes are skipped. A payload shorter than three bytes makes
        // copyOfRange throw, which NdefController catches.
        byte[] txtQrPayload = Arrays.copyOfRange(payload, 3, payload.length);
        this.mQrCodeController = new QrCodeController();
        // The timeout reaches the MAC lookup for EW: records. On failure the controller is dropped
        // so the getters fall back to null or 0.
        ret = this.mQrCodeController.parse(txtQrPayload, timeout);
        if (!ret) {
            this.mQrCodeController = null;
        }
        return ret;
    }
}
