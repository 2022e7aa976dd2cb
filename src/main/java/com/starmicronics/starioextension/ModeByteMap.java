/*
 * Maps each bezel Mode to its single command byte: Invalid to 0x00, Valid to 0x01 and Default to
 * 0xff. It also holds the builder passed in at construction.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class ModeByteMap extends HashMap<IBezelCommandBuilder.Mode,Byte> {

    /**
     * Set once in the constructor and never reassigned.
     */
    final public BezelCommandBuilder settings;

    public ModeByteMap(BezelCommandBuilder settings) {
        this.settings = settings;

        this.put(IBezelCommandBuilder.Mode.Invalid, (byte)0x00);
        this.put(IBezelCommandBuilder.Mode.Valid, (byte)0x01);
        this.put(IBezelCommandBuilder.Mode.Default, (byte)0xff);
    }

}
