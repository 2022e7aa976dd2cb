package com.starmicronics.starioextension;

import java.util.List;

/**
 * The invert commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class InvertCommands {
    public static void appendInvert(List<byte[]> commands, boolean invert) {
        throw new UnsupportedOperationException("InvertCommands.appendInvert");
    }

    public static void appendDefaultInvert(List<byte[]> commands, boolean invert) {
        throw new UnsupportedOperationException("InvertCommands.appendDefaultInvert");
    }

    public static void appendLegacyInvert(List<byte[]> commands, boolean invert) {
        throw new UnsupportedOperationException("InvertCommands.appendLegacyInvert");
    }

    public static void skipInvert(List<byte[]> commands, boolean invert) {
    }
}
