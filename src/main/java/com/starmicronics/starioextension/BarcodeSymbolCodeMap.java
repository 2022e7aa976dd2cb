/*
 * Lookup table that gives the single ASCII letter byte, 'A' to 'I', for each of the nine barcode
 * symbologies put here. Callers fetch the byte with get.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BarcodeSymbolCodeMap extends HashMap<ICommandBuilder.BarcodeSymbology, Byte> {
    /**
     * The letters do not follow the order of the puts: UPCA is 'A' while UPCE is 'B', and JAN13 is
     * 'C' ahead of JAN8's 'D'.
     */
    public BarcodeSymbolCodeMap() {
        put(ICommandBuilder.BarcodeSymbology.UPCE, (byte) 'B');        // 66
        put(ICommandBuilder.BarcodeSymbology.UPCA, (byte) 'A');        // 65
        put(ICommandBuilder.BarcodeSymbology.JAN8, (byte) 'D');        // 68
        put(ICommandBuilder.BarcodeSymbology.JAN13, (byte) 'C');       // 67
        put(ICommandBuilder.BarcodeSymbology.Code39, (byte) 'E');      // 69
        put(ICommandBuilder.BarcodeSymbology.ITF, (byte) 'F');         // 70
        put(ICommandBuilder.BarcodeSymbology.Code128, (byte) 'I');     // 73
        put(ICommandBuilder.BarcodeSymbology.Code93, (byte) 'H');      // 72
        put(ICommandBuilder.BarcodeSymbology.NW7, (byte) 'G');         // 71
    }
}
