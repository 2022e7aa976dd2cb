/*
 * Reports whether a peripheral is connected by scanning received status bytes for a four-byte
 * marker and testing one flag bit of the byte after it. isConnected returns the value from the
 * last successful parse; it is false before any, and an Invalid parse leaves it unchanged.
 * createSendCommands supplies an empty array.
 */
package com.starmicronics.starioextension;

public class PeripheralStatusParser implements IPeripheralConnectParser {
    
    private boolean connected = false;    
    
    @Override
    public byte[] createSendCommands() {
        return new byte[]{};
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    @Override
    public IPeripheralCommandParser.ParseResult parse(byte[] aReceiveData, int aiLength) {
        if (aiLength < 5) {
            return IPeripheralCommandParser.ParseResult.Invalid;
        }
        
        int i = 0;
        // The last start tried is aiLength - 5, which keeps i + 4 inside the first aiLength bytes;
        // with aiLength 5 only offset 0 is checked. aiLength must not exceed aReceiveData.length.
        int loopCount = aiLength - 5;
        
        // Look for the ESC RS 'B' '1' response; bit 1 of the following byte marks a connected peripheral.
        while(i <= loopCount) {
            if(aReceiveData[i]      == 0x1B && 
               aReceiveData[i + 1]  == 0x1E && 
               aReceiveData[i + 2]  == 'B'    &&
               aReceiveData[i + 3]  == '1') {
               
                // The first match wins: a status byte of 0x03 gives true, and 0x01 gives false.
                connected = ((aReceiveData[i + 4] & 0x02) == 0x02);

                return IPeripheralCommandParser.ParseResult.Success;
            }

            ++i;
        }

        return IPeripheralCommandParser.ParseResult.Invalid;
    }    
}
