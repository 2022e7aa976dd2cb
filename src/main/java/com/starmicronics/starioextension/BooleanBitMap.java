/*
 * Maps a boolean to a byte: false to 0, true to 1.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanBitMap extends HashMap<Boolean, Byte> {

    {
        put(false, (byte) 0x0);
        put(true, (byte) 0x1);
    }
}
