/*
 * Appends line-spacing entries to a byte-array list. addLineSpacingCode is the only method that
 * emits bytes; the others append a single empty array or nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class LineSpacingCommands {

    public static void addLineSpacing(List<byte[]> commands, int lineSpacing) {
        if (lineSpacing < 0) {
            lineSpacing = 0;
        }

        commands.add(new byte[]{});
    }

    public static void addLineSpacingFixed(List<byte[]> commands, int lineSpacingDot) {
        if (lineSpacingDot < 0) {
            lineSpacingDot = 0;
        }

        commands.add(new byte[]{});
    }

    public static void addLineSpacingCode(List<byte[]> commands, int lineSpacingDot) {
        // Values above 24 pick the 32 entry of ByteCodeSparseArray and all others pick the 24
        // entry. So 25 yields a last byte of 49, and 10 yields 48.
        commands.add(new byte[]{0x1b, 0x7a,
                new ByteCodeSparseArray().get(lineSpacingDot > 24 ? 32 : 24).byteValue()});
    }

    public static void addLineSpacingClamped(List<byte[]> commands, int lineSpacingDot) {
        if (lineSpacingDot < 0) {
            lineSpacingDot = 0;
        }

        commands.add(new byte[]{});
    }

    public static void skipLineSpacing(List<byte[]> commands, int lineSpacing) {}
}
