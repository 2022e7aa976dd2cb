/*
 * Maps the three alignment positions to one-byte codes; its entries are the same three pairs as
 * AlignmentCodeMap, as a separate type.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class AlignmentCodeMapAlt extends HashMap<ICommandBuilder.AlignmentPosition, Byte> {
    public AlignmentCodeMapAlt() {
        this.put(ICommandBuilder.AlignmentPosition.Left, (byte) 0x30);
        this.put(ICommandBuilder.AlignmentPosition.Center, (byte) 0x31);
        this.put(ICommandBuilder.AlignmentPosition.Right, (byte) 0x32);
    }
}
