/*
 * Lookup from each of the four bitmap rotations to a command byte, 48 through 51 in the order
 * Normal, Left90, Rotate180, Right90.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class RotationCodeMap
  extends HashMap<ICommandBuilder.BitmapConverterRotation, Byte>
{
  public RotationCodeMap()
  {
    put(ICommandBuilder.BitmapConverterRotation.Normal, Byte.valueOf((byte)48));
    put(ICommandBuilder.BitmapConverterRotation.Left90, Byte.valueOf((byte)49));
    put(ICommandBuilder.BitmapConverterRotation.Rotate180, Byte.valueOf((byte)50));
    put(ICommandBuilder.BitmapConverterRotation.Right90, Byte.valueOf((byte)51));
  }
}
