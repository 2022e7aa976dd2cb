/*
 * Reads one printer setting off the caller's thread: run() passes the captured handle, timeout and
 * type to the native getter, logs, then reports code, type and value to the listener.
 */
package com.epson.epos2.printer;

public class Printer$3 extends Printer$InnerThread {
    public Printer$3(Printer printer, Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
        super(printer, prn, listener, handle, timeout, type, types, values);
    }

    public void run() {
        int ret;

        if (this.mPrn == null || this.mListener == null) {
            return;
        }

        // One-element out-parameter for the native call; it stays 0 unless the call writes it.
        int[] value = new int[] { 0 };

        ret = this.mPrn.nativeEpos2GetPrinterSetting(this.mHandle, this.mTimeout, this.mType, value);

        this.outer.outputLogEvent("onGetPrinterSetting", "code->", ret, "type->", this.mType, "value->", value[0]);

        ((PrinterSettingListener)this.mListener).onGetPrinterSetting(ret, this.mType, value[0]);
    }
}
