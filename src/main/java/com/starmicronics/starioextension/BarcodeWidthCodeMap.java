/*
 * Maps each barcode width mode to a one-byte width code, filled once in the constructor. The codes
 * repeat across the plain modes: Mode1, Mode4 and Mode7 give 2, Mode2, Mode5 and Mode8 give 3, and
 * Mode3, Mode6 and Mode9 give 4.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BarcodeWidthCodeMap extends HashMap<ICommandBuilder.BarcodeWidth, Byte> {
    public BarcodeWidthCodeMap() {
        put(ICommandBuilder.BarcodeWidth.Mode1, (byte)2);
        put(ICommandBuilder.BarcodeWidth.Mode2, (byte)3);
        put(ICommandBuilder.BarcodeWidth.Mode3, (byte)4);
        put(ICommandBuilder.BarcodeWidth.Mode4, (byte)2);
        put(ICommandBuilder.BarcodeWidth.Mode5, (byte)3);
        put(ICommandBuilder.BarcodeWidth.Mode6, (byte)4);
        put(ICommandBuilder.BarcodeWidth.Mode7, (byte)2);
        put(ICommandBuilder.BarcodeWidth.Mode8, (byte)3);
        put(ICommandBuilder.BarcodeWidth.Mode9, (byte)4);
        // ExtMode1 to ExtMode8 map to codes 1 to 8 in order, and ExtMode9 goes back to 1, so it
        // has the same code as ExtMode1.
        put(ICommandBuilder.BarcodeWidth.ExtMode1, (byte)1);
        put(ICommandBuilder.BarcodeWidth.ExtMode2, (byte)2);
        put(ICommandBuilder.BarcodeWidth.ExtMode3, (byte)3);
        put(ICommandBuilder.BarcodeWidth.ExtMode4, (byte)4);
        put(ICommandBuilder.BarcodeWidth.ExtMode5, (byte)5);
        put(ICommandBuilder.BarcodeWidth.ExtMode6, (byte)6);
        put(ICommandBuilder.BarcodeWidth.ExtMode7, (byte)7);
        put(ICommandBuilder.BarcodeWidth.ExtMode8, (byte)8);
        put(ICommandBuilder.BarcodeWidth.ExtMode9, (byte)1);
    }
}
