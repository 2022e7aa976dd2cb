/*
 * Maps a hold-print choice to a command byte: Invalid 0x00, Valid 0x01, and Default 0xff, which
 * lies apart from the other two values.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.HoldPrintType;

import java.util.HashMap;

@SuppressWarnings("serial")
public final class HoldPrintCodes extends HashMap<HoldPrintType, Byte> {
    public HoldPrintCodes() {
        put(HoldPrintType.Invalid, (byte)0x00);
        put(HoldPrintType.Valid, (byte)0x01);

        put(HoldPrintType.Default, (byte)0xff);
    }
}
