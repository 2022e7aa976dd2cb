/*
 * Maps the Printing LED to 0x01 and the Error LED to 0x02. It also keeps the builder passed to the
 * constructor in a public final field.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class LedStatusMap extends HashMap<ILedCommandBuilder.Led, Byte> {
    public final LedCommandBuilder2 builder;

    public LedStatusMap(LedCommandBuilder2 builder) {
        this.builder = builder;

        put(ILedCommandBuilder.Led.Printing, (byte) 0x01);
        put(ILedCommandBuilder.Led.Error, (byte) 0x02);
    }
}
