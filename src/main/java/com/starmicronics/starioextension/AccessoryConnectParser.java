/*
 * Parses a peripheral's reply to learn whether an accessory is connected, and keeps the answer in
 * a flag that isConnected reports. parse scans the buffer for a fixed four-byte header and reads
 * bit 1 of the byte after it. When no header is found, the flag keeps its last value.
 */
package com.starmicronics.starioextension;

public class AccessoryConnectParser implements IPeripheralConnectParser {
    /**
     * Set only by a successful parse. It stays false until the first header is matched.
     */
    private boolean connected = false;

    public AccessoryConnectParser() {
    }

    @Override
    public byte[] createSendCommands() {
        // There is nothing to send for this check, so a new empty array is returned on each call.
        byte[] response = {
        };

        return response;
    }

    /**
     * Looks for the sequence ESC RS 'B' 'A' and reads the connection flag
     * (bit 1) from the byte that follows it.
     */
    @Override
    public IPeripheralCommandParser.ParseResult parse(byte[] readBuffer, int readSize) {
        // Five bytes is the least that can hold the four-byte header plus the flag byte.
        if (readSize < 5) {
            return IPeripheralCommandParser.ParseResult.Invalid;
        } else {
            // Stopping at readSize - 5 keeps i + 4 inside the read data. With readSize 5, only i =
            // 0 is tried and the flag is readBuffer[4]. The first match found wins.
            for(int i = 0; i <= readSize - 5; ++i) {
                if (readBuffer[i] == 27 && readBuffer[i + 1] == 30 && readBuffer[i + 2] == 66 && readBuffer[i + 3] == 65) {
                    i += 4;

                    // Mask 2 isolates bit 1, so a flag byte of 0x03 gives true and 0x01 gives
                    // false.
                    this.connected = (readBuffer[i] & 2) == 2;

                    return IPeripheralCommandParser.ParseResult.Success;
                }
            }

            return IPeripheralCommandParser.ParseResult.Invalid;
        }
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }
}
