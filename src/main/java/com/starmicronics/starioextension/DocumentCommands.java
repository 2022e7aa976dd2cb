/*
 * Two of these document helpers leave the command list untouched. The third appends a zero-length
 * array, which adds one entry to the list but carries no bytes.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class DocumentCommands {
    public static void beginDocumentNoOp(List<byte[]> commandList) {
        // do nothing
    }

    public static void endDocumentBytes(List<byte[]> commandList) {
        // do nothing
    }

    public static void appendEmptyCommand(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }
}
