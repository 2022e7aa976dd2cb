/*
 * Accumulates LED commands as separate byte arrays and returns them joined by getCommands. Each
 * append method checks its arguments, turns the times into units of 100, rounding up, and adds
 * fixed-length seven-byte arrays that start with 0x1B, GS, SUBS and a function byte: 19 for blink,
 * 17 for automatic mode and 18 for the automatic interval. Commands keep the order in which they
 * were appended, and nothing ever clears the list.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LedCommandBuilder implements ILedCommandBuilder {
    private final byte GS = 0x1D;
    private final byte SUBS = 0x1A;

    /**
     * Grows with every append call. getCommands concatenates it without clearing, so repeated
     * calls return everything appended so far.
     */
    private List<byte[]> commands = new ArrayList<byte[]>();

    public LedCommandBuilder() {

    }

    @Override
    public byte[] getCommands() {
        return ByteListUtil.concat(this.commands);
    }

    @Override
    public void appendBlink(Led led, int repeat, int onTime, int offTime) {
        BlinkLedMap ledMap = new BlinkLedMap(this);
        // Ranges are checked one at a time, so an out-of-range onTime is reported even when
        // offTime is also wrong, and no command is added on any failure.
        if (repeat < 0) {
            throw new IllegalArgumentException(String.format("Repeat %d is out of range. (0 or more)", repeat));
        } else {
            if (onTime < 1 || onTime > 25500) {
                throw new IllegalArgumentException(String.format("OnTime %d is out of range. (1-25500)", onTime));
            }

            // Rounds up to hundreds: 1 gives 1, 150 gives 2, and 25500 gives 255, so the result
            // always fits in one unsigned byte.
            onTime = (onTime + 99) / 100;
            if (offTime < 1 || offTime > 25500) {
                throw new IllegalArgumentException(String.format("OffTime %d is out of range. (1-25500)", offTime));
            }

            offTime = (offTime + 99) / 100;

            // Adds the same seven-byte array once per repeat, so repeat 3 adds three copies and
            // repeat 0 adds nothing. With repeat 0 the LED lookup never runs.
            for(int count = 0; count < repeat; ++count) {
                this.commands.add(new byte[]{0x1B, GS, SUBS, (byte) 19, ledMap.get(led).byteValue(), (byte) onTime, (byte) offTime});
            }

        }
    }

    @Override
    public void appendAutomaticBlinkMode(Led... leds) {
        // Chooses the mode byte from the set of LEDs given, regardless of order or duplicates: all
        // three give 4, Printing with Error gives 3, Printing alone gives 1, Error alone gives 2,
        // and none gives 0.
        byte mode;
        if (Arrays.asList(leds).contains(Led.Printing) && Arrays.asList(leds).contains(Led.Error) && Arrays.asList(leds).contains(Led.Idle)) {
            mode = 4;
        } else if (Arrays.asList(leds).contains(Led.Idle)) {
            throw new IllegalArgumentException("Unavailable combination of LED(s).");
        } else if (Arrays.asList(leds).contains(Led.Printing) && Arrays.asList(leds).contains(Led.Error)) {
            mode = 3;
        } else if (Arrays.asList(leds).contains(Led.Printing)) {
            mode = 1;
        } else if (Arrays.asList(leds).contains(Led.Error)) {
            mode = 2;
        } else {
            mode = 0;
        }

        // The last two bytes are always zero for this function.
        this.commands.add(new byte[]{0x1B, GS, SUBS, (byte) 17, mode, 0, 0});
    }

    @Override
    public void appendAutomaticBlinkInterval(Led led, int onTime, int offTime) {
        AutoBlinkLedMap ledMap = new AutoBlinkLedMap(this);
        // Unlike appendBlink, zero is allowed here, so 0 becomes 0 units. For example, 250 becomes
        // 3 units through (250 + 99) / 100.
        if (onTime >= 0 && onTime <= 25500) {
            onTime = (onTime + 99) / 100;
            if (offTime >= 0 && offTime <= 25500) {
                offTime = (offTime + 99) / 100;

                this.commands.add(new byte[]{0x1B, GS, SUBS, (byte) 18, ledMap.get(led).byteValue(), (byte) onTime, (byte) offTime});

            } else {
                throw new IllegalArgumentException(String.format("OffTime %d is out of range. (0-25500)", offTime));
            }
        } else {
            throw new IllegalArgumentException(String.format("OnTime %d is out of range. (0-25500)", onTime));
        }
    }
}
