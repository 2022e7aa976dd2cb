/*
 * Maps the ASCII digits '0' to '9' to seven-module patterns for the right half. Each pattern is
 * the bitwise complement of the left-table entry for the same digit; for '0', 0001101 becomes
 * 1110010.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class EanRightCodeTable extends SparseArray<String> {

    public EanRightCodeTable() {
        super();

        // Changing one pattern here without the matching left-table entry breaks the complement
        // relation between the two tables.
        this.append(0x30, "1110010");
        this.append(0x31, "1100110");
        this.append(0x32, "1101100");
        this.append(0x33, "1000010");
        this.append(0x34, "1011100");
        this.append(0x35, "1001110");
        this.append(0x36, "1010000");
        this.append(0x37, "1000100");
        this.append(0x38, "1001000");
        this.append(0x39, "1110100");
    }
}
