package com.starmicronics.starioextension;

import java.util.List;

/**
 * The international character set commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class InternationalCommands {
    public static void appendInternational(List<byte[]> commands, ICommandBuilder.InternationalType type) {
        throw new UnsupportedOperationException("InternationalCommands.appendInternational");
    }

    public static void appendDefaultInternational(List<byte[]> commands, ICommandBuilder.InternationalType type) {
        throw new UnsupportedOperationException("InternationalCommands.appendDefaultInternational");
    }

    public static void appendLegacyInternational(List<byte[]> commands, ICommandBuilder.InternationalType type) {
        throw new UnsupportedOperationException("InternationalCommands.appendLegacyInternational");
    }

    public static void skipInternational(List<byte[]> commands, ICommandBuilder.InternationalType type) {
    }
}
