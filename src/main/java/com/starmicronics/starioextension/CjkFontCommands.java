package com.starmicronics.starioextension;

import java.util.List;

/**
 * The CJK font commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class CjkFontCommands {
    public static void appendCjkFont(List<byte[]> commands, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
        throw new UnsupportedOperationException("CjkFontCommands.appendCjkFont");
    }

    public static void appendCjkFonts(List<byte[]> commands, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
        throw new UnsupportedOperationException("CjkFontCommands.appendCjkFonts");
    }

    public static void appendDefaultCjkFont(List<byte[]> commands, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
        throw new UnsupportedOperationException("CjkFontCommands.appendDefaultCjkFont");
    }

    public static void appendLegacyCjkFont(List<byte[]> commands, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
        throw new UnsupportedOperationException("CjkFontCommands.appendLegacyCjkFont");
    }

    public static void skipCjkFont(List<byte[]> commands, ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
    }
}
