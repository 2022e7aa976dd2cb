/*
 * Maps false to the ASCII digit byte '0' (0x30) and true to '1' (0x31).
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

@SuppressWarnings("serial")
public final class BooleanCharCodes extends HashMap<Boolean, Byte> {
    public BooleanCharCodes() {
        put(false, (byte)0x30);
        put(true, (byte)0x31);
    }
}
