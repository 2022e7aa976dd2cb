/*
 * Maps each of nine barcode symbologies to one command code byte, running consecutively from 48
 * for UPCE to 56 for NW7. Because it is a HashMap, a symbology with no entry makes get return
 * null.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BarcodeSymbologyCodeMap extends HashMap<ICommandBuilder.BarcodeSymbology, Byte> {
    public BarcodeSymbologyCodeMap() {
        put(ICommandBuilder.BarcodeSymbology.UPCE, (byte) 48);
        put(ICommandBuilder.BarcodeSymbology.UPCA, (byte) 49);
        put(ICommandBuilder.BarcodeSymbology.JAN8, (byte) 50);
        put(ICommandBuilder.BarcodeSymbology.JAN13, (byte) 51);
        put(ICommandBuilder.BarcodeSymbology.Code39, (byte) 52);
        put(ICommandBuilder.BarcodeSymbology.ITF, (byte) 53);
        put(ICommandBuilder.BarcodeSymbology.Code128, (byte) 54);
        put(ICommandBuilder.BarcodeSymbology.Code93, (byte) 55);
        put(ICommandBuilder.BarcodeSymbology.NW7, (byte) 56);
    }
}
