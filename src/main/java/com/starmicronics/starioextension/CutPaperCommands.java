/*
 * Appends paper-cut command bytes for a CutPaperAction to a list the caller owns, rather than
 * returning them. Calls on the same list therefore build up a command sequence in order. The
 * single-array variants put a per-action code, looked up from a map, at a fixed position after a
 * fixed byte prefix.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;
import java.util.List;

public class CutPaperCommands {
    public CutPaperCommands() {
    }

    public static void addCutPaper(List<byte[]> commands, ICommandBuilder.CutPaperAction action) {
        // The code looked up from CutPaperAltCodeMap becomes the fourth of five bytes, between the
        // fixed three-byte prefix and a trailing 0x00.
        byte[] command = {(byte) 0x0a, (byte) 0x1d, (byte) 0x56, new CutPaperAltCodeMap().get(action), (byte) 0x00};
        commands.add(command);
    }

    public static void addCutPaperSwitch(List<byte[]> commands, ICommandBuilder.CutPaperAction action) {
        switch (action) {
            case FullCutWithFeed:
            case PartialCutWithFeed: {
                commands.add(new byte[] {});
                break;
            }
            default: {
                commands.add(new byte[] {});
                break;
            }
        }

        commands.add(new byte[] {});
    }

    public static void addCutPaperEscape(List<byte[]> commands, ICommandBuilder.CutPaperAction action) {
        // intValue() followed by the byte cast keeps only the low eight bits of the looked-up
        // code; for example, 258 would become 2.
        byte[] command = {(byte) 0x0a, (byte) 0x1b, (byte) 0x64, (byte) new CutPaperCodeMap().get(action).intValue()};
        commands.add(command);
    }

    public static void addCutPaperLegacy(List<byte[]> commands, ICommandBuilder.CutPaperAction action) {
        // The payload map is built once per call, and both get calls read from it.
        final HashMap<ICommandBuilder.CutPaperAction, byte[]> map = new CutPaperPayloadMap();

        commands.add(new byte[] {});
        commands.add(map.get(action));

        commands.add(new byte[] {});
        commands.add(new byte[] {});
        commands.add(map.get(action));
        commands.add(new byte[] {});
    }
}
