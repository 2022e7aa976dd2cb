/*
 * Reads and writes newline-terminated record text used for printer pairing: WF: or BT: with a MAC
 * address, EW: with a hostname whose MAC is looked up through a native library, and DN: with a
 * device name. parse walks the records into mDeviceType, mMacAddress and mDeviceName, which the
 * getters expose until the next parse resets them. createQR validates its arguments and writes a
 * MAC record followed by a name record. setParseQR and the timeout given to parse(byte[], int)
 * must be set before parsing, since they change which records are accepted and whether the lookup
 * runs.
 */
package com.epson.easyselect;

public class QrCodeController {
    private static final int DEVICE_TYPE_UNKNOWN = -1;
    private static final String MAC_ADR_FORMAT_TYPE_1 = "xx:xx:xx:xx:xx:xx";
    private static final String MAC_ADR_FORMAT_TYPE_2 = "xx-xx-xx-xx-xx-xx";
    private static final String MAC_ADR_FORMAT_TYPE_3 = "xxxxxxxxxxxx";
    private static final String MAC_ADR_RE_TYPE_1 = "^[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]:[0-9a-fA-F][0-9a-fA-F]$";
    private static final String MAC_ADR_RE_TYPE_2 = "^[0-9a-fA-F][0-9a-fA-F]-[0-9a-fA-F][0-9a-fA-F]-[0-9a-fA-F][0-9a-fA-F]-[0-9a-fA-F][0-9a-fA-F]-[0-9a-fA-F][0-9a-fA-F]-[0-9a-fA-F][0-9a-fA-F]$";
    private static final String MAC_ADR_RE_TYPE_3 = "^[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]$";
    private static final String MAC_ADR_SEPARETER_TYPE_1 = ":";
    private static final String MAC_ADR_SEPARETER_TYPE_2 = "-";
    private static final String MAC_ADR_SEPARETER_TYPE_3 = "";
    /**
     * Every record, including the last, must end with this; text after the final newline is never
     * read.
     */
    private static final String RECORD_SEPARETER = "\n";
    private static final String TAG_DEVICE_NAME = "DN:";
    private static final String TAG_DEVICE_WIFI_ETHER = "EW:";
    private static final String TAG_TYPE_BLUETOOTH = "BT:";
    private static final String TAG_TYPE_WIFI = "WF:";
    private int mDeviceType = -1;
    private String mMacAddress = null;
    private String mDeviceName = null;
    /**
     * A negative value disables the native lookup for EW: records; only parse(byte[], int) sets
     * it.
     */
    private int mTimeOut = -1;
    /**
     * When true, parse also requires a MAC address and a device name, not just a type.
     */
    private boolean mParseQR = false;

    private static native boolean enpcGetMacAddress(int timeout, byte[] macAddress, String hostname);

    static {
        // Runs once when the class is initialised; if the library cannot be loaded, the class
        // fails to initialise.
        System.loadLibrary("eposeasyselect");
    }

    /**
     * Builds "WF:" or "BT:", then the MAC with ':' and '-' removed, then a newline, so BLUETOOTH
     * with "00:11:22:33:44:55" gives "BT:001122334455" plus a newline. Other types or a null MAC
     * give null.
     */
    private String createMacAddressText(int type, String mac) {
        StringBuilder record = new StringBuilder();
        if (mac == null) {
            return null;
        }
        if (type == 0) {
            record.append(TAG_TYPE_WIFI);
        } else if (1 == type) {
            record.append(TAG_TYPE_BLUETOOTH);
        } else {
            return null;
        }
        record.append(mac.replaceAll(":", "").replaceAll("-", ""));
        record.append(RECORD_SEPARETER);
        return record.toString();
    }

    private String createDeviceNameText(String deviceName) {
        StringBuilder record = new StringBuilder();
        if (deviceName == null) {
            return null;
        }
        record.append(TAG_DEVICE_NAME);
        record.append(deviceName);
        record.append(RECORD_SEPARETER);
        return record.toString();
    }

    /**
     * Accepts only the three formats above: 17 characters with ':' or '-' between hex pairs, or 12
     * bare hex digits, in either letter case.
     */
    private boolean checkMacAddressFormat(String mac) {
        if (17 != mac.length() && 17 != mac.length() && 12 != mac.length()) {
            return false;
        }
        if (mac.matches(MAC_ADR_RE_TYPE_1)) {
            return true;
        }
        if (mac.matches(MAC_ADR_RE_TYPE_2)) {
            return true;
        }
        if (mac.matches(MAC_ADR_RE_TYPE_3)) {
            return true;
        }
        return false;
    }

    /**
     * On success, turns the six returned bytes into 12 uppercase hex digits with no separators,
     * such as "0011AABB2233"; otherwise returns null.
     */
    private String getEnpcMacAddress(String hostname) {
        String macAddress = null;
        byte[] buf = new byte[6];
        if (enpcGetMacAddress(this.mTimeOut, buf, hostname)) {
            StringBuffer hwaddress = new StringBuffer();
            for (int i = 0; i < 6; i++) {
                hwaddress.append(String.format("%02X", Byte.valueOf(buf[i])));
            }
            macAddress = hwaddress.toString();
        }
        return macAddress;
    }

