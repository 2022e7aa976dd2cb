/*
 * Maps the ASCII digit bytes '0' to '9' (0x30 to 0x39) to the seven-module patterns that
 * Ean8Barcode uses for the left half. Each pattern starts with 0 and ends with 1.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class EanLeftCodeTable extends SparseArray<String> {

    public EanLeftCodeTable() {
        super();

        // Keys are appended in ascending order, which matches SparseArray.append's fast path of
        // adding at the end.
        this.append(0x30, "0001101");
        this.append(0x31, "0011001");
        this.append(0x32, "0010011");
        this.append(0x33, "0111101");
        this.append(0x34, "0100011");
        this.append(0x35, "0110001");
        this.append(0x36, "0101111");
        this.append(0x37, "0111011");
        this.append(0x38, "0110111");
        this.append(0x39, "0001011");
    }
}
