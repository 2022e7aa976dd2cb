package com.starmicronics.starioextension;

import java.util.List;

/**
 * The black mark commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class BlackMarkCommands {
    public static void appendBlackMark(List<byte[]> commands, ICommandBuilder.BlackMarkType type) {
        throw new UnsupportedOperationException("BlackMarkCommands.appendBlackMark");
    }

    public static void appendDefaultBlackMark(List<byte[]> commands, ICommandBuilder.BlackMarkType type) {
        throw new UnsupportedOperationException("BlackMarkCommands.appendDefaultBlackMark");
    }

    public static void appendLegacyBlackMark(List<byte[]> commands, ICommandBuilder.BlackMarkType type) {
        throw new UnsupportedOperationException("BlackMarkCommands.appendLegacyBlackMark");
    }

    public static void skipBlackMark(List<byte[]> commands, ICommandBuilder.BlackMarkType type) {
    }
}
