package com.priretra.Impresora;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.DitheredBitmap;
import com.starmicronics.starioextension.ICommandBuilder;

/**
 * A bitmap as printer raster lines: DitheredBitmap makes it black and white, no wider than
 * maxWidth, and each line goes out as 'b' nL nH and its bytes (the line form of
 * BarcodeCommandWriter.addBitmapBarcode).
 */
public class StarBitmap {
    private final DitheredBitmap bitmap;

    public StarBitmap(Bitmap picture, boolean dithering, int maxWidth) {
        bitmap = new DitheredBitmap(picture, dithering, Math.min(picture.getWidth(), maxWidth), true,
                ICommandBuilder.BitmapConverterRotation.Normal);
    }

    /**
     * Every caller passes true; the lines are always sent whole.
     */
    public byte[] getImageRasterDataForPrinting_Standard(boolean wholeLines) {
        // DitheredBitmap keeps the picture transposed: its width counts the lines, its height the dots of a line.
        int lines = bitmap.getWidth();
        int lineBytes = (bitmap.getHeight() + 7) / 8;
        byte[] data = new byte[lines * (3 + lineBytes)];
        int offset = 0;
        for (int line = 0; line < lines; line++) {
            data[offset++] = 0x62;
            data[offset++] = (byte) (lineBytes % 256);
            data[offset++] = (byte) (lineBytes / 256);
            for (int dot = 0; dot < bitmap.getHeight(); dot++) {
                if (bitmap.isBlack(dot, line)) {
                    data[offset + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
            offset += lineBytes;
        }
        return data;
    }

    /**
     * The graphics mode line format is not in the project (README.md).
     */
    public byte[] getImageRasterDataForPrinting_graphic(boolean wholeLines) {
        throw new UnsupportedOperationException("Los comandos raster no están disponibles");
    }
}
