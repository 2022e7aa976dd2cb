/*
 * Start and end helpers for page mode. beginPageModeBytes and endPageModeBytes each append one
 * zero-length array, which adds an entry but no bytes. The two NoOp helpers leave the list
 * untouched.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class PageModeCommands {
    public static void beginPageModeBytes(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }

    public static void endPageModeBytes(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }

    public static void beginPageModeNoOp(List<byte[]> commandList) {
        // do nothing
    }

    public static void endPageModeNoOp(List<byte[]> commandList) {
        // do nothing
    }
}
