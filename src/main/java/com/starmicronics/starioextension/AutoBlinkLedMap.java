/*
 * Maps the Printing, Error and Idle LEDs to the byte codes 1, 2 and 3, which LedCommandBuilder
 * places in its automatic blink interval command.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class AutoBlinkLedMap extends HashMap<ILedCommandBuilder.Led, Byte> {
    /**
     * Holds the builder passed in at construction; the map's entries do not depend on it.
     */
    public final LedCommandBuilder ledCommandBuilder;

    public AutoBlinkLedMap(LedCommandBuilder ledCommandBuilder) {
        this.ledCommandBuilder = ledCommandBuilder;
        this.put(ILedCommandBuilder.Led.Printing, (byte) 1);
        this.put(ILedCommandBuilder.Led.Error, (byte) 2);
        this.put(ILedCommandBuilder.Led.Idle, (byte) 3);
    }
}
