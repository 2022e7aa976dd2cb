package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * The code addQrCodeNative sends for each QrCodeModel. The codes are not in the project, so every key gives
 * null, which fails unboxing in addQrCodeNative (README.md).
 */
public final class QrModelByteMap extends HashMap<ICommandBuilder.QrCodeModel, Byte> {
}
