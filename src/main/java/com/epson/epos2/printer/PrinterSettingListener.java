/*
 * Callbacks for getting a printer setting's value and for setting one, with result codes.
 */
package com.epson.epos2.printer;

public interface PrinterSettingListener {
    void onGetPrinterSetting(Printer printerObj, int code, int value);

    void onSetPrinterSetting(Printer printerObj, int code);
}
