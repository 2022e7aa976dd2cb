/*
 * Gives one byte for each QR error correction level L, M, Q and H; addQrCodeNative puts it in its
 * level command.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class QrLevelDigitMap extends HashMap<ICommandBuilder.QrCodeLevel, Byte> {
    public QrLevelDigitMap() {
        put(ICommandBuilder.QrCodeLevel.L, (byte) 0x30);
        put(ICommandBuilder.QrCodeLevel.M, (byte) 0x31);
        put(ICommandBuilder.QrCodeLevel.Q, (byte) 0x32);
        put(ICommandBuilder.QrCodeLevel.H, (byte) 0x33);
    }
}
