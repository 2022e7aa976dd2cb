/*
 * Collects LED commands as byte arrays in commandList and rejects bad arguments with
 * IllegalArgumentException before anything is added. getCommands passes the whole list to
 * ByteListUtil.concat, so the output follows the order of the calls. The list is never cleared.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LedCommandBuilder2 implements ILedCommandBuilder
{
	
	private List commandList = new ArrayList();
	
	@Override
	public void appendAutomaticBlinkInterval(ILedCommandBuilder.Led automaticLED, int blinkOn_msec, int blinkOff_msec) 
	{
		if (automaticLED == ILedCommandBuilder.Led.Idle) 
			throw new java.lang.IllegalArgumentException(String.format("LED %s is unavailable.", automaticLED.toString()));

		java.util.HashMap ledMap = new LedStatusMap(this);

		// 12750 ms is 255 units of 50 ms, so the rounded value fits in one byte. For example, 120
		// ms gives (120 + 49) / 50 = 3, and 12750 ms gives 255.
		if (blinkOn_msec < 1 || blinkOn_msec > 12750) 
			throw new java.lang.IllegalArgumentException(String.format("OnTime %d is out of range. (1-12750)", blinkOn_msec));
		
		// Times are sent in units of 50 ms, rounded up.
		blinkOn_msec = (int)((blinkOn_msec + 49) / 50);

		if (blinkOff_msec < 1 || blinkOff_msec > 12750) 
			throw new java.lang.IllegalArgumentException(String.format("OffTime %d is out of range. (1-12750)", blinkOff_msec));

		blinkOff_msec = (int)((blinkOff_msec + 49) / 50);
		
		commandList.add(new byte[] { 27, 29, 26, 18, (byte)ledMap.get(automaticLED), (byte)blinkOn_msec, (byte)blinkOff_msec });
	}
	
	@Override
	public void appendAutomaticBlinkMode(Led... automaticLED) 
	{
		List ledList = Arrays.asList(automaticLED);
		
		// Idle anywhere among the arguments rejects the whole call.
		if (ledList.contains(Led.Idle))
			throw new java.lang.IllegalArgumentException("Unavailable combination of LED(s).");
		
		int automaticLED_n = ledList.contains(Led.Printing) && ledList.contains(Led.Error) ? 3 : ledList.contains(Led.Printing) ? 1 : ledList.contains(Led.Error) ? 2 : 0;
		
		commandList.add(new byte[] { });
	}
	
	@Override
	public void appendBlink(Led ledToBlink, int repeat, int blinkOn_msec, int blinkOff_msec)
	{
		if (ledToBlink == Led.Idle)
			throw new java.lang.IllegalArgumentException(String.format("LED %s is unavailable.", ledToBlink.toString()));
		
		java.util.HashMap ledMap = new LedStatusMapAlt(this);
		
		if (repeat < 0)
			throw new java.lang.IllegalArgumentException(String.format("Repeat %d is out of range. (0 or more)", repeat));
		
		if (blinkOn_msec < 1 || blinkOn_msec > 12750)
			throw new java.lang.IllegalArgumentException(String.format("OnTime %d is out of range. (1-12750)", blinkOn_msec));

		blinkOn_msec = (int) ((blinkOn_msec + 49) / 50);

		if (blinkOff_msec < 1 || blinkOff_msec > 12750)
			throw new java.lang.IllegalArgumentException(String.format("OffTime %d is out of range. (1-12750)", blinkOff_msec));

		blinkOff_msec = (int) ((blinkOff_msec + 49) / 50);

		// Each repetition adds its own 7-byte array, so repeat 3 adds three identical arrays.
		// Repeat 0 adds nothing, but the times are still validated.
		for (int i = 0; i < repeat; i++)
		{
			this.commandList.add(new byte[] { 0x1b, 0x1d, 0x1a, 0x13, (byte)ledMap.get(ledToBlink), (byte)blinkOn_msec, (byte)blinkOff_msec });
		}
	}
	
	/**
	 * Because the list is kept, each call also returns every command appended before it.
	 */
	@Override
	public byte[] getCommands()
	{
		return ByteListUtil.concat(commandList);
	}
	
}
