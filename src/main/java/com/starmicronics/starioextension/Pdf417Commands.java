/*
 * Static entry points for appending a PDF417 symbol to a builder's command list. Each takes the
 * data bytes plus line, column, level, module and aspect values, and one variant also takes a
 * position. All four methods throw UnsupportedOperationException naming themselves and leave the
 * list as passed in.
 */
package com.starmicronics.starioextension;

import java.util.List;

/**
 * The PDF417 commands of the builders. Their bytes are not in the project, so each call fails
 * (README.md).
 */
public class Pdf417Commands {
    public static void appendPdf417(List<byte[]> commands, byte[] data, int line, int column, ICommandBuilder.Pdf417Level level, int module, int aspect) {
        throw new UnsupportedOperationException("Pdf417Commands.appendPdf417");
    }

    public static void appendDefaultPdf417(List<byte[]> commands, byte[] data, int line, int column, ICommandBuilder.Pdf417Level level, int module, int aspect) {
        throw new UnsupportedOperationException("Pdf417Commands.appendDefaultPdf417");
    }

    public static void appendLegacyPdf417(List<byte[]> commands, byte[] data, int line, int column, ICommandBuilder.Pdf417Level level, int module, int aspect) {
        throw new UnsupportedOperationException("Pdf417Commands.appendLegacyPdf417");
    }

    /**
     * Same parameters as appendPdf417 with a trailing position, matching
     * ICommandBuilder.appendPdf417WithAbsolutePosition.
     */
    public static void appendPdf417WithPosition(List<byte[]> commands, byte[] data, int line, int column, ICommandBuilder.Pdf417Level level, int module, int aspect, int position) {
        throw new UnsupportedOperationException("Pdf417Commands.appendPdf417WithPosition");
    }
}
