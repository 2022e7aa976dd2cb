/*
 * Appends alignment commands to a byte-array command list. One method adds a three-byte form and
 * another a four-byte form, each ending in the position's mapped code byte. A third method appends
 * nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class AlignmentCommands {

    public static void addAlignment(List<byte[]> commands, ICommandBuilder.AlignmentPosition alignmentPosition) {
        commands.add(new byte[]{ 0x1b, 97, new AlignmentCodeMapAlt().get(alignmentPosition).byteValue() });
    }

    public static void addAlignmentWithGs(List<byte[]> commands, ICommandBuilder.AlignmentPosition alignmentPosition) {
        commands.add(new byte[]{27, 29, 97, new AlignmentCodeMap().get(alignmentPosition).byteValue()});
    }

    public static void skipAlignment(List<byte[]> commands, ICommandBuilder.AlignmentPosition alignmentPosition) {}
}
