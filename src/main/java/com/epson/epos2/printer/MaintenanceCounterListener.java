/*
 * Callbacks for reading a maintenance counter's value and for resetting it, each with a code.
 */
package com.epson.epos2.printer;

public interface MaintenanceCounterListener {
    void onGetMaintenanceCounter(Printer printerObj, int code, int value);

    void onResetMaintenanceCounter(Printer printerObj, int code);
}
