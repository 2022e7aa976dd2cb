/*
 * Builds a single 14-byte sound command from a channel, a repeat count and on/off times. The array
 * joins two sub-commands: the first sets the channel's on and off units, and the second sets the
 * channel's repeat count. All numeric inputs are clamped rather than rejected. The Alt variant
 * differs only in which channel map it reads, and each Stub variant appends nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class SoundCommands {
    public static void appendSound(List<byte[]> commands, ICommandBuilder.SoundChannel soundChannel, int repeat, int onTime, int offTime) {
        SoundChannelCommandMap soundChannelCommandMap = new SoundChannelCommandMap();
        // Repeat is clamped to the range 1 to 20, so 0 still sounds once and 50 becomes 20.
        if (repeat < 1) {
            repeat = 1;
        }
        if (repeat > 20) {
            repeat = 20;
        }
        // Converts time to units of 20 by integer division and then clamps to 0 to 255. For
        // example, 1000 gives 50, 19 gives 0, -30 gives -1 and so becomes 0, and 6000 gives 300
        // and so becomes 255.
        int onUnits = onTime / 20;
        if (onUnits < 0) {
            onUnits = 0;
        }
        if (onUnits > 255) {
            onUnits = 255;
        }
        int offUnits = offTime / 20;
        if (offUnits < 0) {
            offUnits = 0;
        }
        if (offUnits > 255) {
            offUnits = 255;
        }

        // An unmapped channel makes get return null, and the cast to byte then throws a
        // NullPointerException before anything is added.
        byte channel = (byte) soundChannelCommandMap.get(soundChannel);
        // The channel byte appears twice, once in each sub-command, and the array ends with a zero
        // byte after the repeat count.
        byte[] soundCommand = new byte[]{0x1b, 0x1d, 0x19, 0x11, channel, (byte) onUnits,
                (byte) offUnits, 0x1b, 0x1d, 0x19, 0x12, channel, (byte) repeat, 0};
        commands.add(soundCommand);
    }

    /**
     * Accepts the same arguments as appendSound but leaves the list unchanged.
     */
    public static void appendSoundStub(List<byte[]> commands, ICommandBuilder.SoundChannel soundChannel, int repeat, int onTime, int offTime) {
    }

    /**
     * Applies the same clamping and produces the same 14-byte layout as appendSound, reading the
     * channel byte from SoundChannelCodeMap instead.
     */
    public static void appendSoundAlt(List<byte[]> commands, ICommandBuilder.SoundChannel soundChannel, int repeat, int onTime, int offTime) {
        SoundChannelCodeMap soundChannelCodeMap = new SoundChannelCodeMap();
        if (repeat < 1) {
            repeat = 1;
        }
        if (repeat > 20) {
            repeat = 20;
        }
        int onUnits = onTime / 20;
        if (onUnits < 0) {
            onUnits = 0;
        }
        if (onUnits > 255) {
            onUnits = 255;
        }
        int offUnits = offTime / 20;
        if (offUnits < 0) {
            offUnits = 0;
        }
        if (offUnits > 255) {
            offUnits = 255;
        }

        byte channel = (byte) soundChannelCodeMap.get(soundChannel);
        byte[] soundCommand = new byte[]{0x1b, 0x1d, 0x19, 0x11, channel, (byte) onUnits,
                (byte) offUnits, 0x1b, 0x1d, 0x19, 0x12, channel, (byte) repeat, 0};
        commands.add(soundCommand);
    }

    public static void appendSoundAltStub(List<byte[]> commands, ICommandBuilder.SoundChannel soundChannel, int repeat, int onTime, int offTime) {
    }
}
