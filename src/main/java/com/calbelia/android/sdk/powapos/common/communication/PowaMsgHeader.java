/*
 * Holds one 5-byte header and reads and writes its fields in place: a little-endian 16-bit length,
 * a device type byte, a message type byte and a sequence byte. copyHeaderTo stamps it onto the
 * front of an outgoing chunk. Static maps keep one inward and one outward counter per device type,
 * keyed by the type's byte value. They are created lazily with every entry set to 0 and are shared
 * by all messages. Counters stay within 0..255, so incrementing 255 gives 0 and decrementing 0
 * gives 255.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import java.util.HashMap;
import java.util.Map;

/**
  uint16_t payload;
  uint8_t deviceType;
  uint8_t messageType;
  uint8_t sequence;
 */
public class PowaMsgHeader {
    public static final int HEADER_LENGTH = 5;
    /**
     * Counters are kept below this value so that they fit the one-byte sequence field.
     */
    public static final int SEQUENCE_MAX = 256;
    public enum DeviceType {
        MCU ((byte) 0x00),
        PRINTER ((byte) 0x01),
        CASH_DRAWER ((byte) 0x02),
        ROTATION_SENSOR ((byte) 0x03),
        USBCOM_INTERNAL ((byte) 0x04),
        USBCOM_1 ((byte) 0x06),
        USBCOM_2 ((byte) 0x05),

        FTDI_INTERNAL ((byte) 0x07),
        FTDI_1 ((byte) 0x09),
        FTDI_2 ((byte) 0x08),
        HID_INTERNAL ((byte) 0x0A),
        HID_1 ((byte) 0x0B),
        HID_2 ((byte) 0x0C),
        SCANNER_MCU ((byte) 0x30),
        SCANNER_SSI ((byte) 0x31),
        SCANNER_BARCODE ((byte) 0x32);

        private byte value;
        DeviceType(byte value) {
            this.value = value;
        }

