package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * The code appendBuzzer sends for each PeripheralChannel. The codes are not in the project, so every key gives
 * null, which fails unboxing in appendBuzzer (README.md).
 */
public final class DrawerChannelCodeMap extends HashMap<ICommandBuilder.PeripheralChannel, Byte> {
}
