/*
 * Maps each code page type to the one-byte value that appendGsCodePageAlt puts at the end of its
 * selection command. The map is filled in full by the constructor, and callers read it with get.
 * Values are not unique, so the map cannot be inverted: CP998 and Blank both give 0x00, and CP999
 * and CP1252 both give 0x20. A type with no entry returns null, and a caller that casts the result
 * to byte would then throw a NullPointerException on unboxing.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CodePageCodeMap extends HashMap<ICommandBuilder.CodePageType, Byte> {
    public CodePageCodeMap() {
        this.put(ICommandBuilder.CodePageType.CP437, (byte) 0x01);
        this.put(ICommandBuilder.CodePageType.CP737, (byte) 0x0f);
        this.put(ICommandBuilder.CodePageType.CP772, (byte) 0x13);
        this.put(ICommandBuilder.CodePageType.CP774, (byte) 0x14);
        this.put(ICommandBuilder.CodePageType.CP851, (byte) 0x10);
        this.put(ICommandBuilder.CodePageType.CP852, (byte) 0x05);
        this.put(ICommandBuilder.CodePageType.CP855, (byte) 0x0b);
        this.put(ICommandBuilder.CodePageType.CP857, (byte) 0x0c);
        this.put(ICommandBuilder.CodePageType.CP858, (byte) 0x04);
        this.put(ICommandBuilder.CodePageType.CP860, (byte) 0x06);
        this.put(ICommandBuilder.CodePageType.CP861, (byte) 0x07);
        this.put(ICommandBuilder.CodePageType.CP862, (byte) 0x0d);
        this.put(ICommandBuilder.CodePageType.CP863, (byte) 0x08);
        this.put(ICommandBuilder.CodePageType.CP864, (byte) 0x0e);
        this.put(ICommandBuilder.CodePageType.CP865, (byte) 0x09);
        this.put(ICommandBuilder.CodePageType.CP866, (byte) 0x0a);
        this.put(ICommandBuilder.CodePageType.CP869, (byte) 0x11);
        this.put(ICommandBuilder.CodePageType.CP874, (byte) 0x15);
        this.put(ICommandBuilder.CodePageType.CP928, (byte) 0x12);
        this.put(ICommandBuilder.CodePageType.CP932, (byte) 0x02);

        // Shares 0x00 with Blank, so the two produce identical command bytes.
        this.put(ICommandBuilder.CodePageType.CP998, (byte) 0x00);
        this.put(ICommandBuilder.CodePageType.CP999, (byte) 0x20);
        this.put(ICommandBuilder.CodePageType.CP1001, (byte) 0x48);
        this.put(ICommandBuilder.CodePageType.CP1250, (byte) 0x21);
        this.put(ICommandBuilder.CodePageType.CP1251, (byte) 0x22);
        // Same value as CP999, so a printer receives the same byte for either type.
        this.put(ICommandBuilder.CodePageType.CP1252, (byte) 0x20);

        this.put(ICommandBuilder.CodePageType.CP2001, (byte) 0x49);
        this.put(ICommandBuilder.CodePageType.CP3001, (byte) 0x4a);
        this.put(ICommandBuilder.CodePageType.CP3002, (byte) 0x4b);
        this.put(ICommandBuilder.CodePageType.CP3011, (byte) 0x4c);
        this.put(ICommandBuilder.CodePageType.CP3012, (byte) 0x4d);
        this.put(ICommandBuilder.CodePageType.CP3021, (byte) 0x4e);
        this.put(ICommandBuilder.CodePageType.CP3041, (byte) 0x4f);
        this.put(ICommandBuilder.CodePageType.CP3840, (byte) 0x40);
        this.put(ICommandBuilder.CodePageType.CP3841, (byte) 0x41);
        this.put(ICommandBuilder.CodePageType.CP3843, (byte) 0x42);
        this.put(ICommandBuilder.CodePageType.CP3844, (byte) 0x43);
        this.put(ICommandBuilder.CodePageType.CP3845, (byte) 0x44);
        this.put(ICommandBuilder.CodePageType.CP3846, (byte) 0x45);
        this.put(ICommandBuilder.CodePageType.CP3847, (byte) 0x46);
        this.put(ICommandBuilder.CodePageType.CP3848, (byte) 0x47);

        // The only value here with the high bit set; as a signed Java byte it is -128, but the
        // bits sent are 0x80.
        this.put(ICommandBuilder.CodePageType.UTF8, (byte) 0x80);

        this.put(ICommandBuilder.CodePageType.Blank, (byte) 0x00);
    }
}
