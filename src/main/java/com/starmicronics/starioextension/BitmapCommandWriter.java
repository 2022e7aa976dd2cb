/*
 * Static entry points through which a builder asks for a DitheredBitmap to be written to its
 * command list as image commands. There are plain, default, legacy, modern, page mode and
 * uncompressed append forms and two write forms. Each of the nine methods throws
 * UnsupportedOperationException as its first and only statement, with a message naming the class
 * and method. So the commands list comes back unchanged, and the failure surfaces at the builder
 * call that asked for the image.
 */
package com.starmicronics.starioextension;

import java.util.List;

/**
 * Writes a DitheredBitmap as the builders' image commands. The image command formats are not in
 * the project, so each call fails (README.md).
 */
public class BitmapCommandWriter {
    public static void appendBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendBitmap");
    }

    /**
     * This adds a pageMode flag to the four-argument form, and both throw the same message. A
     * stack trace, not the message, tells which overload was called.
     */
    public static void appendBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean compression, boolean pageMode) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendBitmap");
    }

    /**
     * This is the only method here that takes horizontal, compression and pageMode together.
     */
    public static void appendDefaultBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression, boolean pageMode) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendDefaultBitmap");
    }

    public static void appendLegacyBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendLegacyBitmap");
    }

    public static void appendModernBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendModernBitmap");
    }

    public static void appendPageModeBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendPageModeBitmap");
    }

    /**
     * This is the only method here with no compression parameter; it takes pageMode instead.
     */
    public static void appendUncompressedBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean pageMode) {
        throw new UnsupportedOperationException("BitmapCommandWriter.appendUncompressedBitmap");
    }

    /**
     * Same parameter list as appendLegacyBitmap, appendModernBitmap and appendPageModeBitmap, so
     * callers can switch among these four without changing arguments.
     */
    public static void writeBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.writeBitmap");
    }

    public static void writePageModeBitmap(List<byte[]> commands, DitheredBitmap bitmap, int width, boolean horizontal, boolean compression) {
        throw new UnsupportedOperationException("BitmapCommandWriter.writePageModeBitmap");
    }
}
