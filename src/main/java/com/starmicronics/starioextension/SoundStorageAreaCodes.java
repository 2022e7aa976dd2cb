/*
 * Maps the two sound storage areas to command bytes, Area1 0x00 and Area2 0x01.
 * SoundCommandBuilder builds one per appendSound call and uses it for both the chosen area and the
 * default area.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.IMelodySpeakerCommandBuilder.SoundStorageArea;

import java.util.HashMap;

@SuppressWarnings("serial")
public class SoundStorageAreaCodes extends HashMap<SoundStorageArea, Byte> {
    @SuppressWarnings("unused")
    private final SoundCommandBuilder owner;

    public SoundStorageAreaCodes(SoundCommandBuilder owner) {
        this.owner = owner;

        put(SoundStorageArea.Area1, (byte)0x00);

        put(SoundStorageArea.Area2, (byte)0x01);
    }
}
