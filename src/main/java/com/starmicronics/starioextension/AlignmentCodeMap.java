/*
 * Maps each of the three alignment positions to a one-byte code, filled once in the constructor so
 * callers can look up the byte with get.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class AlignmentCodeMap extends HashMap<ICommandBuilder.AlignmentPosition, Byte> {
    public AlignmentCodeMap() {
        this.put(ICommandBuilder.AlignmentPosition.Left, (byte) 0x30);
        this.put(ICommandBuilder.AlignmentPosition.Center, (byte) 0x31);
        this.put(ICommandBuilder.AlignmentPosition.Right, (byte) 0x32);
    }
}
