/*
 * Builds logo print and feed commands into a caller's list. Every method except the no-op first
 * clamps its number to 1..255, so 0 or a negative value becomes 1 and 300 becomes 255, and then
 * appends exactly one array. The variants differ in their prefix bytes and in which size map
 * supplies the trailing bytes.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class LogoCommands {
    public static void printLogo(List<byte[]> commandList, ICommandBuilder.LogoSize logoSize, int number) {
        LogoSizeCodeMap2 map = new LogoSizeCodeMap2();
        final byte code = (byte)0x1C;
        final byte name = (byte)'p';

        if (number < 1) {
            number = 1;
        }

        if (number > 255) {
            number = 255;
        }

        // The final byte is the size digit from LogoSizeCodeMap2, '0' to '3'.
        commandList.add(new byte[]{code, name, (byte)number, map.get(logoSize)});
    }

    public static void feedLines(List<byte[]> commandList, ICommandBuilder.LogoSize logoSize, int number) {
        final byte Feed = (byte)'f';
        final byte LineFeed = 0x0A;

        if (number < 1) {
            number = 1;
        }

        if (number > 255) {
            number = 255;
        }

        // The count is sent as number minus one, so after clamping it ranges from 0 to 254,
        // followed by a single 0x0A.
        commandList.add(new byte[]{0x1B, Feed, (byte)(number - 1), LineFeed});
    }

    public static void printLogoWithPrefix(List<byte[]> commandList, ICommandBuilder.LogoSize logoSize, int number) {
        LogoSizeCodeMap map = new LogoSizeCodeMap();
        final byte Escape = 0x1B;
        final byte Group = 0x1C;
        final byte Name = (byte)'p';

        if (number < 1) {
            number = 1;
        }

        if (number > 255) {
            number = 255;
        }

        // This has the same layout as printLogo, with an extra 0x1B before 0x1C 'p', and the size
        // byte comes from LogoSizeCodeMap instead of LogoSizeCodeMap2.
        commandList.add(new byte[]{Escape, Group, Name, (byte)number, map.get(logoSize)});
    }

    public static void printLogoNoOp(List<byte[]> commandList, ICommandBuilder.LogoSize logoSize, int number) {
        // do nothing
    }

    public static void printLogoWithDensity(List<byte[]> commandList, ICommandBuilder.LogoSize logoSize, int density) {
        LogoSizeIndexMap map1 = new LogoSizeIndexMap();
        LogoSizeAltIndexMap map2 = new LogoSizeAltIndexMap();
        final byte pL = 0x06;
        final byte pH = 0x00;
        final byte fn = 0x30;
        final byte m = 0x45;

        if (density < 1) {
            density = 1;
        }

        if (density > 255) {
            density = 255;
        }

        byte xL;
        byte yL;

        // Numbers below 100 are sent as two decimal digits, larger ones in base 95 from 0x20
        if (density < 100) {
            // For example, 42 gives xL '4' and yL '2', and 1 gives '0' and '1'.
            xL = (byte)(density / 10 + 0x30);
            yL = (byte)(density % 10 + 0x30);
        }
        else {
            // The value is reduced by 100 first, so 255 becomes 155, which gives xL = 0x20 + 1 and
            // yL = 0x20 + 60.
            density -= 100;
            xL = (byte)(density / 95 + 0x20);
            yL = (byte)(density % 95 + 0x20);
        }

        // pL and pH give a parameter length of 6, matching the six bytes after them: fn, m, xL, yL
        // and the two size bytes from the two index maps.
        commandList.add(new byte[]{0x1B, 0x1D, 0x28, 0x4C, pL, pH, fn, m, xL, yL, map1.get(logoSize), map2.get(logoSize)});
    }
}
