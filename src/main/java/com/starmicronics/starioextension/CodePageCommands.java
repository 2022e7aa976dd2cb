/*
 * Appends a code page selection command to a caller-owned list of byte arrays. Each variant builds
 * a fresh lookup map on every call, reads the byte for the requested type, and adds one new array
 * holding a fixed prefix followed by that byte. The no-op variant has the same signature and
 * appends nothing, so callers can swap variants without changing their call sites.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class CodePageCommands {
    /**
     * Builds a three-byte command from ESC (0x1b), 0x74 and the looked-up byte. If the type has no
     * entry, get returns null and the cast throws before anything is added.
     */
    public static void appendEscCodePage(List<byte[]> commands, ICommandBuilder.CodePageType codePageType) {
        CodePageStarMap codePageStarMap = new CodePageStarMap();
        byte scanningCode = (byte) codePageStarMap.get(codePageType);
        byte[] selectionCommand = new byte[]{0x1b, 0x74, scanningCode};
        commands.add(selectionCommand);
    }

    /**
     * Same three-byte layout as appendEscCodePage, but the final byte comes from CodePageByteMap.
     */
    public static void appendEscCodePageAlt(List<byte[]> commands, ICommandBuilder.CodePageType codePageType) {
        CodePageByteMap codePageByteMap = new CodePageByteMap();
        byte scanningCode = (byte) codePageByteMap.get(codePageType);
        byte[] selectionCommand = new byte[]{0x1b, 0x74, scanningCode};
        commands.add(selectionCommand);
    }

    /**
     * Four-byte layout: 0x1b, 0x1d, 0x74, then the byte from CodePageEscPosMap.
     */
    public static void appendGsCodePage(List<byte[]> commands, ICommandBuilder.CodePageType codePageType) {
        CodePageEscPosMap codePageEscPosMap = new CodePageEscPosMap();
        byte scanningCode = (byte) codePageEscPosMap.get(codePageType);
        byte[] selectionCommand = new byte[]{0x1b, 0x1d, 0x74, scanningCode};
        commands.add(selectionCommand);
    }

    /**
     * For example, CP437 yields {0x1b, 0x1d, 0x74, 0x01} from CodePageCodeMap; UTF8 ends in 0x80.
     */
    public static void appendGsCodePageAlt(List<byte[]> commands, ICommandBuilder.CodePageType codePageType) {
        CodePageCodeMap codePageCodeMap = new CodePageCodeMap();
        byte scanningCode = (byte) codePageCodeMap.get(codePageType);
        byte[] selectionCommand = new byte[]{0x1b, 0x1d, 0x74, scanningCode};
        commands.add(selectionCommand);
    }

    /**
     * Leaves commands untouched regardless of the type.
     */
    public static void appendCodePageNoOp(List<byte[]> commands, ICommandBuilder.CodePageType codePageType) {
    }
}
