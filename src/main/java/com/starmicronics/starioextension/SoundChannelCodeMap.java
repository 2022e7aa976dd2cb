/*
 * Maps sound channels No1 and No2 to bytes 0x31 and 0x32 for appendSoundAlt.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class SoundChannelCodeMap extends HashMap<ICommandBuilder.SoundChannel, Byte> {
    public SoundChannelCodeMap() {
        this.put(ICommandBuilder.SoundChannel.No1, (byte) 0x31);
        this.put(ICommandBuilder.SoundChannel.No2, (byte) 0x32);
    }
}
