/*
 * Static helpers that build command byte arrays from a channel and a duration. appendDrawerKick,
 * appendBuzzer and appendPeripheralReset each append one array to the caller's list; appendNoOp
 * adds nothing. The drawer and buzzer commands turn milliseconds into a clamped pulse count
 * written twice, and the reset command ignores timeMillis.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class PeripheralCommandBuilder {
   public static void appendDrawerKick(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int timeMillis) {
      PeripheralChannelCodeMap channelCodeMap = new PeripheralChannelCodeMap();
      // The count is timeMillis / 2, clamped to 1..255 so it fits one unsigned byte. For example,
      // 200 ms gives 100, 1 ms or a negative time gives 1, and 1000 ms gives 500, then 255.
      int onTimePulses = timeMillis / 2;
      if(onTimePulses < 1) {
         onTimePulses = 1;
      }

      if(onTimePulses > 255) {
         onTimePulses = 255;
      }

      byte[] command = new byte[]{(byte)27, (byte)112, channelCodeMap.get(channel).byteValue(), (byte)onTimePulses, (byte)onTimePulses};
      commandList.add(command);
   }

   public static void appendNoOp(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int timeMillis) {
      ;
   }

   public static void appendBuzzer(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int timeMillis) {
      DrawerChannelCodeMap channelCodeMap = new DrawerChannelCodeMap();
      // The count is timeMillis / 10, clamped to 1..127: 500 ms gives 50, and 5000 ms gives 127.
      int onTimePulses = timeMillis / 10;
      if(onTimePulses < 1) {
         onTimePulses = 1;
      }

      if(onTimePulses > 127) {
         onTimePulses = 127;
      }

      byte[] command = new byte[]{(byte)27, (byte)7, (byte)onTimePulses, (byte)onTimePulses, channelCodeMap.get(channel).byteValue()};
      commandList.add(command);
   }

   public static void appendPeripheralReset(List<byte[]> commandList, ICommandBuilder.PeripheralChannel channel, int timeMillis) {
      BuzzerChannelCodeMap channelCodeMap = new BuzzerChannelCodeMap();
      byte[] command = new byte[]{(byte)27, (byte)42, (byte)114, (byte)68, channelCodeMap.get(channel).byteValue(), (byte)0};
      commandList.add(command);
   }
}
