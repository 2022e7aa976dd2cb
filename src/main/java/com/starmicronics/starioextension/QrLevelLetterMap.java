/*
 * Gives one byte for each QR error correction level; addPdf417Command puts it in its header, and a
 * level with no entry fails on unboxing.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class QrLevelLetterMap extends HashMap<ICommandBuilder.QrCodeLevel, Byte> {
    public QrLevelLetterMap() {
        put(ICommandBuilder.QrCodeLevel.L, (byte) 0x4c);
        put(ICommandBuilder.QrCodeLevel.M, (byte) 0x4d);
        put(ICommandBuilder.QrCodeLevel.Q, (byte) 0x51);
        put(ICommandBuilder.QrCodeLevel.H, (byte) 0x48);
    }
}
