/*
 * Callback told the event type of each printer status change.
 */
package com.epson.epos2.printer;

public interface StatusChangeListener {
    void onPtrStatusChange(Printer printerObj, int eventType);
}
