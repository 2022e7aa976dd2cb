/*
 * Static helpers that turn raw printer replies into flags, maps and lengths, and that find or
 * build fixed byte sequences. The status parsers copy bits from a StarPrinterStatus's raw array
 * into its boolean and numeric fields. The basic, plain and by-type variants first reset every
 * field, while the extended variant overwrites each field from bytes 2 to 8, and from byte 11 when
 * present. The length helpers read little-endian counts from a header and return -1 while too few
 * bytes are available, so a caller can wait for more. The class keeps no mutable fields; the
 * status parsers write only into the status object they are given.
 */
package com.starmicronics.stario;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class StarPrinterParser {
    private static final int ALT_BUFFER_SIZE = 2496;
    private static final int BUFFER_SIZE = 2503;
    public static final String MODEL_NAME_KEY = "ModelName";
    public static final String FIRMWARE_VERSION_KEY = "FirmwareVersion";
    public static final String SETTING_UTILITY_NAME = "StarSettingUtility";
    /**
     * Copied into the first seven bytes of every buffer built by createInitBuffer.
     */
    private static final byte[] INIT_COMMAND = {27, 66, 27, 42, 114, 66, 0};

    /**
     * The constant names, through toString, are the map keys used by parseModelInfoFromBytes;
     * parseModelAndVersion uses the string constants above instead.
     */
    public enum ModelInfoKey {
        MODEL_NAME,
        FW_VERSION;

        private ModelInfoKey() {
        }
    }

    /**
     * Each call returns a new array, so a caller may change it without affecting later calls.
     */
    public static byte[] getEscGsPrefix() {
        return new byte[]{27, 29};
    }

    public static byte[] getStatusRequestCommand() {
        return new byte[]{16, 4, 4};
    }

    public static String getModelPrefix() {
        return "SM-";
    }

    /**
     * Only the first byte of each reply is read, so both arrays must hold at least one byte. Bit n
     * (0 to 7) of reply becomes DIPSW1(n+1) and of secondReply DIPSW2(n+1); for example reply[0] =
     * 5 sets DIPSW11 and DIPSW13 to true and the other six DIPSW1x keys to false.
     */
    public static Map parseDipSwitches(byte[] reply, byte[] secondReply) {
        // A Hashtable accepts no null keys or values, which never occur here because every value
        // is a Boolean.
        Hashtable dips = new Hashtable();
        boolean dip11 = (reply[0] & 1) != 0;
        boolean dip12 = (reply[0] & 2) != 0;
        boolean dip13 = (reply[0] & 4) != 0;
        boolean dip14 = (reply[0] & 8) != 0;
        boolean dip15 = (reply[0] & 16) != 0;
        boolean dip16 = (reply[0] & 32) != 0;
        boolean dip17 = (reply[0] & 64) != 0;
        boolean dip18 = (reply[0] & 128) != 0;
        // The second reply is decoded with the same bit order as the first.
        boolean dip21 = (secondReply[0] & 1) != 0;
        boolean dip22 = (secondReply[0] & 2) != 0;
        boolean dip23 = (secondReply[0] & 4) != 0;
        boolean dip24 = (secondReply[0] & 8) != 0;
        boolean dip25 = (secondReply[0] & 16) != 0;
        boolean dip26 = (secondReply[0] & 32) != 0;
        boolean dip27 = (secondReply[0] & 64) != 0;
        boolean dip28 = (secondReply[0] & 128) != 0;
        dips.put("DIPSW11", Boolean.valueOf(dip11));
        dips.put("DIPSW12", Boolean.valueOf(dip12));
        dips.put("DIPSW13", Boolean.valueOf(dip13));
        dips.put("DIPSW14", Boolean.valueOf(dip14));
        dips.put("DIPSW15", Boolean.valueOf(dip15));
        dips.put("DIPSW16", Boolean.valueOf(dip16));
        dips.put("DIPSW17", Boolean.valueOf(dip17));
        dips.put("DIPSW18", Boolean.valueOf(dip18));
        dips.put("DIPSW21", Boolean.valueOf(dip21));
        dips.put("DIPSW22", Boolean.valueOf(dip22));
        dips.put("DIPSW23", Boolean.valueOf(dip23));
        dips.put("DIPSW24", Boolean.valueOf(dip24));
        dips.put("DIPSW25", Boolean.valueOf(dip25));
        dips.put("DIPSW26", Boolean.valueOf(dip26));
        dips.put("DIPSW27", Boolean.valueOf(dip27));
        dips.put("DIPSW28", Boolean.valueOf(dip28));
        return dips;
    }

    /**
     * Every field is reset before raw[0] is read, so the result depends on that single byte alone;
     * rawLength is forced to 1 to match.
     */
    public static void parseBasicStatus(StarPrinterStatus status) {
        status.rawLength = 1;
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.compulsionSwitch = false;
        status.coverOpen = false;
        status.cutterError = false;
        status.cutterError = false;
        status.etbAvailable = false;
        status.etbCounter = 0;
        status.headThermistorError = false;
        status.headUpError = false;
        status.mechError = false;
        status.offline = false;
        status.overTemp = false;
        status.pageModeCmdError = false;
        status.peelerPaperPresent = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.paperPresent = false;
        status.presenterPaperPresent = false;
        status.presenterState = 0;
        status.receiptBlackMarkDetection = false;
        status.receiptPaperEmpty = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;
        status.receiveBufferOverflow = false;
        status.slipBOF = false;
        status.slipCOF = false;
        status.slipTOF = false;
        status.slipPaperPresent = false;
        status.stackerFull = false;
        status.unrecoverableError = false;
        status.validationPaperPresent = false;
        status.voltageError = false;
        status.connectedInterface = 0;
        // Bit 0 and bit 1 both set offline, so raw[0] = 3 gives offline, receipt paper empty and
        // cover open together.
        if ((status.raw[0] & 1) == 1) {
            status.offline = true;
            status.receiptPaperEmpty = true;
        }
        if ((status.raw[0] & 4) == 4) {
            status.receiptBlackMarkDetection = true;
        }
        // Checked after the black mark bit, but the three checks are independent and their order
        // does not change the result.
        if ((status.raw[0] & 2) == 2) {
            status.offline = true;
            status.coverOpen = true;
        }
    }

    /**
     * Nothing is reset first; each field is overwritten from raw bytes 2 to 8, so raw must hold at
     * least nine bytes, and byte 11 is read only when rawLength reaches 12.
     */
    public static void parseExtendedStatus(StarPrinterStatus status) {
        status.coverOpen = (status.raw[2] & 32) != 0;
        status.offline = (status.raw[2] & 8) != 0;
        status.compulsionSwitch = (status.raw[2] & 4) != 0;
        status.overTemp = (status.raw[3] & 64) != 0;
        status.unrecoverableError = (status.raw[3] & 32) != 0;
        status.cutterError = (status.raw[3] & 8) != 0;
        status.mechError = (status.raw[3] & 4) != 0;
        status.headThermistorError = (status.raw[3] & 4) != 0;
        status.receiveBufferOverflow = (status.raw[4] & 64) != 0;
        status.pageModeCmdError = (status.raw[4] & 32) != 0;
        status.paperDetectionError = (status.raw[4] & 8) != 0;
        status.blackMarkError = (status.raw[4] & 8) != 0;
        status.jamError = (status.raw[4] & 4) != 0;
        status.presenterPaperJamError = (status.raw[4] & 4) != 0;
        status.headUpError = (status.raw[4] & 2) != 0;
        status.voltageError = (status.raw[4] & 2) != 0;
        status.receiptBlackMarkDetection = (status.raw[5] & 32) != 0;
        status.receiptPaperEmpty = (status.raw[5] & 8) != 0;
        status.receiptPaperNearEmptyInner = (status.raw[5] & 4) != 0;
        status.receiptPaperNearEmptyOuter = (status.raw[5] & 2) != 0;
        status.paperPresent = (status.raw[6] & 2) != 0;
        status.presenterPaperPresent = (status.raw[6] & 2) != 0;
        status.peelerPaperPresent = (status.raw[6] & 2) != 0;
        status.stackerFull = (status.raw[6] & 2) != 0;
        // The slip flags read set when their bit is clear, the reverse of the flags above; raw[6]
        // = 0 gives slipTOF, slipCOF and slipBOF all true.
        status.slipTOF = (status.raw[6] & 2) == 0;
        status.slipCOF = (status.raw[6] & 4) == 0;
        status.slipBOF = (status.raw[6] & 8) == 0;
        // Bit 6 clear means slip paper present whatever bit 5 holds; bit 6 set with bit 5 clear
        // means validation paper; both set means neither.
        if (((status.raw[6] & 64) == 0 && (status.raw[6] & 32) == 0) || ((status.raw[6] & 64) == 0 && (status.raw[6] & 32) != 0)) {
            status.slipPaperPresent = true;
            status.validationPaperPresent = false;
        } else if ((status.raw[6] & 64) != 0 && (status.raw[6] & 32) == 0) {
            status.slipPaperPresent = false;
            status.validationPaperPresent = true;
        } else if ((status.raw[6] & 64) != 0 && (status.raw[6] & 32) != 0) {
            status.slipPaperPresent = false;
            status.validationPaperPresent = false;
        }
        // The counter below is decoded whatever this flag says, so callers should check it before
        // trusting etbCounter.
        status.etbAvailable = status.rawLength >= 9;
        // Bits 6 and 5 move to bits 4 and 3, and bits 3, 2 and 1 move down one place. For raw[7] =
        // 0x2A (bits 5, 3, 1): 32>>2 = 8, 8>>1 = 4, 2>>1 = 1, giving 13.
        status.etbCounter = ((((status.raw[7] & 32) >> 2) | ((status.raw[7] & 64) >> 2)) | ((status.raw[7] & 8) >> 1)) | ((status.raw[7] & 4) >> 1) | ((status.raw[7] & 2) >> 1);
        // Bits 3 to 1 shifted down one place give a value from 0 to 7; raw[8] = 0x0A gives 4 | 1 =
        // 5.
        status.presenterState = ((((status.raw[8] & 8) >> 1) | ((status.raw[8] & 4) >> 1)) | ((status.raw[8] & 2) >> 1));
        // Bits 1 and 2 of byte 11 give a value from 0 to 3; raw[11] = 4 gives 2, and shorter
        // replies report 0.
        if (status.rawLength >= 12) {
            status.connectedInterface = (status.raw[11] & 6) >> 1;
        } else {
            status.connectedInterface = 0;
        }
    }

    /**
     * Unlike parseBasicStatus, rawLength is left as set by the caller; raw must hold at least
     * three bytes because raw[2] is read.
     */
    public static void parseStatus(StarPrinterStatus status) {
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.compulsionSwitch = false;
        status.coverOpen = false;
        status.cutterError = false;
        status.cutterError = false;
        status.etbAvailable = false;
        status.etbCounter = 0;
        status.headThermistorError = false;
        status.headUpError = false;
        status.mechError = false;
        status.offline = false;
        status.overTemp = false;
        status.pageModeCmdError = false;
        status.peelerPaperPresent = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.paperPresent = false;
        status.presenterPaperPresent = false;
        status.presenterState = 0;
        status.receiptBlackMarkDetection = false;
        status.receiptPaperEmpty = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;
        status.receiveBufferOverflow = false;
        status.slipBOF = false;
        status.slipCOF = false;
        status.slipTOF = false;
        status.slipPaperPresent = false;
        status.stackerFull = false;
        status.unrecoverableError = false;
        status.validationPaperPresent = false;
        status.voltageError = false;
        status.connectedInterface = 0;
        // Each bit of raw[0] sets one flag on its own, so several can be true together.
        if ((status.raw[0] & 8) == 8) {
            status.offline = true;
        }
        if ((status.raw[0] & 4) == 4) {
            status.compulsionSwitch = true;
        }
        if ((status.raw[0] & 32) == 32) {
            status.coverOpen = true;
        }
        // Both bits of mask 12 must be set; raw[2] = 8 leaves receiptPaperEmpty false, while
        // raw[2] = 12 sets it.
        if ((status.raw[2] & 12) == 12) {
            status.receiptPaperEmpty = true;
        }
    }

    /**
     * model chooses how raw[0] is read and must not be null, since equals is called on it. An
     * unknown model string leaves every field at the reset value.
     */
    public static void parseStatusByType(StarPrinterStatus status, String model) {
        status.rawLength = 1;
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.compulsionSwitch = false;
        status.coverOpen = false;
        status.cutterError = false;
        status.cutterError = false;
        status.etbAvailable = false;
        status.etbCounter = 0;
        status.headThermistorError = false;
        status.headUpError = false;
        status.mechError = false;
        status.offline = false;
        status.overTemp = false;
        status.pageModeCmdError = false;
        status.peelerPaperPresent = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.paperPresent = false;
        status.presenterPaperPresent = false;
        status.presenterState = 0;
        status.receiptBlackMarkDetection = false;
        status.receiptPaperEmpty = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;
        status.receiveBufferOverflow = false;
        status.slipBOF = false;
        status.slipCOF = false;
        status.slipTOF = false;
        status.slipPaperPresent = false;
        status.stackerFull = false;
        status.unrecoverableError = false;
        status.validationPaperPresent = false;
        status.voltageError = false;
        status.connectedInterface = 0;
        // Both bits of mask 96 must be set; raw[0] = 0x20 alone does not report paper empty.
        if (true == model.equals("PaperEmpty") && (status.raw[0] & 96) == 96) {
            status.offline = true;
            status.receiptPaperEmpty = true;
        } else if (true == model.equals("CoverOpen") && (status.raw[0] & 4) == 4) {
            status.offline = true;
            status.coverOpen = true;
        } else if (true == model.equals("Online/CashDrawer")) {
            if ((status.raw[0] & 8) == 8) {
                status.offline = true;
            }
            if ((status.raw[0] & 4) == 4) {
                status.compulsionSwitch = true;
            }
        }
    }

    /**
     * The length guard returns false when fewer than four bytes are valid, so the byte comparisons
     * never index past them.
     */
    public static boolean isHeaderB2(byte[] buffer, int length) {
        return length < 4 ? false : buffer[0] == 27 && buffer[1] == 29 && buffer[2] == 66 && buffer[3] == 50;
    }

    public static boolean isHeaderCode51(byte[] buffer, int length) {
        return length < 7 ? false : buffer[0] == 27 && buffer[1] == 29 && buffer[2] == 41 && buffer[3] == 76 && buffer[4] == 3 && buffer[5] == 0 && buffer[6] == 51;
    }

    /**
     * Matches the same seven-byte prefix as isHeaderCode51 except for the last byte.
     */
    public static boolean isHeaderCode50(byte[] buffer, int length) {
        return length < 7 ? false : buffer[0] == 27 && buffer[1] == 29 && buffer[2] == 41 && buffer[3] == 76 && buffer[4] == 3 && buffer[5] == 0 && buffer[6] == 50;
    }

    /**
     * Returns -1 when too few bytes have arrived to know the size. Exactly 11 bytes count as a
     * complete record; 12 or 13 bytes are still too short because the width and height fields end
     * at index 13.
     */
    public static int computeRecordLength(byte[] data, int length) {
        if (length < 11) {
            return -1;
        }
        if (length == 11) {
            return 11;
        }
        if (length < 14) {
            return -1;
        }
        // Width in bytes 10 and 11, little-endian, rounded up to whole bytes; a width of 100 gives
        // (100 + 7) / 8 = 13.
        int widthBytes = ((((data[11] & 255) << 8) + (data[10] & 255)) + 7) / 8;
        // Height comes from bytes 12 and 13. With width bytes 13, height 20 and data[9] = 2: 13 *
        // 20 = 260, plus 1 is 261, times 2 is 522, plus 14 and 2 gives 538.
        return ((data[9] * ((widthBytes * (((data[13] & 255) << 8) + (data[12] & 255))) + 1)) + 14) + 2;
    }

    /**
     * Bytes 4 and 5 hold a little-endian body length and 6 header bytes are added; data[4] = 0x10
     * and data[5] = 0x01 give 256 + 16 + 6 = 278. Fewer than six bytes return -1.
     */
    public static int computePacketLength(byte[] data, int length) {
        if (length < 6) {
            return -1;
        }
        return (((data[5] & 255) << 8) + (data[4] & 255)) + 6;
    }

    /**
     * Bytes 7 and 8 hold a little-endian length and 9 header bytes are added; 0x20, 0x00 gives 32
     * + 9 = 41. Fewer than nine bytes return -1.
     */
    public static int computeFrameLength(byte[] data, int length) {
        if (length < 9) {
            return -1;
        }
        return (((data[8] & 255) << 8) + (data[7] & 255)) + 9;
    }

    public static int computeLengthOffset(byte[] header, int base) {
        // The mask to 255 keeps the shift result between 0 and 3 for negative bytes; header[0] =
        // 0x80 gives 2, so base + 5000 is returned.
        switch ((header[0] & 255) >> 6) {
            case 0:
                return base + 20000;
            case 1:
                return base + 10000;
            case 2:
                return base + 5000;
            default:
                return base + 0;
        }
    }

    /**
     * Known codes map to 7 to 15 and any other value to 0. The odd codes 33 to 47 step by two, so
     * each step raises the result by one.
     */
    public static int decodeModeCode(byte mode) {
        // Mask 191 clears bit 6, so mode 0x61 (97) becomes 33 and returns 8, the same as 0x21.
        byte masked = (byte) (mode & 191);
        switch (masked) {
            case 15:
                return 7;
            case 33:
                return 8;
            case 35:
                return 9;
            case 37:
                return 10;
            case 39:
                return 11;
            case 41:
                return 12;
            case 43:
                return 13;
            case 45:
                return 14;
            case 47:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * Both keys are filled with empty strings first, so the returned map always holds both.
     */
    public static Map parseModelInfoFromBytes(byte[] data) {
        String modelInfo;
        HashMap data2 = new HashMap();
        data2.put(ModelInfoKey.MODEL_NAME.toString(), "");
        data2.put(ModelInfoKey.FW_VERSION.toString(), "");
        try {
            modelInfo = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            data2.put(ModelInfoKey.MODEL_NAME.toString(), "");
            data2.put(ModelInfoKey.FW_VERSION.toString(), "");
            modelInfo = "";
        }
        // Text before the first "Ver" becomes the name and text after it the version, spaces kept;
        // "ABC Ver1.0" gives "ABC " and "1.0". This test comes first, so a string holding "Ver"
        // never reaches the branch below.
        if (modelInfo.indexOf("Ver") != -1) {
            int pos = modelInfo.indexOf("Ver");
            data2.put(ModelInfoKey.MODEL_NAME.toString(), modelInfo.substring(0, pos));
            data2.put(ModelInfoKey.FW_VERSION.toString(), modelInfo.substring(pos + 3));
        } else if (modelInfo.startsWith("S7")) {
            data2.put(ModelInfoKey.MODEL_NAME.toString(), "SP700");
            int i = 2;
            // A J, T or K in the third character makes the version start at index 4 instead of 2.
            if (modelInfo.startsWith("J", 2) || modelInfo.startsWith("T", 2) || modelInfo.startsWith("K", 2)) {
                i = 4;
            }
            data2.put(ModelInfoKey.FW_VERSION.toString(), modelInfo.substring(i));
        } else {
            data2.put(ModelInfoKey.MODEL_NAME.toString(), modelInfo);
            data2.put(ModelInfoKey.FW_VERSION.toString(), "");
        }
        return data2;
    }

    /**
     * Same split on the first "Ver" as parseModelInfoFromBytes, but keyed by MODEL_NAME_KEY and
     * FIRMWARE_VERSION_KEY; without "Ver" the whole string is the name and the version is empty.
     */
    public static Map parseModelAndVersion(String modelInfo) {
        HashMap data = new HashMap();
        if (modelInfo.indexOf("Ver") != -1) {
            int pos = modelInfo.indexOf("Ver");
            data.put(MODEL_NAME_KEY, modelInfo.substring(0, pos));
            data.put(FIRMWARE_VERSION_KEY, modelInfo.substring(pos + 3));
        } else {
            data.put(MODEL_NAME_KEY, modelInfo);
            data.put(FIRMWARE_VERSION_KEY, "");
        }
        return data;
    }

    // Looks for ESC GS 03 (00|01) 00 00 01; even bytes are skipped before the sequence starts.
    public static int matchesStatusHeader(byte[] data) {
        int matchCount = 0;
        for (int i = 0; i < data.length; i++) {
            // Before a match starts, even bytes are skipped and the first odd byte must be 27, or
            // the scan stops. For {2, 27, 29, 3, 1, 0, 0, 1} the 2 is skipped and the rest
            // completes the match, returning 1.
            if (matchCount != 0 || (data[i] & 1) != 0) {
                if (data[i] == 27 && matchCount == 0) {
                    matchCount = 1;
                } else if (data[i] == 29 && 1 == matchCount) {
                    matchCount = 2;
                } else if (data[i] == 3 && 2 == matchCount) {
                    matchCount = 3;
                } else if ((data[i] == 0 || data[i] == 1) && 3 == matchCount) {
                    matchCount = 4;
                } else if (data[i] == 0 && 4 == matchCount) {
                    matchCount = 5;
                } else if (data[i] == 0 && 5 == matchCount) {
                    matchCount = 6;
                } else if (data[i] == 1 && 6 == matchCount) {
                    return 1;
                } else {
                    // A mismatch mid-sequence resets the count without retrying the current byte
                    // as a new start.
                    if (matchCount == 0) {
                        return 0;
                    }
                    matchCount = 0;
                }
            }
        }
        return 0;
    }

    // Looks for ESC GS 03 00 00 00 00; even bytes are skipped before the sequence starts.
    public static int matchesEscapeHeader(byte[] data) {
        int matchCount = 0;
        for (int i = 0; i < data.length; i++) {
            // Same scan as matchesStatusHeader, except the fourth byte and the final byte must
            // both be 0.
            if (matchCount != 0 || (data[i] & 1) != 0) {
                if (data[i] == 27 && matchCount == 0) {
                    matchCount = 1;
                } else if (data[i] == 29 && 1 == matchCount) {
                    matchCount = 2;
                } else if (data[i] == 3 && 2 == matchCount) {
                    matchCount = 3;
                } else if (data[i] == 0 && 3 == matchCount) {
                    matchCount = 4;
                } else if (data[i] == 0 && 4 == matchCount) {
                    matchCount = 5;
                } else if (data[i] == 0 && 5 == matchCount) {
                    matchCount = 6;
                } else if (data[i] == 0 && 6 == matchCount) {
                    return 1;
                } else {
                    if (matchCount == 0) {
                        return 0;
                    }
                    matchCount = 0;
                }
            }
        }
        return 0;
    }

    // Zero-filled buffer that starts with the init command.
    public static byte[] createInitBuffer() {
        // BUFFER_SIZE bytes are returned, a new array on each call, with everything after the init
        // command left zero.
        byte[] buffer = new byte[BUFFER_SIZE];
        for (int i = 0; i < BUFFER_SIZE; i++) {
            buffer[i] = 0;
        }
        for (int i = 0; i < INIT_COMMAND.length; i++) {
            buffer[i] = INIT_COMMAND[i];
        }
        return buffer;
    }

    public static byte[] extractBetween(byte[] data, byte[] header, byte[] footer) {
        // Scratch windows compared against header and footer at each position.
        byte[] buffer = new byte[header.length];
        byte[] buffer2 = new byte[footer.length];
        int headerPos = -1;
        int footerPos = -1;
        int i = 0;
        while (true) {
            // When header is longer than data the loop never runs, headerPos stays -1 and null is
            // returned.
            if (i >= (data.length - header.length) + 1) {
                break;
            }
            System.arraycopy(data, i, buffer, 0, header.length);
            if (Arrays.equals(buffer, header)) {
                headerPos = i;
                break;
            }
            i++;
        }
        // The footer search starts right after the header, so a footer overlapping the header is
        // not matched.
        int j = headerPos + header.length;
        while (true) {
            if (j >= (data.length - footer.length) + 1) {
                break;
            }
            System.arraycopy(data, j, buffer2, 0, footer.length);
            if (Arrays.equals(buffer2, footer)) {
                footerPos = j;
                break;
            }
            j++;
        }
        // null means either marker is missing; an empty array means the footer follows the header
        // directly.
        if (headerPos < 0 || footerPos < 0) {
            return null;
        }
        // For data {1, 2, 9, 9, 3, 4}, header {1, 2} and footer {3, 4}: headerPos 0, footerPos 4,
        // length 4 - 0 - 2 = 2, result {9, 9}.
        byte[] ilrCommands = new byte[(footerPos - headerPos) - header.length];
        System.arraycopy(data, headerPos + header.length, ilrCommands, 0, (footerPos - headerPos) - header.length);
        return ilrCommands;
    }

    public static int parseLineLimit(String modelName, int defaultLimit) {
        // Every token starting with "l" overwrites the result, so the last one wins; with none, -1
        // is returned.
        String[] tokens = modelName.split(";");
        int lineLimit = -1;
        for (String token : tokens) {
            // Any token starting with "l" counts; "line" gives parameter "ine", which is not all
            // digits, so the result becomes -1.
            if (token.startsWith("l")) {
                String parameter = token.substring(1);
                if (!parameter.isEmpty()) {
                    if (parameter.matches("^[0-9]+$")) {
                        try {
                            lineLimit = Integer.parseInt(parameter);
                        } catch (NumberFormatException e) {
                            lineLimit = -1;
                            continue;
                        }
                        // Values above 300000 fall back to defaultLimit; "l400000" gives
                        // defaultLimit while "l500" gives 500.
                        if (lineLimit < 0 || lineLimit > 300000) {
                            lineLimit = defaultLimit;
                        }
                    } else {
                        lineLimit = -1;
                    }
                } else {
                    // A bare "l" token selects defaultLimit.
                    lineLimit = defaultLimit;
                }
            }
        }
        return lineLimit;
    }
}
