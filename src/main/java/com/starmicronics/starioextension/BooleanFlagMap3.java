/*
 * Fixed lookup from a boolean to a command byte: false gives 48, true gives 50.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class BooleanFlagMap3
  extends HashMap<Boolean, Byte>
{
  public BooleanFlagMap3()
  {
    put(Boolean.valueOf(false), Byte.valueOf((byte)48));
    put(Boolean.valueOf(true), Byte.valueOf((byte)50));
  }
}
