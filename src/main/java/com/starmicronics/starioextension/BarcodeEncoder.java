package com.starmicronics.starioextension;

/**
 * Draws a barcode as a bitmap for BarcodeCommandWriter.addBitmapBarcode: the bars as one image
 * line of getWidth() dots, and the human readable text as 24 lines.
 */
public abstract class BarcodeEncoder {
    public abstract void encode(byte[] data, ICommandBuilder.BarcodeWidth width);

    public abstract byte[] getImageData();

    public abstract byte[] getHriImageData();

    public abstract int getWidth();

    public static class BarcodeRendererFactory {
        /**
         * The bitmap barcode renderers are not in the build (README.md).
         */
        public static BarcodeEncoder create(ICommandBuilder.BarcodeSymbology symbology, int maxWidth) {
            throw new UnsupportedOperationException("Bitmap barcodes are not available: " + symbology);
        }
    }
}
