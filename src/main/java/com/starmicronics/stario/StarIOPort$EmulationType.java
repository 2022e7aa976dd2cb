/*
 * Emulation kinds; compressRasterData matches the ESCPOS name inside settings text.
 */
package com.starmicronics.stario;

public enum StarIOPort$EmulationType {
    STAR,
    ESCPOS
}
