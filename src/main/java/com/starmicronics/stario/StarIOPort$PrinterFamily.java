/*
 * Printer family kinds; compressRasterData matches the PORTABLE name in settings text.
 */
package com.starmicronics.stario;

public enum StarIOPort$PrinterFamily {
    DESKTOP,
    DKAIRCASH,
    PORTABLE,
    MPOP
}
