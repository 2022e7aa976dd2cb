/*
 * Maps the four bitmap rotations, Normal, Left90, Rotate180 and Right90, to the bytes 0x30, 0x31,
 * 0x32 and 0x33 in that order.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.BitmapConverterRotation;

import java.util.HashMap;

@SuppressWarnings("serial")
public final class RotationCodes extends HashMap<BitmapConverterRotation, Byte> {
    public RotationCodes() {
        put(BitmapConverterRotation.Normal, (byte)0x30);

        put(BitmapConverterRotation.Left90, (byte)0x31);

        put(BitmapConverterRotation.Rotate180, (byte)0x32);

        put(BitmapConverterRotation.Right90, (byte)0x33);
    }
}
