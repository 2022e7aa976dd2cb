/*
 * Appends a list of small integers to a command list as byte payloads. Each public method takes
 * the shared commands list and a values array. Those that emit anything normalise the values
 * through toLimitedBytes, with a cap of 32 or 16 entries. Two methods are deliberate no-ops, so
 * callers can pick a variant without branching.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ByteListCommands
{
  private static final int MAX_COUNT = 32;
  private static final int MAX_LONG_COUNT = 32;
  private static final int MAX_SHORT_COUNT = 16;
  
  // Clamps the values to 1..255, drops duplicates, sorts them and keeps at most maxCount of them
  private static byte[] toLimitedBytes(int[] values, int maxCount)
  {
    ArrayList<Integer> clampedValues = new ArrayList<Integer>();
    for (int value : values)
    {
      if (value < 1) {
        value = 1;
      } else if (value > 255) {
        value = 255;
      }
      clampedValues.add(Integer.valueOf(value));
    }
    // The HashSet drops duplicates, so ordering comes only from the following sort: {0, 300, 5, 5}
    // clamps to {1, 255, 5, 5} and ends as {1, 5, 255}.
    ArrayList<Integer> sortedValues = new ArrayList<Integer>(new HashSet<Integer>(clampedValues));
    Collections.sort(sortedValues);
    List<Integer> limitedValues = sortedValues;
    if (sortedValues.size() > maxCount) {
      // Truncation happens after sorting, so the smallest values survive when there are more than
      // maxCount.
      limitedValues = sortedValues.subList(0, maxCount);
    }
    int size = limitedValues.size();
    byte[] bytes = new byte[size];
    for (int i = 0; i < size; i++) {
      // Values 128..255 become negative Java bytes, but the low eight bits, and so the transmitted
      // byte, are unchanged.
      bytes[i] = ((byte)limitedValues.get(i).intValue());
    }
    return bytes;
  }
  
  public static void appendDefaultList(List<byte[]> commands, int[] values)
  {
    // Null or empty input still appends exactly one empty entry rather than nothing.
    if ((values == null) || (values.length == 0))
    {
      commands.add(new byte[] {});
      return;
    }
    byte[] bytes = toLimitedBytes(values, MAX_COUNT);
    // The payload is always the middle of three entries, with an empty array on each side.
    commands.add(new byte[] {});
    commands.add(bytes);
    commands.add(new byte[] {});
  }
  
  public static void appendLongList(List<byte[]> commands, int[] values)
  {
    if ((values == null) || (values.length == 0))
    {
      commands.add(new byte[] {});
      return;
    }
    byte[] bytes = toLimitedBytes(values, MAX_LONG_COUNT);
    commands.add(new byte[] {});
    commands.add(bytes);
    commands.add(new byte[] {});
  }
  
  /**
   * Intentionally appends nothing, whatever values holds.
   */
  public static void appendNothingB(List<byte[]> commands, int[] values) {}
  
  public static void skipTabPositions(List<byte[]> commands, int[] values) {}
  
  public static void appendShortList(List<byte[]> commands, int[] values)
  {
    if ((values == null) || (values.length == 0))
    {
      commands.add(new byte[] {});
      return;
    }
    byte[] bytes = toLimitedBytes(values, MAX_SHORT_COUNT);
    commands.add(new byte[] {});
    commands.add(bytes);
    commands.add(new byte[] {});
  }
}
