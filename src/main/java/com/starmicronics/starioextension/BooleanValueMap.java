/*
 * Maps a boolean to an ASCII digit byte: false gives '1' and true gives '2'.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanValueMap extends HashMap<Boolean, Byte> {
    public BooleanValueMap() {
        put(false, (byte) '1');  // 49
        put(true, (byte) '2');   // 50
    }
}
