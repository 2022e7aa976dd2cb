package com.starmicronics.starioextension;

import android.util.SparseArray;

/**
 * A SparseArray fixed at construction with sixteen entries, keys 0 to 15, appended in ascending
 * order so that append stays cheap. The values strictly increase from 0 to 251.
 */
public final class ThresholdTable extends SparseArray {
    
    public ThresholdTable() {
        append(0, 0);
        append(1, 1);
        append(2, 3);
        append(3, 7);
        append(4, 15);
        append(5, 16);
        append(6, 31);
        append(7, 49);
        append(8, 56);
        append(9, 63);
        append(10, 121);
        append(11, 127);
        append(12, 170);
        append(13, 238);
        append(14, 247);
        append(15, 251);
    }
}
