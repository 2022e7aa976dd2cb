/*
 * Maps a boolean to a letter byte: true gives 'E' and false gives 'F'.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanFlagMap extends HashMap<Boolean, Byte> {
    public BooleanFlagMap() {
        put(false, (byte) 'F');  // 70
        put(true, (byte) 'E');   // 69
    }
}