        /**
         * Searches every type in turn; an unknown byte gives null, so getDeviceType returns null
         * for a header carrying an unlisted value.
         */
        public static DeviceType getValueOf(byte value) {
            for (DeviceType device : DeviceType.values()) {
                if (Byte.compare(device.getValue(), value) == 0) return device;
            }
            return null;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum MessageType {
        DATA ((byte) 0x00),
        ACKNOWLEDGEMENT ((byte) 0x01),
        EVENT ((byte) 0x02);

        private byte value;
        MessageType(byte value) {
            this.value = value;
        }

        public static MessageType getValueOf(byte value) {
            for (MessageType type : MessageType.values()) {
                if (type.getValue() == value) return type;
            }
            return null;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Keyed by DeviceType.getValue() bytes, not by the enum itself.
     */
    public static volatile Map sequencesInward;
    public static volatile Map sequencesOutward;
    public byte header[] = new byte[HEADER_LENGTH];

    /**
     * The cast unboxes the stored Integer; every device type has an entry, since creating the map
     * fills all of them.
     */
    public static int getSequenceInward(DeviceType deviceType)
    {
        return (int)getSequencesInward().get(deviceType.getValue());
    }

    public static void decSequenceIn(DeviceType deviceType)
    {
        // 0 - 1 = -1 wraps to 255.
        int seq = getSequenceInward(deviceType) - 1;
        if(seq < 0) seq = SEQUENCE_MAX - 1;
        setSequenceInward(deviceType, seq);
    }

    public static void decSequenceOut(DeviceType deviceType)
    {
        int seq = getSequenceOutward(deviceType) - 1;
        if(seq < 0) seq = SEQUENCE_MAX - 1;
        setSequenceOutward(deviceType, seq);
    }

    public static void incSequenceIn(DeviceType deviceType)
    {
        // (255 + 1) % 256 = 0.
        setSequenceInward(deviceType, (getSequenceInward(deviceType) + 1) % SEQUENCE_MAX);
    }

    public static void incSequenceOut(DeviceType deviceType)
    {
        setSequenceOutward(deviceType, (getSequenceOutward(deviceType) + 1) % SEQUENCE_MAX);
    }

    /**
     * Puts 0 for every device type in both maps, creating the maps first if needed.
     */
    public static void resetAllSequences()
    {
        fillSequences(getSequencesInward(), 0);
        fillSequences(getSequencesOutward(), 0);
    }

    private static void fillSequences(Map seqs, int seq)
    {
        for (PowaMsgHeader.DeviceType deviceType : PowaMsgHeader.DeviceType.values()) {
            seqs.put(deviceType.getValue(), seq);
        }
    }

    public static int getSequenceOutward(DeviceType deviceType)
    {
        return (int)getSequencesOutward().get(deviceType.getValue());
    }

    public static Map getSequencesInward()
    {
        if(sequencesInward == null)
        {
            sequencesInward = new HashMap<Byte, Integer>();
            fillSequences(sequencesInward, 0);
        }
        return sequencesInward;
    }

    public static Map getSequencesOutward()
    {
        if(sequencesOutward == null)
        {
            sequencesOutward = new HashMap<Byte, Integer>();
            fillSequences(sequencesOutward, 0);
        }
        return sequencesOutward;
    }

    public static void setSequenceInward(DeviceType deviceType, int sequence)
    {
        getSequencesInward().put(deviceType.getValue(), sequence);
    }

    public static void setSequenceOutward(DeviceType deviceType, int sequence)
    {
        getSequencesOutward().put(deviceType.getValue(), sequence);
    }

    public PowaMsgHeader() {}

    /**
     * A buffer shorter than 5 bytes leaves the header all zeros instead of failing.
     */
    public PowaMsgHeader(byte[] buf) {
        this();
        if (buf.length >= HEADER_LENGTH) {
            for (int i = 0; i < HEADER_LENGTH; i++) {
                header[i] = buf[i];
            }
        }
    }

    /**
     * Overwrites the first 5 bytes of buf in place and returns the same array; a shorter buf comes
     * back unchanged.
     */
    public byte[] copyHeaderTo(byte[] buf) {
        if (buf.length >= HEADER_LENGTH) {
            for (int i = 0; i < HEADER_LENGTH; i++) {
                buf[i] = header[i];
            }
        }
        return buf;
    }

    public DeviceType getDeviceType() {
        return DeviceType.getValueOf(header[2]);
    }

    /**
     * header[0] is the low byte and header[1] the high byte, so 0xFF, 0x00 gives 255.
     */
    public int getLength() {
        // signed byte fix
        return header[1] << 8 | (header[0] & 0xFF);
    }

    public MessageType getMessageType() {
        return MessageType.getValueOf(header[3]);
    }

    public int getSequence() {
        return header[4];
    }

    public void init(long payload, DeviceType deviceType, MessageType messageType, int sequence) {
        setLength(payload);
        setDeviceType(deviceType);
        setMessageType(messageType);
        setSequence(sequence);
    }

    /**
     * Zeroes this header's sequence and both shared counters for its device type, which affects
     * every message of that type.
     */
    public void resetSequence()
    {
        header[4] = 0;
        setSequenceInward(this.getDeviceType(), 0);
        setSequenceOutward(this.getDeviceType(), 0);
    }

    public void setDeviceType(DeviceType deviceType) {
        header[2] = deviceType.getValue();
    }

    /**
     * Only the low 16 bits are kept, so 300 (0x12C) is stored as 0x2C, 0x01.
     */
    public void setLength(long len) {
        header[0] = (byte) (len & 0x00ff);
        header[1] = (byte) ((len >> 8) & 0x00ff);
    }

    public void setMessageType(MessageType messageType) {
        header[3] = messageType.getValue();
    }

    /**
     * Only the low 8 bits are kept, so 257 is stored as 1.
     */
    public void setSequence(int seq) {
        header[4] = (byte) (seq);
    }
}
