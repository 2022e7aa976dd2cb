/*
 * Maps the requested presenter counter to the byte that selects it: Print 0x00, Retract 0x01.
 * PaperCounterParser reads it once, in its constructor.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.IPresenterPaperCounterParser.Counter;

import java.util.HashMap;

@SuppressWarnings("serial")
public class PaperCounterCodes extends HashMap<Counter, Byte> {
    private final PaperCounterParser owner;

    public PaperCounterCodes(PaperCounterParser owner) {
        this.owner = owner;

        put(Counter.Print, (byte)0x00);

        put(Counter.Retract, (byte)0x01);
    }
}
