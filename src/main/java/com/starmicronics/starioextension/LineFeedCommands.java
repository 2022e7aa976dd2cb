/*
 * Appends line-feed entries to a byte-array command list. Only addLineFeeds can emit bytes; the
 * other methods add a single empty array or nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class LineFeedCommands {

    public static void addLineFeed(List<byte[]> commands) {
        commands.add(new byte[]{});
    }

    public static void addLineFeeds(List<byte[]> commands, int lineFeeds) {
        // Counts are clamped to 0..127 so they fit in one signed byte. For example, 300 sends 127,
        // while -4 becomes 0 and appends nothing.
        if (lineFeeds < 0) {
            lineFeeds = 0;
        }

        if (lineFeeds > 127) {
            lineFeeds = 127;
        }

        if (lineFeeds == 0) return;

        commands.add(new byte[]{0x1b, 97, (byte) lineFeeds});
    }

    public static void addEmptyLine(List<byte[]> commands) {
        commands.add(new byte[]{});
    }

    public static void addEmptyLines(List<byte[]> commands, int lineFeeds) {
        if (lineFeeds < 0) {
            lineFeeds = 0;
        }
        commands.add(new byte[]{});
    }

    public static void skipLineFeed(List<byte[]> commands) {}

    public static void skipLineFeeds(List<byte[]> commands, int lineFeeds) {}
}
