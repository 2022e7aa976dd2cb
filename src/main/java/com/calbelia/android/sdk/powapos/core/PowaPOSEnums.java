/*
 * Maps PowaPOS device codes to named Java constants, as nested enums that each wrap a byte, int or
 * byte-array code. Most byte-coded enums pair getValue, which gives a constant's code, with a
 * static valueOf(byte) or get...FromByte lookup. The lookup scans values() in declaration order
 * and returns the first constant whose code matches, or null when none does. The FTDI
 * serial-setting enums also build arrays of their constant names in declaration order. The enums
 * share no state beyond their constants, and no call order is required.
 */
package com.calbelia.android.sdk.powapos.core;

/**
 * Holds only nested enum types and no members of its own, so each type below is referenced as
 * PowaPOSEnums.Name.
 */
public class PowaPOSEnums {

    public enum InitializedResult {

        /**
         * SUCCESSFUL carries 0x01 and ERROR carries 0x00.
         */
        SUCCESSFUL((byte) 0x01), ERROR((byte) 0x00);
        private byte value;

        InitializedResult(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * This overloads the compiler-generated valueOf(String), so a byte argument selects this
         * scan. For example, valueOf((byte)0x01) gives SUCCESSFUL, and any byte other than 0x00 or
         * 0x01 gives null, so callers must check the result before use.
         */
        public static InitializedResult valueOf(byte value) {
            for (InitializedResult r : InitializedResult.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }
    };

    public enum PowaHIDPort
    {
        /**
         * These three codes are the same bytes as the HID_ constants of PowaPort, so a byte
         * decoded here also decodes through PowaPort.valueOf to the constant of the same name.
         */
        HID_INTERNAL ((byte)0x0A),
        HID_1 ((byte)0x0C),
        HID_2 ((byte)0x0B);
        private byte value;

        PowaHIDPort(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        public static PowaHIDPort valueOf(byte value)
        {
            for (PowaHIDPort r : PowaHIDPort.values()){
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }

    };

    public enum PowaHIDType
    {
        KEYBOARD ((byte)0x00),
        MOUSE ((byte)0x01);
        private byte value;

        PowaHIDType(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        public static PowaHIDType valueOf(byte value){
            for (PowaHIDType r : PowaHIDType.values()){
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }

    };

    /**
     * Codes cover 0x04 through 0x0C with no gaps, joining the USB COM, FTDI and HID groups that
     * also have their own enums. Within each group the numbered ports run downward, e.g. USBCOM_1
     * is 0x06 and USBCOM_2 is 0x05.
     */
    public enum PowaPort
    {
        USB_INTERNAL ((byte)0x04),
        USBCOM_1 ((byte)0x06),
        USBCOM_2 ((byte)0x05),
        FTDI_INTERNAL((byte)0x07),
        FTDI_1 ((byte)0x09),
        FTDI_2 ((byte)0x08),
        HID_INTERNAL ((byte)0x0A),
        HID_1 ((byte)0x0C),
        HID_2 ((byte)0x0B);
        private byte value;

        PowaPort(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        /**
         * Every code in this enum is distinct, so the first match is the only match; a byte
         * outside 0x04..0x0C returns null.
         */
        public static PowaPort valueOf(byte value){
            for (PowaPort r : PowaPort.values()){
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }

    };

    /**
     * MCU is 0x01 and PRINTER 0x02, so a zero byte decodes to null.
     */
    public enum DeviceInfoType {

        MCU((byte)0x01),
        PRINTER((byte)0x02);
        private byte value;

        DeviceInfoType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static DeviceInfoType valueOf(byte value) {
            for (DeviceInfoType r : DeviceInfoType.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }

    }

    /**
     * Only the constant-to-byte direction is provided for this enum, through getValue.
     */
    public enum PowaFirmwareAvailableResult {
        AVAILABLE((byte)0x01),
        NOT_AVAILABLE((byte)0x02),
        CONNECTION_ERROR((byte)0x03);

        private byte value;

        PowaFirmwareAvailableResult(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum PowaFirmwareDownloadResult {
        SUCCESSFUL((byte)0x01),
        FAILURE((byte)0x02),
        CONNECTION_ERROR((byte)0x03);

        private byte value;

        PowaFirmwareDownloadResult(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    /**
     * CONNECTION_ERROR is 0x02 here but 0x03 in the two firmware enums above, so a byte's meaning
     * depends on which enum the caller reads it as.
     */
    public enum PowaFirmwareHistoryResult {
        SUCCESSFUL((byte)0x01),
        CONNECTION_ERROR((byte)0x02);

        private byte value;

        PowaFirmwareHistoryResult(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }
    }

    public enum CashDrawerStatus {
        /**
         * CLOSED is 0x01 and OPEN is 0x00, so a zero status byte decodes to OPEN.
         */
        CLOSED((byte) 0x01), OPEN((byte) 0x00);
        private byte value;

        CashDrawerStatus(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static CashDrawerStatus valueOf(byte value) {
            for (CashDrawerStatus r : CashDrawerStatus.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }
    };

    public enum RotationSensorStatus {
        /**
         * PRIMARY is 0x00 and ROTATED 0x01; any other byte decodes to null.
         */
        PRIMARY((byte) 0x00), ROTATED((byte) 0x01);
        private byte value;

        RotationSensorStatus(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static RotationSensorStatus valueOf(byte value) {
            for (RotationSensorStatus r : RotationSensorStatus.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }
    };

    public enum PowaFTDIBaud {

        /**
         * Codes run 0x00 through 0x0c in declaration order, so each code equals the constant's
         * ordinal, e.g. BAUD_9600 has code 5 and ordinal 5.
         */
        BAUD_110((byte)0x00),
        BAUD_300((byte)0x01),
        BAUD_1200((byte)0x02),
        BAUD_2400((byte)0x03),
        BAUD_4800((byte)0x04),
        BAUD_9600((byte)0x05),
        BAUD_19200 ((byte)0x06),
        BAUD_38400 ((byte)0x07),
        BAUD_57600 ((byte)0x08),
        BAUD_115200 ((byte)0x09),
        BAUD_230400 ((byte)0x0a),
        BAUD_460800 ((byte)0x0b),
        BAUD_921600 ((byte)0x0c);
        /**
         * The field is public, and the byte lookup below reads it directly; assigning it changes
         * what getValue and getFTDIBaudFromByte return for every caller.
         */
        public byte value;

        PowaFTDIBaud(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Same first-match scan as valueOf in the other enums; a byte above 0x0c returns null.
         */
        public static PowaFTDIBaud getFTDIBaudFromByte(byte value)
        {
            for (PowaFTDIBaud i: PowaFTDIBaud.values())
            {
                if(i.value==value)
                    return i;
            }
            return null;
        }

        /**
         * Entry k is the name of the constant with ordinal k, giving 13 entries. Because codes
         * equal ordinals here, index 5 holds "BAUD_9600" and 5 is also its code.
         */
        public static String[] getFTDIBaudStringArray() {
            String [] ftdiBaud  = new String [PowaFTDIBaud.values().length];
            int i = 0;
            for (PowaFTDIBaud s: PowaFTDIBaud.values())
            {
                ftdiBaud[i] = s.name();
                i++;
            }
            return ftdiBaud;
        }

    };

    public enum PowaUSBCOMPort
    {
        /**
         * Same codes as the USB constants of PowaPort: 0x04, 0x06 and 0x05.
         */
        USB_INTERNAL ((byte)0x04),
        USBCOM_1 ((byte)0x06),
        USBCOM_2 ((byte)0x05);
        private byte value;

        PowaUSBCOMPort(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        public static PowaUSBCOMPort valueOf(byte value){
            for (PowaUSBCOMPort r : PowaUSBCOMPort.values()){
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }


    };

    public enum PowaFTDIPort
    {
        /**
         * Same codes as the FTDI constants of PowaPort: 0x07, 0x09 and 0x08.
         */
        FTDI_INTERNAL ((byte)0x07),
        FTDI_1 ((byte)0x09),
        FTDI_2 ((byte)0x08);
        private byte value;

        PowaFTDIPort(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        public static PowaFTDIPort valueOf(byte value){
            for (PowaFTDIPort r : PowaFTDIPort.values()){
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }


    };

    public enum PowaFTDIParity {


        /**
         * Codes 0x00 through 0x04 follow declaration order, so code and ordinal agree, e.g.
         * PARITY_EVEN is 2 on both counts.
         */
        PARITY_NONE ((byte)0x00),PARITY_ODD ((byte)0x01),PARITY_EVEN ((byte)0x02),
        PARITY_MARK ((byte)0x03),PARITY_SPACE ((byte)0x04);
        public byte value;

        PowaFTDIParity(byte value)
        {
            this.value = value;
        }

        public byte getValue()
        {
            return value;
        }

        public static PowaFTDIParity getParityFromByte(byte value)
        {
            for (PowaFTDIParity i: PowaFTDIParity.values())
            {
                if(i.value==value)
                    return i;
            }
            return null;
        }
        /**
         * Index k holds the name whose code is k, so a selected index can be cast to a byte and
         * passed to getParityFromByte.
         */
        public static String[] getParityStringArray() {
            String [] parity  = new String [PowaFTDIParity.values().length];
            int i = 0;
            for (PowaFTDIParity s: PowaFTDIParity.values())
            {
                parity[i] = s.name();
                i++;
            }
            return parity;
        }

    };

    public enum PowaFTDIDataBits {

        /**
         * Each code equals the bit count in its name, 5 through 8, so codes do not equal ordinals.
         */
        DATA_BITS_5 ((byte)0x05),
        DATA_BITS_6 ((byte)0x06),
        DATA_BITS_7 ((byte)0x07),
        DATA_BITS_8 ((byte)0x08);
        public byte value;

        PowaFTDIDataBits(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * A byte of 4 or 9 returns null, since only 5 through 8 match.
         */
        public static PowaFTDIDataBits getFTDIDatabitsFromByte(byte value) {
            for (PowaFTDIDataBits i: PowaFTDIDataBits.values()) {
                if(i.value==value) {
                    return i;
                }
            }
            return null;
        }

        /**
         * Index and code differ in this array: "DATA_BITS_8" sits at index 3 but has code 8. An
         * index must therefore go through values()[index].getValue() rather than be used as the
         * code.
         */
        public static String[] getDatabitStringArray() {
            String [] dataBits  = new String [PowaFTDIDataBits.values().length];
            int i = 0;
            for (PowaFTDIDataBits s: PowaFTDIDataBits.values())
            {
                dataBits[i] = s.name();
                i++;
            }
            return dataBits;
        }

    };

    public enum PowaFTDIStopBits {

        /**
         * Codes 0x00 through 0x02 match ordinals; STOP_BIT_1_5 is code 1.
         */
        STOP_BIT_1 ((byte)0x00),
        STOP_BIT_1_5 ((byte)0x01),
        STOP_BIT_2 ((byte)0x02);
        public byte value;

        PowaFTDIStopBits(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static PowaFTDIStopBits getStopbitsFromByte(byte value) {
            for (PowaFTDIStopBits i : PowaFTDIStopBits.values()) {
                if (i.value == value) {
                    return i;
                }
            }
            return null;
        }

        /**
         * Three names in declaration order; index k is the name whose code is k.
         */
        public static String[] getStopbitStringArray() {
            String[] stopbit = new String[PowaFTDIStopBits.values().length];
            int i = 0;
            for (PowaFTDIStopBits s : PowaFTDIStopBits.values()) {
                stopbit[i] = s.name();
                i++;
            }
            return stopbit;
        }

    };

    public enum PrintJobResult {
        /**
         * SUCCESSFUL is 0x00 and READY is 0x07, with the six ERROR_ constants taking 0x01 through
         * 0x06 in between.
         */
        SUCCESSFUL ((byte)0x00), ERROR_HEAD_UP ((byte) 0x01), ERROR_OUT_OF_PAPER ((byte)0x02),
        ERROR_VOLTAGE ((byte) 0x03), ERROR_THERMAL_MOTOR ((byte)0x04), ERROR_HARDWARE ((byte)0x05),
        ERROR_RECEIVING_DATA ((byte) 0x06), READY ((byte)0x07);
        private byte value;

        PrintJobResult (byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * A byte of 0x08 or higher, or any negative byte, returns null.
         */
        public static PrintJobResult valueOf(byte value) {
            for (PrintJobResult r : PrintJobResult.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }
    };

    public enum BootloaderUpdateError
    {
        /**
         * A zero byte decodes to null because the codes start at 0x01.
         */
        INVALID_IMAGE((byte)0x01), UPDATE_NOT_ALLOWED(( byte)0x02);
        private byte value;

        BootloaderUpdateError (byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        public static BootloaderUpdateError valueOf(byte value) {
            for (BootloaderUpdateError r : BootloaderUpdateError.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return null;
        }
    }

    public enum PowaTextAlignment
    {
        /**
         * These constants carry no code, so only their name and ordinal identify them.
         */
        ALIGN_NORMAL, ALIGN_CENTER, ALIGN_OPPOSITE
    };


    public enum PowaScannerCaptureMode {
        /**
         * Codes 0x00 through 0x02 follow declaration order; only the constant-to-byte direction is
         * provided.
         */
        DECODE((byte) 0x00), IMAGE((byte) 0x01), VIDEO((byte) 0x02);

        private byte value;
        PowaScannerCaptureMode(byte value) {
            this.value = value;
        }
        public byte getValue() {
            return value;
        }
    };

    public enum PowaScannerBeep {
        /**
         * The 26 codes run 0x00 through 0x19 without gaps in declaration order. Short high, short
         * low, long high and long low beeps take five codes each, and the six warble and mixed
         * patterns take 0x14 through 0x19, so each code equals the ordinal.
         */
        SHORT_1_BEEP_HIGH( (byte)0x00 ),
        SHORT_2_BEEP_HIGH( (byte)0x01 ),
        SHORT_3_BEEP_HIGH( (byte)0x02 ),
        SHORT_4_BEEP_HIGH( (byte)0x03 ),
        SHORT_5_BEEP_HIGH( (byte)0x04 ),
        SHORT_1_BEEP_LOW( (byte)0x05 ),
        SHORT_2_BEEP_LOW( (byte)0x06 ),
        SHORT_3_BEEP_LOW( (byte)0x07 ),
        SHORT_4_BEEP_LOW( (byte)0x08 ),
        SHORT_5_BEEP_LOW( (byte)0x09 ),
        LONG_1_BEEP_HIGH( (byte)0x0A ),
        LONG_2_BEEP_HIGH( (byte)0x0B ),
        LONG_3_BEEP_HIGH( (byte)0x0C ),
        LONG_4_BEEP_HIGH( (byte)0x0D ),
        LONG_5_BEEP_HIGH( (byte)0x0E ),
        LONG_1_BEEP_LOW( (byte)0x0F ),
        LONG_2_BEEP_LOW( (byte)0x10 ),
        LONG_3_BEEP_LOW( (byte)0x11 ),
        LONG_4_BEEP_LOW( (byte)0x12 ),
        LONG_5_BEEP_LOW( (byte)0x13 ),
        FAST_WARBLE_BEEP_4_HI_LO_HI_LO( (byte)0x14 ),
        SLOW_WARBLE_BEEP_4_HI_LO_HI_LO( (byte)0x15 ),
        MIX_1_BEEP_2_HI_LO( (byte)0x16 ),
        MIX_2_BEEP_2_LO_HI( (byte)0x17 ),
        MIX_3_BEEP_3_HI_LO_HI( (byte)0x18 ),
        MIX_4_BEEP_3_LO_HI_LO( (byte)0x19 );

        private byte value;
        PowaScannerBeep(byte value) {
            this.value = value;
        }
        public byte getValue() {
            return value;
        }
    };

    /*
    QR Code
     */
    public enum PowaQRCodeErrorCorrection {
        /**
         * Values step by 4 from HIGH at 0 to LOW at 12.
         */
        HIGH(0),
        GOOD(4),
        MEDIUM(8),
        LOW(12);

        private int value;
        PowaQRCodeErrorCorrection(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum PowaQRCodeMode {
        /**
         * Values are consecutive ints 16, 17 and 18.
         */
        NUMERIC(16),
        ALPHA_NUMERIC(17),
        LATIN_JAPANESE_8BIT(18);

        private int value;
        PowaQRCodeMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum PowaQRCodeMagnification {
        /**
         * Each value is one less than the multiplier in the constant's name: TRIPLE is 2 and
         * QUADRUPLE is 3.
         */
        TRIPLE(2),
        QUADRUPLE(3);

        private int value;
        PowaQRCodeMagnification(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /*
    Printing Settings
     */
    public enum PowaPrintFormat {
        /**
         * Only REVERSED_START and REVERSED_STOP hold bytes, {27,30} and {27,31}. Every other
         * constant holds a zero-length array.
         */
        UNDERLINE1_START(new byte [] {}),UNDERLINE2_START(new byte [] {}),UNDERLINE_STOP(new byte [] {}),
        ROTATE_START(new byte [] {}),ROTATE_STOP(new byte [] {}),
        REVERSED_START(new byte [] {27,30}),REVERSED_STOP(new byte [] {27,31}),
        UPSIDE_DOWN_START(new byte [] {}),UPSIDE_DOWN_STOP(new byte [] {}),
        MAGNIFICATION_NONE(new byte [] {}),MAGNIFICATION_X2(new byte [] {}),MAGNIFICATION_X3(new byte [] {}),MAGNIFICATION_X4(new byte [] {});
        private byte [] value;
        PowaPrintFormat(byte [] value)
        {
            this.value = value;
        }

        /**
         * Get the PowaPrintFormat byte array value
         * @return The command bytes, empty if none are defined
         */
        public byte [] getValue()
        {
            // Returns the stored array itself rather than a copy, so a caller that writes into it
            // alters this constant's bytes for every later caller.
            return value;
        }
    };

    public enum PowaPrintBarCodeType {
        /**
         * Every constant here is built with a zero-length array, so getValue always returns an
         * empty array.
         */
        UPC_A(new byte [] {}),
        UPC_E(new byte [] {}),
        JAN_EAN_13(new byte [] {}),
        JAN_EAN_8(new byte [] {}),
        CODE_39(new byte [] {}),
        ITF(new byte [] {}),
        CODE_128_CODE_A(new byte [] {}),
        CODE_128_CODE_B(new byte [] {});

        private byte [] value;
        PowaPrintBarCodeType(byte [] value)
        {
            this.value = value;
        }

        /**
         * Get the PowaPrintBarCodeType byte array value
         * @return The command bytes, empty if none are defined
         */
        public byte [] getValue()
        {
            return value;
        }
    };

    public enum PowaPrintFont {
        /**
         * Every font constant holds a zero-length array.
         */
        ANK_8x16(new byte [] {}), ANK_12x24(new byte [] {}),ANK_16x16(new byte [] {}),ANK_24x24(new byte [] {}), ANK_32x16(new byte [] {}),
        ANK_16x32(new byte [] {}), ANK_32x32(new byte [] {}), ANK_48x24(new byte [] {}), ANK_24x48(new byte [] {}), ANK_48x48(new byte [] {});

        private byte [] value;
        PowaPrintFont(byte [] value)
        {
            this.value = value;
        }

        /**
         * Get the PowaPrintFont byte array value
         * @return The command bytes, empty if none are defined
         */
        public byte [] getValue()
        {
            return value;
        }
    };

    public enum PowaCodePage{
        /**
         * Every code page constant holds a zero-length array.
         */
        CP_USA(new byte [] {}),
        CP_FRENCH(new byte [] {}),
        CP_GERMAN(new byte []{}),
        CP_UK(new byte []{}),
        CP_DENMARK(new byte []{}),
        CP_SWEDEN(new byte []{}),
        CP_ITALY(new byte []{}),
        CP_SPAIN(new byte []{}),
        CP_JAPAN(new byte []{}),
        CP_NORWAY(new byte []{}),
        CP_DENMARK2(new byte []{}),
        CP_SPAIN2(new byte []{}),
        CP_LATIN_AMERICA(new byte []{}),
        CP_JAPAN2(new byte []{}),
        CP_DEFAULT(new byte []{}),
        CP_ADDITIONAL(new byte []{}),
        CP_KANJI(new byte []{}),
        /**
         * The trailing comma before the semicolon is legal Java and ends the constant list.
         */
        ;

        private byte [] value;
        PowaCodePage(byte [] value)
        {
            this.value = value;
        }

        /**
         * Get the PowaCodePage byte array value
         * @return The command bytes, empty if none are defined
         */
        public byte [] getValue()
        {
            return value;
        }
    };

    public enum PowaPrintingSpeed{
        /**
         * Codes are not contiguous: 0x60, then 0x73 through 0x75. Only the constant-to-byte
         * direction is provided.
         */
        SPEED_FAST((byte)0x60),
        SPEED_MEDIUM((byte)0x73),
        SPEED_SLOW((byte)0x74),
        AUTOMATIC((byte)0x75);

        private byte value;
        /**
         * Enum constructors are private whether declared so or not, so this modifier changes
         * nothing.
         */
        private PowaPrintingSpeed(byte value) {
            this.value = value;
        }

        /**
         * Get the PowaPrintingSpeed byte value
         * @return The speed command byte
         */
        public byte getValue() {
            return value;
        }
    }



}
