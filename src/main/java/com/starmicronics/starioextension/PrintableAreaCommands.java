package com.starmicronics.starioextension;

import java.util.List;

/**
 * The printable area commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md).
 */
public class PrintableAreaCommands {
    public static void appendPrintableArea(List<byte[]> commands, ICommandBuilder.PrintableAreaType type) {
        throw new UnsupportedOperationException("PrintableAreaCommands.appendPrintableArea");
    }

    public static void appendDefaultPrintableArea(List<byte[]> commands, ICommandBuilder.PrintableAreaType type) {
        throw new UnsupportedOperationException("PrintableAreaCommands.appendDefaultPrintableArea");
    }

    public static void appendLegacyPrintableArea(List<byte[]> commands, ICommandBuilder.PrintableAreaType type) {
        throw new UnsupportedOperationException("PrintableAreaCommands.appendLegacyPrintableArea");
    }
}
