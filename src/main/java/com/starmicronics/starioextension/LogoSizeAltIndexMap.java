/*
 * Maps each logo size to 1 or 2: the two sizes named double height give 2, the others 1.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class LogoSizeAltIndexMap extends HashMap<ICommandBuilder.LogoSize, Byte> {
    public LogoSizeAltIndexMap() {
        put(ICommandBuilder.LogoSize.Normal, (byte) 1);
        put(ICommandBuilder.LogoSize.DoubleWidth, (byte) 1);
        put(ICommandBuilder.LogoSize.DoubleHeight, (byte) 2);
        put(ICommandBuilder.LogoSize.DoubleWidthDoubleHeight, (byte) 2);
    }
}
