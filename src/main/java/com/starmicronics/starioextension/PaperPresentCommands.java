package com.starmicronics.starioextension;

import java.util.List;

/**
 * The paper present status commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class PaperPresentCommands {
    public static void appendPaperPresentStatus(List<byte[]> commands, ICommandBuilder.PaperPresentStatusType type) {
        throw new UnsupportedOperationException("PaperPresentCommands.appendPaperPresentStatus");
    }

    public static void appendDefaultPaperPresentStatus(List<byte[]> commands, ICommandBuilder.PaperPresentStatusType type) {
        throw new UnsupportedOperationException("PaperPresentCommands.appendDefaultPaperPresentStatus");
    }

    public static void appendLegacyPaperPresentStatus(List<byte[]> commands, ICommandBuilder.PaperPresentStatusType type) {
        throw new UnsupportedOperationException("PaperPresentCommands.appendLegacyPaperPresentStatus");
    }

    public static void skipPaperPresentStatus(List<byte[]> commands, ICommandBuilder.PaperPresentStatusType type) {
    }
}
