package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * The code appendPeripheralReset sends for each PeripheralChannel. The codes are not in the project, so every key gives
 * null, which fails unboxing in appendPeripheralReset (README.md).
 */
public final class BuzzerChannelCodeMap extends HashMap<ICommandBuilder.PeripheralChannel, Byte> {
}
