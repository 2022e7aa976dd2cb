package com.starmicronics.starioextension;

import java.util.List;

/**
 * The initialization commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class InitializationCommands {
    public static void appendInitialization(List<byte[]> commands, ICommandBuilder.InitializationType type) {
        throw new UnsupportedOperationException("InitializationCommands.appendInitialization");
    }

    public static void appendDefaultInitialization(List<byte[]> commands, ICommandBuilder.InitializationType type) {
        throw new UnsupportedOperationException("InitializationCommands.appendDefaultInitialization");
    }

    public static void appendLegacyInitialization(List<byte[]> commands, ICommandBuilder.InitializationType type) {
        throw new UnsupportedOperationException("InitializationCommands.appendLegacyInitialization");
    }

    public static void skipInitialization(List<byte[]> commands, ICommandBuilder.InitializationType type) {
    }
}
