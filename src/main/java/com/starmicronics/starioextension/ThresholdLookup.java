/*
 * Returns the ThresholdTable value for a key. A key outside 0–15 makes get return null, and
 * unboxing that null throws NullPointerException.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public class ThresholdLookup {

    private static final SparseArray table = new ThresholdTable();
    
    public static int getValue(int aiKey) {
        return (Integer) table.get(aiKey);
    }
}
