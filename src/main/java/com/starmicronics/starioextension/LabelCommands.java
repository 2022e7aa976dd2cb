/*
 * Collects label-related command builders that all take a command list and a label type. Only
 * appendLabelType writes bytes; the other four methods have the same signature and leave the list
 * unchanged.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class LabelCommands {
    /**
     * appendLabel, skipLabel and the NoOp variants share appendLabelType's signature but add
     * nothing.
     */
    public static void appendLabelNoOpA(List<byte[]> commands, ICommandBuilder.LabelType labelType) {
    }

    public static void appendLabel(List<byte[]> commands, ICommandBuilder.LabelType labelType) {
    }

    /**
     * Appends four bytes, 0x1b, 0x1e, 0x78 and the code from LabelTypeCodeMap; for example Valid
     * gives a last byte of 0x01. A label type with no entry throws on unboxing.
     */
    public static void appendLabelType(List<byte[]> commands, ICommandBuilder.LabelType labelType) {
        LabelTypeCodeMap labelTypeCodeMap = new LabelTypeCodeMap();
        byte scanningCode = (byte) labelTypeCodeMap.get(labelType);
        byte[] selectionCommand = new byte[]{0x1b, 0x1e, 0x78, scanningCode};
        commands.add(selectionCommand);
    }

    public static void skipLabel(List<byte[]> commands, ICommandBuilder.LabelType labelType) {
    }

    public static void appendLabelNoOpD(List<byte[]> commands, ICommandBuilder.LabelType labelType) {
    }
}
