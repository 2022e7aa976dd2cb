/*
 * Static helpers that append font-style commands to a list of byte arrays. Each builds one array
 * from the ESC byte (0x1b), fixed command bytes and a code looked up for the FontStyleType. The
 * three real helpers each use their own lookup map, created on every call. The None and Reset
 * variants append nothing.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.FontStyleType;

import java.util.List;

public class FontStyleCommands {
    public static void appendFontSelect(List<byte[]> commands, FontStyleType type) {
        commands.add(
            new byte[] {
                (byte)0x1b,
                (byte)0x4d,
                new FontStyleOrdinalMap().get(type)
            }
        );
    }

    /**
     * Takes the same arguments as the other helpers but leaves the list unchanged.
     */
    public static void appendFontNone(List<byte[]> commands, FontStyleType type) {
        // Nothing.
    }

    public static void appendFontHighlight(List<byte[]> commands, FontStyleType type) {
        commands.add(
            new byte[] {
                (byte)0x1b,
                (byte)0x1e,
                (byte)0x46,
                new FontStyleIndexMap().get(type)
            }
        );
    }

    public static void appendFontSimple(List<byte[]> commands, FontStyleType type) {
        commands.add(
            new byte[] {
                (byte)0x1b,
                new FontStyleLetterMap().get(type)
            }
        );
    }

    public static void appendFontReset(List<byte[]> commands, FontStyleType type) {
        // Nothing.
    }
}
