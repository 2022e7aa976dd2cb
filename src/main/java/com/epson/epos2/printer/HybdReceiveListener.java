/*
 * Callback for a HybridPrinter receive: method, code, print job id and status.
 */
package com.epson.epos2.printer;

public interface HybdReceiveListener {
    void onHybdReceive(HybridPrinter printerObj, int method, int code, String printJobId, HybridPrinterStatusInfo status);
}
