package com.calbelia.android.sdk.powapos.common.utils;

import java.io.UnsupportedEncodingException;

public final class TextUtils {
    /**
     * Encode text as Shift_JIS, falling back to the platform default charset
     * @param text input string
     * @return byte array
     */
    public static byte[] createShiftJIS(String text) {
        byte[] result;
        try {
            result = text.getBytes("Shift_JIS");
        } catch (UnsupportedEncodingException e) {
            result = text.getBytes();
        }
        return result;
    }

    /**
     * Check if ASCII string only has letter and numbers
     * @param asciiStr input ASCII string text
     * @return True for pure letters and numbers
     */
    public static boolean hasOnlyAlphaNumeric(String asciiStr) {
        // The empty string matches here, unlike hasOnlyNumbers, which needs at least one digit.
        return asciiStr.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Check if ASCII string only has numbers
     * @param asciiStr input ASCII string text
     * @return True for pure numbers
     */
    public static boolean hasOnlyNumbers(String asciiStr) {
        return asciiStr.matches("[0-9]+");
    }

}
