/*
 * Lookup table from each barcode width mode to a module width value, passed by
 * CodabarBarcodeCommands.encode along with the bar width for the same mode; a mode with no entry
 * makes get return null.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.BarcodeWidth;

import java.util.HashMap;

@SuppressWarnings("serial")
public class BarcodeModuleWidthMap extends HashMap<BarcodeWidth, Integer> {
    private final CodabarBarcodeCommands owner;

    public BarcodeModuleWidthMap(CodabarBarcodeCommands owner) {
        this.owner = owner;

        // Modes 1-3 give 6, 9, 12; modes 4-6 give 5, 8, 10; modes 7-9 give 4, 6, 8. Within each
        // group the value grows with the bar-width map's 2, 3, 4.
        put(BarcodeWidth.Mode1, 6);
        put(BarcodeWidth.Mode2, 9);
        put(BarcodeWidth.Mode3, 12);
        put(BarcodeWidth.Mode4, 5);
        put(BarcodeWidth.Mode5, 8);
        put(BarcodeWidth.Mode6, 10);
        put(BarcodeWidth.Mode7, 4);
        put(BarcodeWidth.Mode8, 6);
        put(BarcodeWidth.Mode9, 8);

        // Extended modes copy Mode1 to Mode9 exactly.
        put(BarcodeWidth.ExtMode1, 6);
        put(BarcodeWidth.ExtMode2, 9);
        put(BarcodeWidth.ExtMode3, 12);
        put(BarcodeWidth.ExtMode4, 5);
        put(BarcodeWidth.ExtMode5, 8);
        put(BarcodeWidth.ExtMode6, 10);
        put(BarcodeWidth.ExtMode7, 4);
        put(BarcodeWidth.ExtMode8, 6);
        put(BarcodeWidth.ExtMode9, 8);
    }
}
