/*
 * Maps channel No1 to the byte '0' and No2 to '1' for appendDrawerKick.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class PeripheralChannelCodeMap extends HashMap<ICommandBuilder.PeripheralChannel, Byte> {

    {
        put(ICommandBuilder.PeripheralChannel.No1, (byte) '0');
        put(ICommandBuilder.PeripheralChannel.No2, (byte) '1');
    }
}
