/*
 * A typed HashMap filled with 0x00 for A and 0x01 for B. A lookup of any other key returns null.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class FontStyleIndexMap extends HashMap<ICommandBuilder.FontStyleType, Byte> {
    
    public FontStyleIndexMap() {
        put(ICommandBuilder.FontStyleType.A, (byte) 0x00);
        put(ICommandBuilder.FontStyleType.B, (byte) 0x01);
    }    
}
