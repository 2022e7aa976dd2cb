/*
 * Turns a boolean into the ASCII digit '0' or '2' as a parameter byte.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanCharMap2 extends HashMap<Boolean, Byte> {
    public BooleanCharMap2() {
        put(false, (byte) '0');
        put(true, (byte) '2');
    }
}
