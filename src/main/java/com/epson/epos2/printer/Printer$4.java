/*
 * Writes several printer settings in one native call off the caller's thread, using the copied
 * types and values arrays, then logs and reports only the result code.
 */
package com.epson.epos2.printer;

public class Printer$4 extends Printer$InnerThread {
    public Printer$4(Printer printer, Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
        super(printer, prn, listener, handle, timeout, type, types, values);
    }

    public void run() {
        int ret;

        // InnerThread leaves an array null if copying it failed, so that case also ends with no
        // callback.
        if (this.mPrn == null || this.mListener == null || this.mTypes == null || this.mValues == null) {
            return;
        }

        ret = this.mPrn.nativeEpos2SetPrinterSetting(this.mHandle, this.mTimeout, this.mTypes, this.mValues);

        this.outer.outputLogEvent("onSetPrinterSetting", "code->", ret);

        ((PrinterSettingListener)this.mListener).onSetPrinterSetting(ret);
    }
}
