/*
 * Turns a boolean into the byte 0x00 or 0x01 for a command parameter.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanBitMap2 extends HashMap<Boolean, Byte> {
    public BooleanBitMap2() {
        put(false, (byte)0x00);
        put(true, (byte)0x01);
    }
}
