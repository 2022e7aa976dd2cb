/*
 * Maps each listed barcode width mode to an integer: Mode1 to Mode3 give 6, 9, 12, Mode4 to Mode6
 * give 5, 8, 10, and Mode7 to Mode9 give 4, 6, 8. Each ExtMode has the same value as its Mode.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class WidthHeightMap extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    /**
     * Set by the constructor; nothing in this class reads it.
     */
    public final WideNarrowBarcode owner;

    {
        // The instance initializer fills the map before the constructor body sets owner; get
        // returns null for a mode not put here.
        put(ICommandBuilder.BarcodeWidth.Mode1, 6);
        put(ICommandBuilder.BarcodeWidth.Mode2, 9);
        put(ICommandBuilder.BarcodeWidth.Mode3, 12);
        put(ICommandBuilder.BarcodeWidth.Mode4, 5);
        put(ICommandBuilder.BarcodeWidth.Mode5, 8);
        put(ICommandBuilder.BarcodeWidth.Mode6, 10);
        put(ICommandBuilder.BarcodeWidth.Mode7, 4);
        put(ICommandBuilder.BarcodeWidth.Mode8, 6);
        put(ICommandBuilder.BarcodeWidth.Mode9, 8);
        put(ICommandBuilder.BarcodeWidth.ExtMode1, 6);
        put(ICommandBuilder.BarcodeWidth.ExtMode2, 9);
        put(ICommandBuilder.BarcodeWidth.ExtMode3, 12);
        put(ICommandBuilder.BarcodeWidth.ExtMode4, 5);
        put(ICommandBuilder.BarcodeWidth.ExtMode5, 8);
        put(ICommandBuilder.BarcodeWidth.ExtMode6, 10);
        put(ICommandBuilder.BarcodeWidth.ExtMode7, 4);
        put(ICommandBuilder.BarcodeWidth.ExtMode8, 6);
        put(ICommandBuilder.BarcodeWidth.ExtMode9, 8);
    }

    public WidthHeightMap(WideNarrowBarcode owner) {
        this.owner = owner;
    }
}
