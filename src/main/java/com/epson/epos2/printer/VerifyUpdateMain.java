package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

/**
 * Checks the firmware image an update wrote against the printer: like the update's write step, it
 * reads the image's header first, and RcxHeaderAnalyzer reads no header as valid, so it reports code
 * 43 through onUpdateVerify.
 */
public class VerifyUpdateMain extends Thread {
    public final Printer outer;
    public FirmwareUpdateListener listener;

    /** Printer.verifyUpdate has checked the arguments. */
    public VerifyUpdateMain(Printer printer, FirmwareInfo targetFirmInfo, FirmwareUpdateListener listener) throws Epos2Exception {
        this.outer = printer;
        this.listener = listener;
    }

    public void run() {
        this.outer.outputLogCallFunction("verifyUpdate_main");
        if (FirmwareUpdate.getRcxHeaderAnalyzer(this.outer.firmwareImage) == null) {
            this.listener.onUpdateVerify(43);
            this.outer.outputLogReturnFunction("verifyUpdate_main", 43);
        }
    }
}
