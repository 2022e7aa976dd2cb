/*
 * Reads one presenter paper counter. The constructor fixes the counter code, and
 * createSendCommands builds the request ESC 0x16 0x33 followed by that code. parse scans a reply
 * for the same four bytes and decodes the four bytes after them into count, which stays -1 until a
 * parse succeeds.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.IPeripheralCommandParser.ParseResult;
import com.starmicronics.starioextension.IPresenterPaperCounterParser.Counter;

public class PaperCounterParser implements IPresenterPaperCounterParser {
    private Counter counter;
    private int count;
    private byte counterCode;

    public PaperCounterParser(Counter counter) {
        this.counter = counter;
        this.count = -1;
        this.counterCode = new PaperCounterCodes(this).get(counter);
    }

    @Override
    public Counter getCounter() {
        return this.counter;
    }

    @Override
    public byte[] createSendCommands() {
        return new byte[] {
            (byte)0x1b, (byte)0x16, (byte)0x33,
            counterCode
        };
    }

    @Override
    public ParseResult parse(byte[] response, int size) {
        // Fewer than 8 bytes cannot hold the 4-byte header plus 4 data bytes, so the scan is
        // skipped.
        if (size < 8) {
            return ParseResult.Invalid;
        }

        // Look for the 8-byte reply that echoes the request header and counter code.
        for (int index = 0; index <= size - 8; index++) {
            if ((response[index + 0] == (byte)0x1b) &&
                (response[index + 1] == (byte)0x16) &&
                (response[index + 2] == (byte)0x33) &&
                (response[index + 3] == counterCode)) {
                // Combines as b4*64 + b5*16 + b6*4 + b7; for data bytes 1, 2, 3, 4 that gives 64 +
                // 32 + 12 + 4 = 112. The first matching header in the buffer wins.
                count =
                    (response[index + 4] << 6) +
                    (response[index + 5] << 4) +
                    (response[index + 6] << 2) +
                     response[index + 7];
                return ParseResult.Success;
            }
        }

        return ParseResult.Invalid;
    }

    @Override
    public int getCount() {
        return count;
    }
}
