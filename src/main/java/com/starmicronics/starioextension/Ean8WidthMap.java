/*
 * Gives the module width for each barcode width mode used by Ean8Barcode: Mode1 to Mode5 give 2 to
 * 6, Mode6 to Mode9 give 1, and the Ext modes repeat the same values.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class Ean8WidthMap extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    public final Ean8Barcode barcode;

    public Ean8WidthMap(Ean8Barcode ean8Barcode) {
        barcode = ean8Barcode;
        // Width grows by one per mode, so Mode1 gives 2 and Mode5 gives 6.
        this.put(ICommandBuilder.BarcodeWidth.Mode1, 2);
        this.put(ICommandBuilder.BarcodeWidth.Mode2, 3);
        this.put(ICommandBuilder.BarcodeWidth.Mode3, 4);
        this.put(ICommandBuilder.BarcodeWidth.Mode4, 5);
        this.put(ICommandBuilder.BarcodeWidth.Mode5, 6);
        // Modes 6 to 9 all collapse to the narrowest width of 1.
        this.put(ICommandBuilder.BarcodeWidth.Mode6, 1);
        this.put(ICommandBuilder.BarcodeWidth.Mode7, 1);
        this.put(ICommandBuilder.BarcodeWidth.Mode8, 1);
        this.put(ICommandBuilder.BarcodeWidth.Mode9, 1);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode1, 2);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode2, 3);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode3, 4);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode4, 5);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode5, 6);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode6, 1);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode7, 1);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode8, 1);
        this.put(ICommandBuilder.BarcodeWidth.ExtMode9, 1);
    }
}
