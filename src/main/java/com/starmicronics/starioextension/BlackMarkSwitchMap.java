/*
 * Fills a lookup that turns each ICommandBuilder.BlackMarkType ordinal into a small case number;
 * constants missing at runtime keep zero.
 */
package com.starmicronics.starioextension;

public class BlackMarkSwitchMap
{
  public static final int[] blackMarkTypeMap = new int[3];
  
  static
  {
    try
    {
      blackMarkTypeMap[ICommandBuilder.BlackMarkType.Valid.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      blackMarkTypeMap[ICommandBuilder.BlackMarkType.ValidWithDetection.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
  }
}
