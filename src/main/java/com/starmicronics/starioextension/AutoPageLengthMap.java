/*
 * A raw HashMap that BezelCommandBuilder reads the last byte of its automatic page length command
 * from. It maps Invalid to 0x00, Valid to 0x01 and Default to 0xFF, each stored as a boxed Byte.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class AutoPageLengthMap extends HashMap {

	public final BezelCommandBuilder builder;
	
	public AutoPageLengthMap(BezelCommandBuilder aBezelCommandBuilder) {
		builder = aBezelCommandBuilder;			
        put(IBezelCommandBuilder.AutomaticPageLengthType.Invalid, (byte) 0x00);
        put(IBezelCommandBuilder.AutomaticPageLengthType.Valid, (byte) 0x01);
        // (byte) 0xFF is stored as -1, and byteValue returns the same 0xFF bit pattern.
        put(IBezelCommandBuilder.AutomaticPageLengthType.Default, (byte) 0xFF);
	}	
}
