package com.epson.epos2.printer;

import java.io.InputStream;

/**
 * The header of an RCX firmware image. The tree does not describe the RCX format, so no header reads
 * as valid: FirmwareUpdate.getRcxHeaderAnalyzer answers null and an update stops with code 43, as
 * for an image whose header cannot be parsed.
 */
public class RcxHeaderAnalyzer {
    public RcxHeaderAnalyzer(InputStream in) {
    }

    public boolean valid() {
        return false;
    }

    public String get(String section, String key) {
        throw new IllegalStateException("RCX header not valid");
    }

    public String get(String section, int[] keys) {
        throw new IllegalStateException("RCX header not valid");
    }

    public int[] getChildrenKeys(String section, String key) {
        throw new IllegalStateException("RCX header not valid");
    }
}
