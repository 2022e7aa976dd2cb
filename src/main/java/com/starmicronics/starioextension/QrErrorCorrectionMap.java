package com.starmicronics.starioextension;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

/**
 * The zxing error correction level of each QR code level, for addQrCodeBitmap.
 */
public final class QrErrorCorrectionMap extends HashMap<ICommandBuilder.QrCodeLevel, ErrorCorrectionLevel> {
    public QrErrorCorrectionMap() {
        put(ICommandBuilder.QrCodeLevel.L, ErrorCorrectionLevel.L);
        put(ICommandBuilder.QrCodeLevel.M, ErrorCorrectionLevel.M);
        put(ICommandBuilder.QrCodeLevel.Q, ErrorCorrectionLevel.Q);
        put(ICommandBuilder.QrCodeLevel.H, ErrorCorrectionLevel.H);
    }
}
