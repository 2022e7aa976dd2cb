/*
 * Appends print-position commands whose position is clamped to 0 to 1024 and sent as a low byte
 * followed by a high byte. The no-op variant keeps the same signature and appends nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class PositionCommands {
    /**
     * Negative positions become 0 and anything over 1024 becomes 1024, so no exception is ever
     * thrown for the value.
     */
    public static void appendHorizontalPosition(List<byte[]> commands, int position) {
        if (position < 0) {
            position = 0;
        }
        if (position > 1024) {
            position = 1024;
        }
        // Splits the position into two bytes, low first: 300 gives nL 44 and nH 1, and 1024 gives
        // nL 0 and nH 4.
        byte nL = (byte) (position % 256);
        byte nH = (byte) (position / 256);
        byte[] selectionCommand = new byte[]{0x1b, 0x24, nL, nH};
        commands.add(selectionCommand);
    }

    /**
     * Uses the same clamping and byte split as appendHorizontalPosition, but adds a five-byte
     * array with the prefix 0x1b, 0x1d, 0x41.
     */
    public static void appendAbsolutePosition(List<byte[]> commands, int position) {
        if (position < 0) {
            position = 0;
        }
        if (position > 1024) {
            position = 1024;
        }
        byte nL = (byte) (position % 256);
        byte nH = (byte) (position / 256);
        byte[] selectionCommand = new byte[]{0x1b, 0x1d, 0x41, nL, nH};
        commands.add(selectionCommand);
    }

    /**
     * Ignores the position, so even out-of-range values have no effect.
     */
    public static void appendPositionNoOp(List<byte[]> commands, int position) {
    }
}
