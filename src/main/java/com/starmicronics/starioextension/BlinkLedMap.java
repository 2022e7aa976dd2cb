/*
 * Maps only the Printing and Error LEDs to bytes 1 and 2 for the manual blink command, so Idle has
 * no entry and get returns null for it.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class BlinkLedMap extends HashMap<ILedCommandBuilder.Led, Byte> {
    public final LedCommandBuilder ledCommandBuilder;

    public BlinkLedMap(LedCommandBuilder ledCommandBuilder) {
        this.ledCommandBuilder = ledCommandBuilder;
        this.put(ILedCommandBuilder.Led.Printing, (byte) 1);
        this.put(ILedCommandBuilder.Led.Error, (byte) 2);
    }
}
