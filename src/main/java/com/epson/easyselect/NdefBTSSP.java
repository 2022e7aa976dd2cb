/*
 * Parses an NFC record carrying Bluetooth out-of-band pairing data into a device address and a
 * list of EIR blocks. parse checks the record id, MIME type and minimum size, reads the two-byte
 * length, then the six address bytes at offset 2, then EIR blocks from offset 8 to the end. The
 * address is kept per instance, but the EIR list is static. That list is shared by every instance
 * and cleared at the start of each parse, so getDeviceName and getEIRData read whatever the last
 * parse left there.
 */
package com.epson.easyselect;

import java.util.ArrayList;
import java.util.Arrays;

public class NdefBTSSP {
    private static final int BLUETOOTH_DEVICE_ADDRESS_SIZE = 6;
    private static final int EIR_LENGTH_SIZE = 1;
    private static final int EIR_TYPE_SIZE = 1;
    private static final int MINIMUM_BLUETOOTH_OOB_DATA_SIZE = 8;
    private static final int OOB_DATA_LENGTH_SIZE = 2;
    private static final byte PAYLOAD_ID = 48;
    private static ArrayList mEIRList = new ArrayList();
    private int mOobDataLength = 0;
    private String mBluetoothDeviceAddress = new String();

    /**
     * One EIR block: its length byte, which counts the type byte plus the data, its type code, and
     * its data. The constants are type codes that getEIRData can look up.
     */
    public class EIR {
        public static final int EIR_TYPE_COD = 13;
        public static final int EIR_TYPE_COMPLETE_128BIT_UUID_LIST = 7;
        public static final int EIR_TYPE_COMPLETE_16BIT_UUID_LIST = 3;
        public static final int EIR_TYPE_COMPLETE_32BIT_UUID_LIST = 5;
        public static final int EIR_TYPE_COMPLETE_LOCAL_NAME = 9;
        public static final int EIR_TYPE_MORE_128BIT_UUID_LIST = 6;
        public static final int EIR_TYPE_MORE_16BIT_UUID_LIST = 2;
        public static final int EIR_TYPE_MORE_32BIT_UUID_LIST = 4;
        public static final int EIR_TYPE_SHORT_LOCAL_NAME = 8;
        public static final int EIR_TYPE_SIMPLE_PAIRING_HASH = 14;
        public static final int EIR_TYPE_SIMPLE_PAIRING_RANDOMIZER = 15;
        public int lenght = 0;
        public byte type = 0;
        public byte[] data = null;

        EIR() {
        }
    }

    /**
     * Appends the six bytes from payloadOffset to mBluetoothDeviceAddress as colon-separated
     * uppercase hex, last byte first, so 01 02 03 04 05 06 gives "06:05:04:03:02:01". Returns the
     * bytes consumed, or 0 if fewer than six remain; the caller must reset the field first.
     */
    private int getBluetoothDeviceAddress(byte[] payload, int payloadOffset) {
        if (payload == null) {
            return 0;
        }
        if (BLUETOOTH_DEVICE_ADDRESS_SIZE > payload.length - payloadOffset) {
            return 0;
        }
        // The address bytes are stored in reverse order.
        int offset = (payloadOffset + 6) - 1;
        for (int i = 0; i < 6; i++) {
            this.mBluetoothDeviceAddress = this.mBluetoothDeviceAddress + String.format("%02X", Byte.valueOf(payload[offset - i]));
            if (5 != i) {
                this.mBluetoothDeviceAddress = this.mBluetoothDeviceAddress + ":";
            }
        }
        return BLUETOOTH_DEVICE_ADDRESS_SIZE;
    }

    private int getEIR(byte[] payload, int payloadOffset, EIR[] eir) {
        if (payload == null) {
            return 0;
        }
        if (eir == null) {
            return 0;
        }
        if (payload.length <= payloadOffset) {
            return 0;
        }
        int i = payloadOffset + 1;
        // The length byte is read unsigned; it counts the type byte and data but not itself.
        eir[0].lenght = payload[payloadOffset] & 255;
        if (eir[0].lenght == 0) {
            return 0;
        }
        // Rejects a block whose type and data would run past the payload end.
        if (payload.length < eir[0].lenght + i) {
            return 0;
        }
        eir[0].type = payload[i];
        int i2 = i + 1;
        eir[0].data = new byte[eir[0].lenght - 1];
        eir[0].data = Arrays.copyOfRange(payload, i2, eir[0].data.length + i2);
        // Example: bytes 05 09 41 42 43 44 give length 5, type 9, data 41 42 43 44, and a return
        // of 6, the length byte included.
        return eir[0].lenght + 1;
    }

    /**
     * Reads EIR blocks back to back until the offset reaches the payload end, adding each to
     * mEIRList, and returns the total bytes read. A zero-length or truncated block returns 0 at
     * once, leaving the earlier blocks in the list.
     */
    private int getOobOptionData(byte[] payload, int payloadOffset) {
        int oobOptionDataSize = 0;
        int startOffset = 0;
        if (payload == null) {
            return 0;
        }
        while (true) {
            int currentOffset = payloadOffset;
            if (currentOffset >= payload.length) {
                return oobOptionDataSize;
            }
            EIR[] eir = {new EIR()};
            startOffset = getEIR(payload, currentOffset, eir);
            if (startOffset == 0) {
                return 0;
            }
            oobOptionDataSize += startOffset;
            payloadOffset = currentOffset + startOffset;
            mEIRList.add(eir[0]);
        }
    }

    public String getDeviceAddress() {
        return this.mBluetoothDeviceAddress;
    }

    public String getDeviceName() {
        String name = null;
        // A missing or undecodable name gives "".
        byte[] value = getEIRData(EIR.EIR_TYPE_COMPLETE_LOCAL_NAME);
        if (value == null) {
            return "";
        }
        try {
            name = new String(value, 0, value.length, "UTF-8");
        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    /**
     * Returns the data of the first block with this type, or null if none was read.
     */
    public byte[] getEIRData(int type) {
        for (int index = 0; index < mEIRList.size(); index++) {
            EIR eir = (EIR) mEIRList.get(index);
            if (eir.type == type) {
                return eir.data;
            }
        }
        return null;
    }

    /**
     * Accepts only a non-null id of one byte equal to PAYLOAD_ID, a type naming the Bluetooth OOB
     * MIME type in any letter case, and a payload of at least 8 bytes. Any failed check or
     * exception gives false.
     */
    public boolean parse(byte[] id, byte[] type, byte[] payload) {
        this.mBluetoothDeviceAddress = "";
        this.mEIRList.clear();
        if (id != null) {
            if (type == null) {
                return false;
            }
            if (payload == null) {
                return false;
            }
            if (1 != id.length) {
                return false;
            }
            if (PAYLOAD_ID != id[0]) {
                return false;
            }
            try {
                if (new String(type, 0, type.length, "UTF-8").compareToIgnoreCase("application/vnd.bluetooth.ep.oob") != 0) {
                    return false;
                }
                if (MINIMUM_BLUETOOTH_OOB_DATA_SIZE > payload.length) {
                    return false;
                }
                // Little-endian, so bytes 20 00 give 32; it is only checked to be positive.
                this.mOobDataLength = ((payload[1] & 255) << 8) + (payload[0] & 255);
                if (this.mOobDataLength <= 0) {
                    return false;
                }
                int length = getBluetoothDeviceAddress(payload, 2);
                if (length < 0) {
                    return false;
                }
                return getOobOptionData(payload, 2 + length) >= 0;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
