package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * The code addMicroQrCommand sends for each QrCodeLevel. The codes are not in the project, so every key gives
 * null, which fails unboxing in addMicroQrCommand (README.md).
 */
public final class QrLevelCodeMap extends HashMap<ICommandBuilder.QrCodeLevel, Byte> {
}
