/*
 * Reads one maintenance counter off the caller's thread: run() calls the native getter with the
 * handle, timeout and type captured at construction, logs, then reports code, type and value to
 * the listener.
 */
package com.epson.epos2.printer;

public class Printer$1 extends Printer$InnerThread {
    public Printer$1(Printer printer, Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
        super(printer, prn, listener, handle, timeout, type, types, values);
    }

    public void run() {
        int ret;

        if (this.mPrn == null || this.mListener == null) {
            return;
        }

        // One-element out-parameter for the native call; it stays 0 unless the call writes it.
        int[] value = new int[] { 0 };

        ret = this.mPrn.nativeEpos2GetMaintenanceCounter(this.mHandle, this.mTimeout, this.mType, value);

        this.outer.outputLogEvent("onGetMaintenanceCounter", "code->", ret, "type->", this.mType, "value->", value[0]);

        ((MaintenanceCounterListener)this.mListener).onGetMaintenanceCounter(ret, this.mType, value[0]);
    }
}