    /**
     * Accepts only 12 bare hex digits and stores them with a ':' after every pair, keeping their
     * case, so "0011aabb2233" becomes "00:11:aa:bb:22:33". Anything else returns false and leaves
     * mMacAddress unchanged.
     */
    private boolean setMacAddress(String macAddress) {
        int shift = 0;
        if (12 != macAddress.length()) {
            return false;
        }
        if (macAddress.matches(MAC_ADR_RE_TYPE_3)) {
            StringBuilder buf = new StringBuilder(macAddress);
            buf.delete(buf.length() - 1, buf.length() - 1);
            if (12 != macAddress.length()) {
                return false;
            }
            // Insert a ':' after every pair of hex digits.
            while (true) {
                // Each insert lengthens the buffer by one, so positions go 2, 5, 8, 11, 14 and
                // stop at 17, the final length.
                int position = 2 + shift;
                if (position < buf.length()) {
                    shift = position + 1;
                    buf.insert(position, ":");
                } else {
                    this.mMacAddress = new String(buf.toString());
                    return true;
                }
            }
        }
        return false;
    }

    private void setDeviceName(String deviceName) {
        this.mDeviceName = new String(deviceName);
    }

    /**
     * Records are taken in order, and a later record of the same kind overwrites an earlier one;
     * unknown records are skipped. mTimeOut is not reset here, so it keeps the value from the last
     * parse(byte[], int) call, or -1.
     */
    public boolean parse(String text) {
        boolean ret = false;
        this.mDeviceType = -1;
        this.mMacAddress = null;
        this.mDeviceName = null;
        if (text == null) {
            return false;
        }
        int offset = 0;
        int separeterPosition = text.indexOf("\n");
        while (-1 != separeterPosition) {
            String record = new String(text.substring(offset, separeterPosition));
            if (record.startsWith(TAG_TYPE_WIFI)) {
                this.mDeviceType = 0;
                if (!setMacAddress(record.substring(TAG_TYPE_WIFI.length()))) {
                    // Stops reading further records; the type already set still counts in the
                    // check after the loop.
                    break;
                }
            } else if (record.startsWith(TAG_TYPE_BLUETOOTH)) {
                this.mDeviceType = 1;
                if (!setMacAddress(record.substring(TAG_TYPE_BLUETOOTH.length()))) {
                    break;
                }
            } else if (record.startsWith(TAG_DEVICE_WIFI_ETHER)) {
                this.mDeviceType = 0;
                if (this.mTimeOut >= 0) {
                    String mac = getEnpcMacAddress(record.substring(TAG_DEVICE_WIFI_ETHER.length()));
                    if (mac != null) {
                        if (!setMacAddress(mac)) {
                            break;
                        }
                    } else {
                        // An empty, non-null MAC still counts as present for the QR-mode check.
                        this.mMacAddress = "";
                    }
                } else {
                    this.mMacAddress = "";
                }
            } else if (record.startsWith(TAG_DEVICE_NAME)) {
                setDeviceName(record.substring(TAG_DEVICE_NAME.length()));
            }
            offset = separeterPosition + 1;
            separeterPosition = text.indexOf("\n", offset);
        }
        // Without QR mode, any recognised WF:, BT: or EW: record is enough. In QR mode, a
        // WF:001122aabbcc record followed by a DN:P1 record passes, but the WF: record alone
        // fails.
        if ((!this.mParseQR && -1 != this.mDeviceType) || (this.mParseQR && -1 != this.mDeviceType && this.mMacAddress != null && this.mDeviceName != null)) {
            ret = true;
        }
        // A failed parse leaves nothing half-set for the getters.
        if (!ret) {
            this.mDeviceType = -1;
            this.mMacAddress = null;
            this.mDeviceName = null;
        }
        return ret;
    }

    /**
     * Stores the timeout for EW: lookups and decodes the payload as UTF-8 before parsing the text.
     */
    public boolean parse(byte[] payload, int timeout) {
        this.mDeviceType = -1;
        this.mMacAddress = null;
        this.mDeviceName = null;
        this.mTimeOut = timeout;
        if (payload == null) {
            return false;
        }
        try {
            return parse(new String(payload, 0, payload.length, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null unless the name and MAC are non-empty, the type is WIFI or BLUETOOTH and the
     * MAC matches an accepted format. WIFI with "00-11-22-33-44-55" and "P1" gives a
     * WF:001122334455 record then a DN:P1 record, each ending in a newline.
     */
    public String createQR(String deviceName, int deviceType, String macAddress) {
        if (deviceName == null || macAddress == null || deviceName.equals("") || macAddress.equals("")) {
            return null;
        }
        if (DeviceType.WIFI != deviceType && DeviceType.BLUETOOTH != deviceType) {
            return null;
        }
        if (!checkMacAddressFormat(macAddress)) {
            return null;
        }
        StringBuilder qr = new StringBuilder();
        qr.append("");
        String record = createMacAddressText(deviceType, macAddress);
        if (record == null) {
            return null;
        }
        qr.append(record);
        String deviceNameText = createDeviceNameText(deviceName);
        if (deviceNameText == null) {
            return null;
        }
        qr.append(deviceNameText);
        return qr.toString();
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    /**
     * Affects only parses made after this call.
     */
    public void setParseQR(boolean parseQR) {
        this.mParseQR = parseQR;
    }
}
