/*
 * Fills a SparseArray with keys 48 to 57, the char codes of '0' to '9', appended in ascending
 * order, which SparseArray.append stores cheaply at the end.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class DigitStringSparseArray extends SparseArray<String> {
    public DigitStringSparseArray() {
        super();

        append('0', "");
        append('1', "");
        append('2', "");
        append('3', "");
        append('4', "");
        append('5', "");
        append('6', "");
        append('7', "");
        append('8', "");
        append('9', "");
    }
}
