/*
 * Maps each ASCII digit '0' to '9', by char code, to an int from 0 to 28. Because '0' maps to 0,
 * the default of get(key), spotting a missing key needs get(key, default).
 */
package com.starmicronics.starioextension;

import android.util.SparseIntArray;

public final class DigitValueMap extends SparseIntArray {
    public DigitValueMap() {
        append((int) '0',  0);
        append((int) '1', 11);
        append((int) '2', 13);
        append((int) '3', 14);
        append((int) '4', 19);
        append((int) '5', 25);
        append((int) '6', 28);
        append((int) '7', 21);
        append((int) '8', 22);
        append((int) '9', 26);
    }
}
