/*
 * Maps the eighteen BarcodeWidth modes put here to ASCII digit bytes. BarcodeWidthValueMap maps
 * the same keys to plain numbers instead. The Mode and ExtMode series share digits, so the byte
 * alone cannot tell which series a width came from.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BarcodeWidthAsciiMap extends HashMap<ICommandBuilder.BarcodeWidth, Byte> {
    /**
     * ModeN and ExtModeN both give '0' + N. For example, Mode4 and ExtMode4 both map to '4', byte
     * 52.
     */
    public BarcodeWidthAsciiMap() {
        put(ICommandBuilder.BarcodeWidth.Mode1, (byte) '1');   // 49
        put(ICommandBuilder.BarcodeWidth.Mode2, (byte) '2');   // 50
        put(ICommandBuilder.BarcodeWidth.Mode3, (byte) '3');   // 51
        put(ICommandBuilder.BarcodeWidth.Mode4, (byte) '4');   // 52
        put(ICommandBuilder.BarcodeWidth.Mode5, (byte) '5');   // 53
        put(ICommandBuilder.BarcodeWidth.Mode6, (byte) '6');   // 54
        put(ICommandBuilder.BarcodeWidth.Mode7, (byte) '7');   // 55
        put(ICommandBuilder.BarcodeWidth.Mode8, (byte) '8');   // 56
        put(ICommandBuilder.BarcodeWidth.Mode9, (byte) '9');   // 57
        put(ICommandBuilder.BarcodeWidth.ExtMode1, (byte) '1');   // 49
        put(ICommandBuilder.BarcodeWidth.ExtMode2, (byte) '2');   // 50
        put(ICommandBuilder.BarcodeWidth.ExtMode3, (byte) '3');   // 51
        put(ICommandBuilder.BarcodeWidth.ExtMode4, (byte) '4');   // 52
        put(ICommandBuilder.BarcodeWidth.ExtMode5, (byte) '5');   // 53
        put(ICommandBuilder.BarcodeWidth.ExtMode6, (byte) '6');   // 54
        put(ICommandBuilder.BarcodeWidth.ExtMode7, (byte) '7');   // 55
        put(ICommandBuilder.BarcodeWidth.ExtMode8, (byte) '8');   // 56
        put(ICommandBuilder.BarcodeWidth.ExtMode9, (byte) '9');   // 57
    }
}
