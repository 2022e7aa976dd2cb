/*
 * Keys the ten ASCII digit characters '0' to '9' by their int codes, all holding the same String
 * value; any other key reads as null.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class DigitLabelMap extends SparseArray<String> {
    public DigitLabelMap() {
        append((int) '0', "");
        append((int) '1', "");
        append((int) '2', "");
        append((int) '3', "");
        append((int) '4', "");
        append((int) '5', "");
        append((int) '6', "");
        append((int) '7', "");
        append((int) '8', "");
        append((int) '9', "");
    }
}
