/*
 * Packs bytes into run-length records: compress walks the input, writing a negative header and one
 * byte for each run of repeats, or a header of count minus one followed by literal bytes, into a
 * fixed-size MyByteArrayOutputStream whose result can carry reserved leading bytes.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import java.io.IOException;
import java.io.OutputStream;

public class PackBits {

    /**
     * Returns the index of the first of two equal adjacent bytes at or after start, or -1 when
     * there is none.
     */
    private int findNextDuplicate(byte[] data, int start) {
        if (start >= data.length) {
            return -1;
        }

        byte last = data[start];
        for (int i = start + 1; i < data.length; i++) {
            if (data[i] == last) {
                return i - 1;
            }
            last = data[i];
        }

        return -1;
    }

    private int findRunLength(byte[] data, int start) {
        byte value = data[start];
        int i = start + 1;
        while (i < data.length && data[i] == value) {
            i++;
        }

        return i - start;
    }

    public byte[] compress(byte[] data, int extra) throws IOException{
        MyByteArrayOutputStream output = new MyByteArrayOutputStream(this, data.length * 2);

        int nextDup = -1, i = 0;
        while (i < data.length) {
            nextDup = findNextDuplicate(data, i);
            if (nextDup == i) {
                int runLength = Math.min(findRunLength(data, nextDup), 128);
                // Runs hold 2 to 128 bytes, so this header is -1 to -127; {5,5,5,1,2} gives -2 and
                // 5, then the literal header 1 followed by 1 and 2.
                output.write(-(runLength - 1));
                output.write(data[i]);
                i += runLength;
            } else {
                int runEnd = nextDup;

                if (nextDup > 0) {
                    int runLength = findRunLength(data, nextDup);
                    if (runLength < 3) {
                        // A repeat shorter than 3 is folded into the literal run unless another
                        // repeat starts right after it; the search restarts just past the short
                        // run.
                        nextDup = findNextDuplicate(data, i + nextDup - i + runLength);
                        if (nextDup != runEnd + runLength) {
                            runEnd = nextDup;
                        }
                    }
                }

                // No later repeat means the literal run reaches the end of the data, still capped
                // at 128 bytes per header.
                if (nextDup < 0) {
                    runEnd = data.length;
                }

                int runStart = i;
                int runLength = Math.min(runEnd - runStart, 128);
                output.write(runLength - 1);
                while (i < runStart + runLength) {
                    output.write(data[i]);
                    i++;
                }
            }
        }

        return output.toByteArray(extra);
    }

    public static class MyByteArrayOutputStream extends OutputStream {
        private final byte[] bytes;
        private int count;
        public final PackBits owner;

        public MyByteArrayOutputStream(PackBits owner, int len) {
            this.count = 0;
            this.owner = owner;

            this.bytes = new byte[len];
        }

        public int getBytesWritten() {
            return this.count;
        }

        public byte[] toByteArray(int extra) {
            // The first extra bytes of the returned array stay zero ahead of the packed data; only
            // a completely full buffer with no extra is returned without copying.
            if (this.count < this.bytes.length || extra > 0) {
                byte[] outBytes = new byte[this.count + extra];
                System.arraycopy(bytes, 0, outBytes, extra, this.count);
                return outBytes;
            } else {
                return bytes;
            }
        }

        public void write(int value) throws IOException {
            if (this.count >= this.bytes.length)
                throw new IOException("Write exceeded expected length (" + this.count + ", " + this.bytes.length + ")");
            this.bytes[this.count++] = (byte)value;
        }
    }
}
