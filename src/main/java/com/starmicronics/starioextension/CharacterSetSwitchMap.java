/*
 * Builds, when the class loads, a table from each CodeSet constant's ordinal to a switch case
 * number: 1 to 4 for ShiftA, ShiftB, B and C, and 0 for any other.
 */
package com.starmicronics.starioextension;

// Maps barcode code set ordinals to switch case indices.
public class CharacterSetSwitchMap {
    public static final int[] $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet;

    static {
        // The array is sized by values(), so each ordinal is a valid index. A NoSuchFieldError on
        // one constant leaves its slot at 0, and the remaining slots still get filled.
        $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet = new int[BarcodeCommandWriter.CodeSet.values().length];
        try {
            $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet[BarcodeCommandWriter.CodeSet.ShiftA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet[BarcodeCommandWriter.CodeSet.ShiftB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet[BarcodeCommandWriter.CodeSet.B.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$BarcodeCommandWriter$CodeSet[BarcodeCommandWriter.CodeSet.C.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
