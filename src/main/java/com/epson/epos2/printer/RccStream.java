package com.epson.epos2.printer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the areas of an RCC firmware image one after another. The tree does not describe the RCC
 * format, so opening one fails with IOException, which its callers answer as a read error
 * (FirmwareUpdater.calcSendSize: -1; an update: code 37).
 */
public class RccStream {
    public RccStream(InputStream in) throws IOException {
        throw new IOException("RCC format unknown");
    }

    public boolean next() throws IOException {
        throw new IOException("RCC format unknown");
    }

    public int read(byte[] b, int off, int len) throws IOException {
        throw new IOException("RCC format unknown");
    }
}
