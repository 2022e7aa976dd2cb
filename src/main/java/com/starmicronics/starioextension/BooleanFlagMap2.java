/*
 * Turns a boolean into the numeric byte 0 or 1 for a command parameter.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanFlagMap2 extends HashMap<Boolean, Byte> {
    public BooleanFlagMap2() {
        put(false, (byte) 0);
        put(true, (byte) 1);
    }
}
