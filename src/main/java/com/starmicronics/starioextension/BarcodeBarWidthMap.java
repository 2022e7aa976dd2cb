/*
 * Lookup table from each barcode width mode to a bar width value, read by
 * CodabarBarcodeCommands.encode together with the BarcodeModuleWidthMap value for the same mode. A
 * fresh map is built on each encode call, so its contents are exactly what this constructor puts.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.BarcodeWidth;

import java.util.HashMap;

@SuppressWarnings("serial")
public class BarcodeBarWidthMap extends HashMap<BarcodeWidth, Integer> {
    private final CodabarBarcodeCommands owner;

    public BarcodeBarWidthMap(CodabarBarcodeCommands owner) {
        this.owner = owner;

        // Values cycle 2, 3, 4 across each group of three modes, so Mode1, Mode4 and Mode7 all
        // give 2.
        put(BarcodeWidth.Mode1, 2);
        put(BarcodeWidth.Mode2, 3);
        put(BarcodeWidth.Mode3, 4);
        put(BarcodeWidth.Mode4, 2);
        put(BarcodeWidth.Mode5, 3);
        put(BarcodeWidth.Mode6, 4);
        put(BarcodeWidth.Mode7, 2);
        put(BarcodeWidth.Mode8, 3);
        put(BarcodeWidth.Mode9, 4);

        // Extended modes repeat the standard modes' values one for one.
        put(BarcodeWidth.ExtMode1, 2);
        put(BarcodeWidth.ExtMode2, 3);
        put(BarcodeWidth.ExtMode3, 4);
        put(BarcodeWidth.ExtMode4, 2);
        put(BarcodeWidth.ExtMode5, 3);
        put(BarcodeWidth.ExtMode6, 4);
        put(BarcodeWidth.ExtMode7, 2);
        put(BarcodeWidth.ExtMode8, 3);
        put(BarcodeWidth.ExtMode9, 4);
    }
}
