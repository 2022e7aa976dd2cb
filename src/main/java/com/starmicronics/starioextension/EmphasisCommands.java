/*
 * Emphasis-related helpers that write into a shared command list. Each helper appends one array,
 * except the underline helper, which appends nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class EmphasisCommands {
    public static void appendEmphasisBytes(List<byte[]> commandList, boolean on) {
        BooleanBitMap2 map = new BooleanBitMap2();
        // Three bytes: 0x1B, 'E', then 0x00 for off or 0x01 for on, taken from BooleanBitMap2.
        commandList.add(new byte[]{0x1B, (byte)'E', map.get(on)});
    }

    public static void appendInvertBytes(List<byte[]> commandList, boolean invert) {
        BooleanFlagMap map = new BooleanFlagMap();
        // Two bytes: 0x1B, followed by whatever BooleanFlagMap gives for the flag.
        commandList.add(new byte[]{0x1B, map.get(invert)});
    }

    public static void appendUnderlineNoOp(List<byte[]> commandList, boolean on) {
        // do nothing
    }
}
