/*
 * A typed HashMap filled with 0x4D for A and 0x50 for B. A lookup of any other key returns null.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class FontStyleLetterMap extends HashMap<ICommandBuilder.FontStyleType, Byte> {
    
    public FontStyleLetterMap() {
        put(ICommandBuilder.FontStyleType.A, (byte) 0x4D);
        put(ICommandBuilder.FontStyleType.B, (byte) 0x50);
    }    
}
