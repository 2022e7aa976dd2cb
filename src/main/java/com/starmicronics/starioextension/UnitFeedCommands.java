package com.starmicronics.starioextension;

import java.util.List;

/**
 * The unit feed commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class UnitFeedCommands {
    public static void appendUnitFeed(List<byte[]> commands, int unit) {
        throw new UnsupportedOperationException("UnitFeedCommands.appendUnitFeed");
    }

    public static void appendDefaultUnitFeed(List<byte[]> commands, int unit) {
        throw new UnsupportedOperationException("UnitFeedCommands.appendDefaultUnitFeed");
    }

    public static void appendLegacyUnitFeed(List<byte[]> commands, int unit) {
        throw new UnsupportedOperationException("UnitFeedCommands.appendLegacyUnitFeed");
    }

    public static void skipUnitFeed(List<byte[]> commands, int unit) {
    }
}
