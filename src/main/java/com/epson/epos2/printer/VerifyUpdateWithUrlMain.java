package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

import java.net.URL;

/**
 * VerifyUpdateMain for an update made from a URL.
 */
public class VerifyUpdateWithUrlMain extends VerifyUpdateMain {
    public VerifyUpdateWithUrlMain(Printer printer, URL url, String userName, String password, FirmwareUpdateListener listener) throws Epos2Exception {
        super(printer, null, listener);
    }
}
