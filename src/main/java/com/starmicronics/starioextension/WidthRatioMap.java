/*
 * Maps each listed barcode width mode to 2, 3 or 4: Mode1, Mode4 and Mode7 give 2, Mode2, Mode5
 * and Mode8 give 3, and Mode3, Mode6 and Mode9 give 4. Each ExtMode has the same value as its
 * Mode.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class WidthRatioMap extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    /**
     * Set by the constructor; nothing in this class reads it.
     */
    public final WideNarrowBarcode owner;

    {
        // The instance initializer fills the map before the constructor body sets owner; get
        // returns null for a mode not put here.
        put(ICommandBuilder.BarcodeWidth.Mode1, 2);
        put(ICommandBuilder.BarcodeWidth.Mode2, 3);
        put(ICommandBuilder.BarcodeWidth.Mode3, 4);
        put(ICommandBuilder.BarcodeWidth.Mode4, 2);
        put(ICommandBuilder.BarcodeWidth.Mode5, 3);
        put(ICommandBuilder.BarcodeWidth.Mode6, 4);
        put(ICommandBuilder.BarcodeWidth.Mode7, 2);
        put(ICommandBuilder.BarcodeWidth.Mode8, 3);
        put(ICommandBuilder.BarcodeWidth.Mode9, 4);
        put(ICommandBuilder.BarcodeWidth.ExtMode1, 2);
        put(ICommandBuilder.BarcodeWidth.ExtMode2, 3);
        put(ICommandBuilder.BarcodeWidth.ExtMode3, 4);
        put(ICommandBuilder.BarcodeWidth.ExtMode4, 2);
        put(ICommandBuilder.BarcodeWidth.ExtMode5, 3);
        put(ICommandBuilder.BarcodeWidth.ExtMode6, 4);
        put(ICommandBuilder.BarcodeWidth.ExtMode7, 2);
        put(ICommandBuilder.BarcodeWidth.ExtMode8, 3);
        put(ICommandBuilder.BarcodeWidth.ExtMode9, 4);
    }

    public WidthRatioMap(WideNarrowBarcode owner) {
        this.owner = owner;
    }
}
