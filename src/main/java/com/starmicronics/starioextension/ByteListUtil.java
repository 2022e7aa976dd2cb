/*
 * Static helpers that flatten a list of byte arrays. totalLength sums the chunk sizes, and concat
 * uses that sum to allocate one array, then copies each chunk into it in list order.
 */
package com.starmicronics.starioextension;

import java.util.Iterator;
import java.util.List;

public class ByteListUtil {
    public ByteListUtil() {
    }

    public static int totalLength(List<byte[]> bytes) {
        int length = 0;

        byte[] bArray;
        // The length is added in the loop's update clause, after next() has set bArray, so each
        // array is counted once. An empty list gives 0.
        for (Iterator iterator = bytes.iterator(); iterator.hasNext(); length += bArray.length) {
            bArray = (byte[]) iterator.next();
        }

        return length;
    }

    public static byte[] concat(List<byte[]> bytes) {
        byte[] result = new byte[totalLength(bytes)];
        int total = 0;

        byte[] bArray;
        // total is the write offset. With chunks of 3 and 2 bytes, the first fills result[0..2]
        // and the second result[3..4].
        for (Iterator iterator = bytes.iterator(); iterator.hasNext(); total += bArray.length) {
            bArray = (byte[]) iterator.next();
            System.arraycopy(bArray, 0, result, total, bArray.length);
        }

        return result;
    }
}
