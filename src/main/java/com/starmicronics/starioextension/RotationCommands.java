/*
 * Appends rotation commands to a command list. Two variants take a rotation but append nothing.
 * The other two emit escape sequences whose final byte comes from a rotation lookup.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class RotationCommands
{
  public static void appendPageModeRotation(List<byte[]> commands, ICommandBuilder.BitmapConverterRotation rotation) {}
  
  public static void skipPageModeRotation(List<byte[]> commands, ICommandBuilder.BitmapConverterRotation rotation) {}
  
  public static void appendRotationBitmapCommand(List<byte[]> commands, ICommandBuilder.BitmapConverterRotation rotation)
  {
    // Five bytes: 27, 29, 80, 50, then the RotationCodes value for rotation.
    commands.add(new byte[] { 27, 29, 80, 50, new RotationCodes().get(rotation).byteValue() });
  }
  
  public static void appendRotationEscape(List<byte[]> commands, ICommandBuilder.BitmapConverterRotation rotation)
  {
    // Three bytes: 27, 84, then the RotationCodeMap value, so Right90 yields {27, 84, 51}.
    commands.add(new byte[] { 27, 84, new RotationCodeMap().get(rotation).byteValue() });
  }
}
