/*
 * Maps the four logo sizes to ASCII digits '0' to '3', read as two bits with width in bit 0 and
 * height in bit 1. DoubleWidthDoubleHeight is therefore '0' + 3.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class LogoSizeCodeMap extends HashMap<ICommandBuilder.LogoSize, Byte> {
    public LogoSizeCodeMap() {
        put(ICommandBuilder.LogoSize.Normal, (byte) '0');
        put(ICommandBuilder.LogoSize.DoubleWidth, (byte) '1');
        put(ICommandBuilder.LogoSize.DoubleHeight, (byte) '2');
        put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) '3');
    }
}
