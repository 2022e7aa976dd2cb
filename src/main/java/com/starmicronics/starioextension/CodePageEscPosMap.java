/*
 * Maps each ICommandBuilder.CodePageType to a one-byte value, filled once in the constructor. It
 * holds 43 entries with the same keys as CodePageStarMap, but with different values. A type with
 * no entry makes get return null, and unboxing that result throws a NullPointerException.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CodePageEscPosMap extends HashMap<ICommandBuilder.CodePageType, Byte> {
    public CodePageEscPosMap() {
        put(ICommandBuilder.CodePageType.CP437,  (byte) 0x01);
        put(ICommandBuilder.CodePageType.CP737,  (byte) 0x0F);
        put(ICommandBuilder.CodePageType.CP772,  (byte) 0x13);
        put(ICommandBuilder.CodePageType.CP774,  (byte) 0x14);
        put(ICommandBuilder.CodePageType.CP851,  (byte) 0x10);
        put(ICommandBuilder.CodePageType.CP852,  (byte) 0x05);
        put(ICommandBuilder.CodePageType.CP855,  (byte) 0x0B);
        put(ICommandBuilder.CodePageType.CP857,  (byte) 0x0C);
        put(ICommandBuilder.CodePageType.CP858,  (byte) 0x04);
        put(ICommandBuilder.CodePageType.CP860,  (byte) 0x06);
        put(ICommandBuilder.CodePageType.CP861,  (byte) 0x07);
        put(ICommandBuilder.CodePageType.CP862,  (byte) 0x0D);
        put(ICommandBuilder.CodePageType.CP863,  (byte) 0x08);
        put(ICommandBuilder.CodePageType.CP864,  (byte) 0x0E);
        put(ICommandBuilder.CodePageType.CP865,  (byte) 0x09);
        put(ICommandBuilder.CodePageType.CP866,  (byte) 0x0A);
        put(ICommandBuilder.CodePageType.CP869,  (byte) 0x11);
        put(ICommandBuilder.CodePageType.CP874,  (byte) 0x15);
        put(ICommandBuilder.CodePageType.CP928,  (byte) 0x12);
        put(ICommandBuilder.CodePageType.CP932,  (byte) 0x02);
        // CP998 maps to 0x00. A zero result is a real entry and is distinct from get returning
        // null for a missing key.
        put(ICommandBuilder.CodePageType.CP998,  (byte) 0x00);
        // CP999 and CP1252 both map to 0x20, so a byte from this map cannot be traced back to one
        // code page.
        put(ICommandBuilder.CodePageType.CP999,  (byte) 0x20);
        put(ICommandBuilder.CodePageType.CP1001, (byte) 0x48);
        put(ICommandBuilder.CodePageType.CP1250, (byte) 0x21);
        put(ICommandBuilder.CodePageType.CP1251, (byte) 0x22);
        put(ICommandBuilder.CodePageType.CP1252, (byte) 0x20);
        put(ICommandBuilder.CodePageType.CP2001, (byte) 0x49);
        put(ICommandBuilder.CodePageType.CP3001, (byte) 0x4A);
        put(ICommandBuilder.CodePageType.CP3002, (byte) 0x4B);
        put(ICommandBuilder.CodePageType.CP3011, (byte) 0x4C);
        put(ICommandBuilder.CodePageType.CP3012, (byte) 0x4D);
        put(ICommandBuilder.CodePageType.CP3021, (byte) 0x4E);
        put(ICommandBuilder.CodePageType.CP3041, (byte) 0x4F);
        put(ICommandBuilder.CodePageType.CP3840, (byte) 0x40);
        put(ICommandBuilder.CodePageType.CP3841, (byte) 0x41);
        put(ICommandBuilder.CodePageType.CP3843, (byte) 0x42);
        put(ICommandBuilder.CodePageType.CP3844, (byte) 0x43);
        put(ICommandBuilder.CodePageType.CP3845, (byte) 0x44);
        put(ICommandBuilder.CodePageType.CP3846, (byte) 0x45);
        put(ICommandBuilder.CodePageType.CP3847, (byte) 0x46);
        put(ICommandBuilder.CodePageType.CP3848, (byte) 0x47);
        put(ICommandBuilder.CodePageType.UTF8,   (byte) 0x80);
        // 0xFF is stored as the Java byte -1, so reading it as an int without masking gives -1
        // rather than 255.
        put(ICommandBuilder.CodePageType.Blank,  (byte) 0xFF);
    }
}
