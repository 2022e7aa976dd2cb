package com.starmicronics.starioextension;

// Maps bitmap rotation ordinals to the case labels of DitheredBitmap's switch statements.
public class RotationSwitchMap {
    public static final int[] bitmapConverterRotation = new int[ICommandBuilder.BitmapConverterRotation.values().length];

    static {
        bitmapConverterRotation[ICommandBuilder.BitmapConverterRotation.Right90.ordinal()] = 1;
        bitmapConverterRotation[ICommandBuilder.BitmapConverterRotation.Left90.ordinal()] = 2;
        bitmapConverterRotation[ICommandBuilder.BitmapConverterRotation.Rotate180.ordinal()] = 3;
    }
}
