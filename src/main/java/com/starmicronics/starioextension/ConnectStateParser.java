/*
 * Decides from a device response whether a peripheral is connected. The caller passes the received
 * bytes to parse and then reads isConnected, which keeps the result of the last successful parse.
 * createSendCommands supplies no bytes to send.
 */
package com.starmicronics.starioextension;

public class ConnectStateParser implements com.starmicronics.starioextension.IPeripheralConnectParser
{
	private static final String CONNECTED_MARKER = "";
	private static final String SECONDARY_MARKER = "";
	
	private boolean connected = false;
	
	@Override
	public boolean isConnected() {
		return this.connected;
	}
	
	@Override
	public byte[] createSendCommands() {
		return new byte[]{};
	}
	
	@Override
	public IPeripheralCommandParser.ParseResult parse(byte[] rxBuffer, int bufferSize)
	{
		if (bufferSize < 9)
			return IPeripheralCommandParser.ParseResult.Invalid;
		
		// Looks for a 7-byte header followed by a two-byte length, low byte first, and then the
		// payload. Length bytes 0x05, 0x00 mean 5 payload bytes starting at i + 9. A parse that
		// fails leaves connected unchanged.
		for (int i = 0; i <= bufferSize - 11; i++)
		{
			if (rxBuffer[i] == 0x1b && rxBuffer[i + 1] == 0x1d && rxBuffer[i + 2] == 0x29 && rxBuffer[i + 3] == 0x49 && rxBuffer[i + 4] == (byte) 0x03 && rxBuffer[i + 5] == (byte) 0x00 && rxBuffer[i + 6] == (byte) 0x34)
			{
				// Response length: low byte, then high byte.
				int lengthToWrite = (rxBuffer[i + 7] & 0xff) + 256 * (rxBuffer[i + 8] & 0xff);
				if (bufferSize < i + 9 + lengthToWrite)
					return IPeripheralCommandParser.ParseResult.Invalid;
				
				String response = new String(rxBuffer, i + 9, lengthToWrite);
				
				this.connected = response.contains(CONNECTED_MARKER);
				
				return IPeripheralCommandParser.ParseResult.Success;
			}
		}
		
		return IPeripheralCommandParser.ParseResult.Invalid;
	}
}
