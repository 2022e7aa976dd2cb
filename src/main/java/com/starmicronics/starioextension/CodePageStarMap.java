/*
 * Maps each ICommandBuilder.CodePageType to a one-byte value, with the same 43 keys as
 * CodePageEscPosMap. Only ten entries are non-zero, and the other 33 share 0x00, so a zero result
 * does not identify a single code page. Looking up a type outside the map returns null, and
 * unboxing that result throws.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CodePageStarMap extends HashMap<ICommandBuilder.CodePageType, Byte> {
    public CodePageStarMap() {
        put(ICommandBuilder.CodePageType.CP437,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP737,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP772,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP774,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP851,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP852,  (byte) 0x12);
        put(ICommandBuilder.CodePageType.CP855,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP857,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP858,  (byte) 0x13);
        put(ICommandBuilder.CodePageType.CP860,  (byte) 0x03);
        put(ICommandBuilder.CodePageType.CP861,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP862,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP863,  (byte) 0x04);
        put(ICommandBuilder.CodePageType.CP864,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP865,  (byte) 0x05);
        put(ICommandBuilder.CodePageType.CP866,  (byte) 0x11);
        put(ICommandBuilder.CodePageType.CP869,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP874,  (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP928,  (byte) 0x00);
        // CP932 gets 0x01 here but 0x02 in CodePageEscPosMap, so values from the two maps cannot
        // be swapped for one another.
        put(ICommandBuilder.CodePageType.CP932,  (byte) 0x01);
        put(ICommandBuilder.CodePageType.CP998,  (byte) 0x00);
        // CP999 and CP1252 share 0x10 here, just as they share 0x20 in CodePageEscPosMap.
        put(ICommandBuilder.CodePageType.CP999,  (byte) 0x10);
        put(ICommandBuilder.CodePageType.CP1001, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP1250, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP1251, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP1252, (byte) 0x10);
        put(ICommandBuilder.CodePageType.CP2001, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3001, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3002, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3011, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3012, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3021, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3041, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3840, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3841, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3843, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3844, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3845, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3846, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3847, (byte) 0x00);
        put(ICommandBuilder.CodePageType.CP3848, (byte) 0x00);
        put(ICommandBuilder.CodePageType.UTF8,   (byte) 0x00);
        // Blank is the only key mapped to 0xFF in either map, and it is stored as the byte -1.
        put(ICommandBuilder.CodePageType.Blank,  (byte) 0xFF);
    }
}
