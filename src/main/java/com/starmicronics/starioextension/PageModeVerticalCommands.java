package com.starmicronics.starioextension;

import java.util.List;

/**
 * The vertical position commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class PageModeVerticalCommands {
    public static void appendVerticalPosition(List<byte[]> commands, int position) {
        throw new UnsupportedOperationException("PageModeVerticalCommands.appendVerticalPosition");
    }

    public static void appendDefaultVerticalPosition(List<byte[]> commands, int position) {
        throw new UnsupportedOperationException("PageModeVerticalCommands.appendDefaultVerticalPosition");
    }

    public static void appendLegacyVerticalPosition(List<byte[]> commands, int position) {
        throw new UnsupportedOperationException("PageModeVerticalCommands.appendLegacyVerticalPosition");
    }

    public static void appendPageModeVerticalPosition(List<byte[]> commands, int position) {
        throw new UnsupportedOperationException("PageModeVerticalCommands.appendPageModeVerticalPosition");
    }

    public static void skipVerticalPosition(List<byte[]> commands, int position) {
    }
}
