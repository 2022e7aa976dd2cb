/*
 * Appends hold-print commands to a command list. Only appendHoldPrintCode emits bytes; the four
 * other variants share its signature but append nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class HoldPrintCommands
{
  public static void appendHoldPrintCode(List<byte[]> commands, ICommandBuilder.HoldPrintType type)
  {
    // Emits four bytes: 27, 22, 19, then the code that a fresh HoldPrintCodes lookup returns for
    // type.
    commands.add(new byte[] { 27, 22, 19, new HoldPrintCodes().get(type).byteValue() });
  }
  
  public static void appendHoldPrintNone(List<byte[]> commands, ICommandBuilder.HoldPrintType type) {}
  
  public static void appendHoldPrintReset(List<byte[]> commands, ICommandBuilder.HoldPrintType type) {}
  
  public static void appendHoldPrintStart(List<byte[]> commands, ICommandBuilder.HoldPrintType type) {}
  
  public static void appendHoldPrintStop(List<byte[]> commands, ICommandBuilder.HoldPrintType type) {}
}
