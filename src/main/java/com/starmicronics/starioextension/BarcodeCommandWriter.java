/*
 * Turns barcode data into printer command byte arrays and appends them, in sending order, to a
 * list the caller supplies. The public writers produce different layouts from the same inputs.
 * addBarcode sends a header and the raw data. addBarcodeGs and addBarcodeEscape first rewrite Code
 * 128 input, and the escape form also rewrites Code 93 input, through private expanders.
 * addBitmapBarcode renders the symbol into raster rows instead. Each writer reads its codes from
 * freshly built maps and adds nothing when data is null. Both Code 128 expanders read the same
 * brace escape syntax with the same code set state machine.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarcodeCommandWriter
{
	/**
	 * Adds exactly two entries: the settings plus the barcode header, and then the raw data. The
	 * data length is sent as one byte after the symbology code.
	 */
	public static void addBarcode(java.util.List list, byte[] data, ICommandBuilder.BarcodeSymbology symbol, ICommandBuilder.BarcodeWidth width, int height, boolean hri)
	{
		if (data == null)
			return;
		
		java.util.HashMap symbolDict = new BarcodeSymbolCodeMap();
		java.util.HashMap widthDict = new BarcodeWidthValueMap();
		java.util.HashMap hriDict = new BooleanCharMap2();
		
		// Height is sent as one byte, so it is clamped to the range 1-255; for example, 0 becomes
		// 1 and 400 becomes 255.
		if (height < 1) height = 1;
		if (height > 255) height = 255;
		
		list.add(new byte[] {
			0x1d, 0x48, (byte)hriDict.get(hri),
			0x1d, 0x68, (byte)height,
			0x1d, 0x77, (byte)widthDict.get(width),
			0x1d, 0x6b, (byte)symbolDict.get(symbol), (byte)data.length });

	    list.add(data);
	}
	
	/**
	 * Here height counts how many times the same encoded row is added, and it is not clamped. A
	 * height of 0 or less adds no bar rows at all.
	 */
	public static void addBitmapBarcode(java.util.List list, byte[] data, ICommandBuilder.BarcodeSymbology symbol, ICommandBuilder.BarcodeWidth width, int height, boolean hri, int maxWidth)
	{
		if (data == null)
			return;
		
		BarcodeEncoder barcode = BarcodeEncoder.BarcodeRendererFactory.create(symbol, maxWidth);
		
		barcode.encode(data, width);

		byte[] imageData = barcode.getImageData();
		if (imageData == null)
			return;

		// Row length in bytes at one bit per dot, rounded up: a 203-dot barcode gives (203 + 7) /
		// 8 = 25.
		int widthByte = (barcode.getWidth() + 7) / 8;

		for (int i = 0; i < height; i++)
		{
			// Each row is a 0x62 byte followed by the row length, low byte first; 25 gives 25, 0
			// and 300 gives 44, 1.
			list.add(new byte[] { 0x62, (byte)(widthByte % 256), (byte)(widthByte / 256) });
			list.add(imageData);
		}

		if (hri)
		{
			byte[] hriData = barcode.getHriImageData();
			// If there is no HRI image, the bar rows already added stay in the list and only the
			// text rows are skipped.
			if (hriData == null)
				return;
			
			list.add(new byte[] { });
			// The HRI image is read as 24 rows of widthByte bytes each. With 25-byte rows, row 2
			// is bytes 50 to 74.
			for (int i = 0; i < 24; i++)
			{
				list.add(new byte[] { 0x62, (byte)(widthByte % 256), (byte)(widthByte / 256) });
				list.add(Arrays.copyOfRange(hriData, i * widthByte, (i + 1) * widthByte));
			}
			list.add(new byte[] { });
		}
	}
	
	/**
	 * Converts the brace syntax into escape-form bytes, or returns null for anything it cannot
	 * encode. The input must start with '{' and then A, B or C. After that, {A, {B and {C switch
	 * the code set, {S shifts a single character, and '{' plus a digit gives '%' plus that digit.
	 * For example, "{B12%" gives '1', '2', '%', '0'.
	 */
	private static byte[] expandCode128(byte[] data)
	{
		if (data.length <= 1)
			return null;

		if (data[0] != '{')
			return null;

		Code128CodeSet codeset;

		switch (data[1])
		{
			case 'A':
				codeset = Code128CodeSet.A;
				break;

			case 'B':
				codeset = Code128CodeSet.B;
				break;

			case 'C':
				codeset = Code128CodeSet.C;
				break;

			default:
				return null;
		}

		List<Byte> buffer = new ArrayList<Byte>();

		// A shift state lasts for one character only: the ShiftA and ShiftB cases restore the
		// previous set and then fall through.
		for (int i = 2; i < data.length; i++)
		{
			byte code;

			if (data[i] == '{')
			{
				// The escape also consumes this byte, so the loop increment moves past both bytes.
				i++;

				if (data.length <= i)  // No character after the escape.
					return null;

				// Function codes are written as '%' followed by a digit.
				switch (codeset)
				{
					// A second {S during a shift is rejected; any other escape ends the shift and
					// is then read as in set B.
					case ShiftB:
						codeset = Code128CodeSet.A;

						if (data[i] == 'S')
							return null;

						// Falls through: the escape is read as in code set B.
					case B:
						// Only set B turns {{ into a literal '{'; in set A, {{ returns null.
						if (data[i] == 'A')
						{
							codeset = Code128CodeSet.A;
							// A set switch produces no output byte, so continue skips the shared
							// add at the end of the loop.
							continue;
						}
						else if (data[i] == 'C')
						{
							codeset = Code128CodeSet.C;
							continue;
						}
						else if (data[i] == 'S')
						{
							codeset = Code128CodeSet.ShiftA;
							continue;
						}
						else if (data[i] == '{')
							code = '{';
						
						else if (data[i] == '1')
						{
							buffer.add((byte)'%');
							code = '1';
						}
						else if (data[i] == '2')
						{
							buffer.add((byte)'%');
							code = '2';
						}
						else if (data[i] == '3')
						{
							buffer.add((byte)'%');
							code = '3';
						}
						else if (data[i] == '4')
						{
							buffer.add((byte)'%');
							code = '4';
						}
						else
							return null;  // Unknown escape sequence.
						
						break;

					// Set C accepts only {A, {B and {1.
					case C:
						if (data[i] == 'A')
						{
							codeset = Code128CodeSet.A;
							continue;
						}
						else if (data[i] == 'B')
						{
							codeset = Code128CodeSet.B;
							continue;
						}
						else if (data[i] == '1')
						{
							buffer.add((byte)'%');
							code = '1';
						}
						else
							return null;  // Unknown escape sequence.
						
						break;

					case ShiftA:
						codeset = Code128CodeSet.B;
						
						if (data[i] == 'S')
							return null;

						// Falls through: the escape is read as in code set A.
					default:
						if (data[i] == 'B')
						{
							codeset = Code128CodeSet.B;
							continue;
						}
						else if (data[i] == 'C')
						{
							codeset = Code128CodeSet.C;
							continue;
						}
						else if (data[i] == 'S')
						{
							codeset = Code128CodeSet.ShiftB;
							continue;
						}
						else if (data[i] == '1')
						{
							buffer.add((byte)'%');
							code = '1';
						}
						else if (data[i] == '2')
						{
							buffer.add((byte)'%');
							code = '2';
						}
						else if (data[i] == '3')
						{
							buffer.add((byte)'%');
							code = '3';
						}
						else if (data[i] == '4')
						{
							buffer.add((byte)'%');
							code = '4';
						}
						else
							return null;  // Unknown escape sequence.

						break;
				}
			}
			else
			{
				// Bytes 0x80 and above become chars 0xFF80-0xFFFF, so they fail every range check
				// below and the result is null.
				char code2 = (char)data[i];

				switch (codeset)
				{
					case ShiftB:
						codeset = Code128CodeSet.A;

						// Falls through: the character is read as in code set B.
					case B:
						// '%' becomes '%0' and 0x7f becomes '%5'; other bytes from 0x20 to 0x7e
						// pass through unchanged.
						if (code2 == '%')
						{
							buffer.add((byte)'%');
							code = '0';
						}
						else if (code2 == '\u007f')
						{
							buffer.add((byte)'%');
							code = '5';
						}
						else if (' ' <= code2 && code2 <= '~')
							code = data[i];

						else
							return null;  // Not barcode character.

						break;

					case C:
						if (0x00 <= code2 && code2 <= 0x63)  // A value 0-99 is written as two ASCII digits.
						{
							// Byte 42 gives '4', '2' and byte 7 gives '0', '7'; the units digit is
							// added by the shared add below.
							buffer.add((byte)(code2 / 10 + '0'));
							code = (byte)(code2 % 10 + '0');
						}
						else
							return null;  // Not barcode character.

						break;

					case ShiftA:
						codeset = Code128CodeSet.B;

						// Falls through: the character is read as in code set A.
					default:
						// '%' is tested before the range 0x20-0x5f, which would otherwise pass it
						// unchanged. A control byte becomes '%' plus the byte + 0x40, so 0x0d
						// gives '%', 'M'.
						if (code2 == '%')
						{
							buffer.add((byte)'%');
							code = '0';
						}
						else if (0x00 <= code2 && code2 <= 0x1f)
						{
							buffer.add((byte)'%');
							code = (byte)(code2 + 0x40);
						}
						else if (0x20 <= code2 && code2 <= 0x5f)
							code = data[i];

						else
							return null;  // Not barcode character.

						break;
				}
			}

			buffer.add(Byte.valueOf(code));
		}

		// An input of just "{A" gives an empty array, not null.
		byte[] expandedData = new byte[buffer.size()];
		
		for (int i = 0; i < buffer.size(); i++)
			expandedData[i] = buffer.get(i);

		return expandedData;
	}
	
	/**
	 * Adds the settings, then the header and data, then an empty array. For Code 128, the data
	 * goes through expandCode128Direct, and if that returns null only the settings and the empty
	 * array are added.
	 */
	public static void addBarcodeGs(java.util.List list, byte[] data, ICommandBuilder.BarcodeSymbology symbol, ICommandBuilder.BarcodeWidth width, int height, boolean hri)
	{
		if (data == null)
			return;
		
		java.util.HashMap symbolDict = new BarcodeSymbolCodeMap2();
		java.util.HashMap widthDict = new BarcodeWidthCodeMap();
		java.util.HashMap hriDict = new BooleanFlagMap2();
		
		if (height < 1) height = 1;
		if (height > 255) height = 255;
		
		list.add(new byte[] {
			(byte)0x1d, (byte)0x48, (byte)hriDict.get(hri),
			(byte)0x1d, (byte)0x68, (byte)height,
			(byte)0x1d, (byte)0x77, (byte)widthDict.get(width) });

		if (symbol == ICommandBuilder.BarcodeSymbology.Code128)
		{
			byte[] expandedData = expandCode128Direct(data);

			if (expandedData != null)
			{
				list.add(new byte[] { (byte)0x1d, (byte)0x6b, (byte)symbolDict.get(symbol), (byte)expandedData.length });
				list.add(expandedData);
			}
		}
		else
		{
			list.add(new byte[] { (byte)0x1d, (byte)0x6b, (byte)symbolDict.get(symbol), (byte)data.length });
			list.add(data);
		}

		list.add(new byte[] { });
	}
	
	/**
	 * Uses the same syntax and state machine as expandCode128, with two differences. {1 to {4
	 * become the single bytes 0xc1 to 0xc4. Plain characters are never escaped: set B passes
	 * 0x20-0x7e, set A passes 0x00-0x5f, and any other byte returns null. For example, 0x0d in set
	 * A stays 0x0d here, whereas expandCode128 gives '%', 'M'.
	 */
	private static byte[] expandCode128Direct(byte[] data)
	{
		if (data.length <= 1)
			return null;

		if (data[0] != '{')
			return null;

		Code128CodeSet codeset;

		switch (data[1])
		{
			case 'A':
				codeset = Code128CodeSet.A;
				break;

			case 'B':
				codeset = Code128CodeSet.B;
				break;

			case 'C':
				codeset = Code128CodeSet.C;
				break;

			default:
				return null;
		}

		List<Byte> buffer = new ArrayList<Byte>();

		for (int i = 2; i < data.length; i++)
		{
			byte code;

			if (data[i] == '{')
			{
				i++;

				if (data.length <= i)  // No character after the escape.
					return null;

				switch (codeset)
				{
					case ShiftB:
						codeset = Code128CodeSet.A;

						if (data[i] == 'S')
							return null;

						// Falls through: the escape is read as in code set B.
					case B:
						if (data[i] == 'A')
						{
							codeset = Code128CodeSet.A;
							continue;
						}
						else if (data[i] == 'C')
						{
							codeset = Code128CodeSet.C;
							continue;
						}
						else if (data[i] == 'S')
						{
							codeset = Code128CodeSet.ShiftA;
							continue;
						}
						else if (data[i] == '{')
							code = '{';
						
						else if (data[i] == '1')
							code = (byte)0xc1;
						
						else if (data[i] == '2')
							code = (byte)0xc2;
						
						else if (data[i] == '3')
							code = (byte)0xc3;
						
						else if (data[i] == '4')
							code = (byte)0xc4;
						
						else
							return null;  // Unknown escape sequence.

						break;

					case C:
						if (data[i] == 'A')
						{
							codeset = Code128CodeSet.A;
							continue;
						}
						else if (data[i] == 'B')
						{
							codeset = Code128CodeSet.B;
							continue;
						}
						else if (data[i] == '1')
							code = (byte)0xc1;
						
						else
							return null;  // Unknown escape sequence.

						break;

					case ShiftA:
						codeset = Code128CodeSet.B;

						if (data[i] == 'S')
							return null;

						// Falls through: the escape is read as in code set A.
					default:
						if (data[i] == 'B')
						{
							codeset = Code128CodeSet.B;
							continue;
						}
						else if (data[i] == 'C')
						{
							codeset = Code128CodeSet.C;
							continue;
						}
						else if (data[i] == 'S')
						{
							codeset = Code128CodeSet.ShiftB;
							continue;
						}
						else if (data[i] == '1')
							code = (byte)0xc1;
						
						else if (data[i] == '2')
							code = (byte)0xc2;

						else if (data[i] == '3')
							code = (byte)0xc3;

						else if (data[i] == '4')
							code = (byte)0xc4;

						else
							return null;  // Unknown escape sequence.

						break;
				}
			}
			else
			{
				char code2 = (char)data[i];

				switch (codeset)
				{
					case ShiftB:
						codeset = Code128CodeSet.A;

						// Falls through: the character is read as in code set B.
					case B:
						if (' ' <= code2 && code2 <= '~')
							code = data[i];
						
						else
							return null;  // Not barcode character.

						break;

					case C:
						if (0x00 <= code2 && code2 <= 0x63)  // A value 0-99 is written as two ASCII digits.
						{
							buffer.add((byte)(code2 / 10 + '0'));
							code = (byte)(code2 % 10 + '0');
						}
						else
							return null;  // Not barcode character.

						break;

					case ShiftA:
						codeset = Code128CodeSet.B;

						// Falls through: the character is read as in code set A.
					default:
						if (0x00 <= code2 && code2 <= 0x5f)
							code = data[i];
						
						else
							return null;  // Not barcode character.

						break;
				}
			}

			buffer.add(code);
		}

		byte[] expandedData = new byte[buffer.size()];
		
		for (int i = 0; i < buffer.size(); i++)
			expandedData[i] = buffer.get(i);

		return expandedData;
	}
	
	/**
	 * Packs the symbology, HRI, width and height codes into one six-byte header, which is followed
	 * by the data and then an empty array. If the Code 128 expansion returns null, only the empty
	 * array is added.
	 */
	public static void addBarcodeEscape(java.util.List list, byte[] data, ICommandBuilder.BarcodeSymbology symbol, ICommandBuilder.BarcodeWidth width, int height, boolean hri)
	{
		if (data == null)
			return;
		
		java.util.HashMap symbolDict = new BarcodeSymbologyCodeMap();
		java.util.HashMap widthDict = new BarcodeWidthAsciiMap();
		java.util.HashMap hriDict = new BooleanValueMap();
		
		if (height < 1) height = 1;
		if (height > 255) height = 255;
		
		byte scode = (byte)symbolDict.get(symbol);
		byte hriCode = (byte)hriDict.get(hri);
		byte wCode = (byte)widthDict.get(width);

		if (symbol == ICommandBuilder.BarcodeSymbology.Code128)
		{
			byte[] expandedData = expandCode128(data);

			if (expandedData != null)
			{
				list.add(new byte[] { (byte)0x1b, (byte)0x62, scode, hriCode, wCode, (byte)height });
				list.add(expandedData);
			}
		}
		else if (symbol == ICommandBuilder.BarcodeSymbology.Code93)
		{
			byte[] expandedData = expandCode93(data);

			if (expandedData != null)
			{
				list.add(new byte[] { (byte)0x1b, (byte)0x62, scode, hriCode, wCode, (byte)height });
				list.add(expandedData);
			}
		}
		else
		{
			list.add(new byte[] { (byte)0x1b, (byte)0x62, scode, hriCode, wCode, (byte)height });
			list.add(data);
		}
		list.add(new byte[] { });
	}
	
	public static void addBarcodeStub(java.util.List list, byte[] data, ICommandBuilder.BarcodeSymbology symbol, ICommandBuilder.BarcodeWidth width, int height, boolean hri)
	{
		
	}
	
	/**
	 * '%' becomes '%0', 0x7f becomes '%5', and bytes 0x00-0x1f become '%' plus the byte + 0x40, so
	 * 0x09 gives '%', 'I'. Bytes above 0x7f are negative as Java bytes and pass through unchanged,
	 * as do all other bytes, so the method never returns null.
	 */
	private static byte[] expandCode93(byte[] data)
	{
		List<Byte> buffer = new ArrayList<Byte>();

		for (byte chr : data)
		{
			if (chr == '%')
			{
				buffer.add((byte)0x25);
				buffer.add((byte)'0');
			}
			else if (chr == (byte)0x7f)
			{
				buffer.add((byte)0x25);

				buffer.add((byte)'5');
			}
			else if (0x00 <= chr && chr <= 0x1f)
			{
				buffer.add((byte)0x25);
				buffer.add((byte)(chr + 0x40));
			}
			else
				buffer.add(chr);
		}

		byte[] expandedData = new byte[buffer.size()];
		
		for (int i=0; i < buffer.size(); i++)
			expandedData[i] = buffer.get(i).byteValue();

		return expandedData;
	}
}
