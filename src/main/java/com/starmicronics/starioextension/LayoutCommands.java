/*
 * Appenders sharing one (list, position) signature: the four None methods leave the list
 * unchanged, while appendEmptyCommand adds one zero-length array.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class LayoutCommands {
    public static void appendFeedNone(List<byte[]> commands, int position) {

    }

    public static void appendCutNone(List<byte[]> commands, int position) {

    }

    public static void appendPrintNone(List<byte[]> commands, int position) {
        // Nothing.
    }

    public static void appendSpeedNone(List<byte[]> commands, int position) {
        // Nothing.
    }

    public static void appendEmptyCommand(List<byte[]> commands, int position) {
        if (position < 0) {
            position = 0;
        }

        // A zero-length entry contributes no bytes when the list is joined, but it still counts as
        // one list element.
        commands.add(new byte[] {});
    }
}
