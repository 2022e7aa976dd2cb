package com.calbelia.android.sdk.powapos.common.utils;

import java.util.Arrays;

/**
 * Neither concatAll overload accepts a null first array or a null element in rest.
 */
public final class ArrayUtils {

    /**
     * Concatenate arrays of bytes
     * @param first first array of bytes
     * @param rest remaining arrays of bytes
     * @return bytes as one array of bytes
     */
    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        // Copying first pads it with zeros to the full length, so only the rest arrays need
        // copying afterwards.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Concatenate arrays of objects
     * @param first first array of objects
     * @param rest remaining arrays of objects
     * @return objects as one array of objects
     */
    public static Object[] concatAll(Object[] first, Object[]... rest) {
        int totalLength = first.length;
        for (Object[] array : rest) {
            totalLength += array.length;
        }
        // The result keeps the runtime array type of first, so copying an element of an
        // incompatible type throws ArrayStoreException.
        Object[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (Object[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Get a new array from a current array and return it
     * @param array the source array
     * @param from the starting index of the copying subarray
     * @param count the number of bytes to copy
     * @return a new byte array object
     */
    public static byte[] subArray(byte[] array, int from, int count) {
        // Copies count bytes starting at from, e.g. ({1,2,3,4}, 1, 2) gives {2,3}.
        if (count > array.length - from) {
            return new byte[0];
        }
        byte[] newArray = new byte[count];
        for (int i = 0; i < count; i++) {
            newArray[i] = array[from + i];
        }
        return newArray;
    }

}
