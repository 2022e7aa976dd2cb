/*
 * Callback told the event type of each HybridPrinter status change.
 */
package com.epson.epos2.printer;

public interface HybdStatusChangeListener {
    void onHybdStatusChange(HybridPrinter printerObj, int eventType);
}
