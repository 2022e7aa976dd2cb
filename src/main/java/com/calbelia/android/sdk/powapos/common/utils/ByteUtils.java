package com.calbelia.android.sdk.powapos.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class ByteUtils {
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Convert byte array to hex string
     * E.g. byte[] {1,2,3,4,5,6} becomes "01 02 03 04 05 06 "
     * Prepend 0 if one number (E.g. "0a" instead of "a")
     * @param byteArray input byte array
     * @return hex string
     */
    public static String byteArrayToHexStringPretty(byte[] byteArray) {
        // An empty array gives an empty string. Otherwise every byte, the last included, is
        // followed by a space.
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; ++i) {
            int integer = byteArray[i] & 0xFF;
            if (integer < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(integer));
            hexString.append(" ");
        }
        return hexString.toString();
    }

    /**
     * Compute checksum
     * @param bytes input byte array for checksum
     * @return the two's complement of the sum of the unsigned bytes
     */
    public static int checksum(byte[] bytes) {
        int checksum = 0;
        for (byte element: bytes) {
            checksum += element & 0xFF;
        }
        // The result is a full int, not a byte. E.g. {0x01, 0x02} sums to 3 and returns -3, whose
        // low byte is 0xFD.
        return ((~checksum) + 1);
    }

    /**
     * Check if byte array only has numbers (ASCII values)
     * @param byteArray particular set of bytes
     * @return True if byte array only has numbers (ASCII values), False otherwise
     */
    public static boolean hasOnlyNumbers(byte[] byteArray) {
        String str = new String(byteArray, StandardCharsets.UTF_8);
        // An empty array returns false because the pattern needs at least one digit.
        return str.matches("[0-9]+");
    }

    /**
     * Convert hex string to byte array
     * E.g. "010203" becomes {1, 2, 3}
     * @param hexString input hex string
     * @return byte array
     */
    public static byte[] hexStringToByteArray(String hexString) {
        int len = hexString.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each character is read as one hex digit, '0' to '9' and 'a' to 'f' in either
            // case. Two characters form one byte, so the string length must be even.
            int msb = Character.digit(hexString.codePointAt(i), 16);
            int lsb = Character.digit(hexString.codePointAt(i + 1), 16);
            int value = lsb | (msb << 4);
            result[i / 2] = (byte) (value & 0xFF);
        }
        return result;
    }

    /**
     * Convert int to BCD (Binary Coded Decimal) array
     * @param data int value
     * @return BCD array
     * E.g. 5 -> {0x05}
     * 237 -> {0x02, 0x37}
     */
    public static byte[] intToBCDArray(int data) {
        long origLen = 0;
        long num = data;
        // Zero has no digits here, so 0 returns an empty array.
        while (num != 0) {
            num /= 10;
            origLen++;
        }

        int counter = (int) origLen;

        int bcdLength = 0;
        boolean isOdd = counter % 2 != 0;
        if (!isOdd) {
            bcdLength = counter / 2;
        } else { //odd
            bcdLength = (counter + 1) / 2;
        }

        byte[] bcds = new byte[bcdLength];

        int mod = 0;
        // Digits are taken least significant first, with even steps in the low nibble and odd
        // steps in the high one. E.g. 237 becomes {0x37, 0x02} before the reversal below.
        for (int i = 0; i < counter; i++) {
            mod = data % 10;
            byte bcd = (byte) mod;
            if (i == counter - 1 && isOdd) {
                bcds[i / 2] = bcd;
            } else if (i % 2 == 0) {
                bcds[i / 2] = bcd;
            } else {
                bcds[i / 2] = (byte) ((byte) (bcd << 4) | bcds[i / 2]);
            }
            data /= 10;
        }

        // Reversing puts the most significant pair first, so {0x37, 0x02} becomes {0x02, 0x37}.
        for (int i = 0; i < bcdLength / 2; i++) {
            byte temp = bcds[i];
            bcds[i] = bcds[bcdLength - i - 1];
            bcds[bcdLength - i - 1] = temp;
        }
        return bcds;
    }

    /**
     * Convert long to byte array
     * @param x long value
     * @return byte array
     */
    public static byte[] longToBytes(long x) {
        byte[] bytesToReturn = new byte[8];
        ByteBuffer bb = ByteBuffer.wrap(bytesToReturn);
        // ByteBuffer writes big-endian, so 1L becomes {0,0,0,0,0,0,0,1}.
        bb.putLong(x);
        return bytesToReturn;
    }

    /**
     * Convert InputStream to byte array
     * @param is InputStream
     * @return bytes
     * @throws IOException exception
     */
    public static byte[] toByteArray(InputStream is) throws IOException {

        // The stream is read to its end but never closed; the caller still owns it.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead = 0;
        byte[] data = new byte[1024];

        while (nRead != -1) {
            nRead = is.read(data);
            if (nRead != -1) {
                buffer.write(data, 0, nRead);
            }
        }
        buffer.close();
        return buffer.toByteArray();
    }

}
