/*
 * Maps No1 and No2 to 0x31 and 0x32 for appendSound; its entries match SoundChannelCodeMap.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class SoundChannelCommandMap extends HashMap<ICommandBuilder.SoundChannel, Byte> {
    public SoundChannelCommandMap() {
        this.put(ICommandBuilder.SoundChannel.No1, (byte) 0x31);
        this.put(ICommandBuilder.SoundChannel.No2, (byte) 0x32);
    }
}
