package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * The code addMicroQrCommand sends for each QrCodeModel. The codes are not in the project, so every key gives
 * null, which fails unboxing in addMicroQrCommand (README.md).
 */
public final class QrModelCodeMap extends HashMap<ICommandBuilder.QrCodeModel, Byte> {
}
