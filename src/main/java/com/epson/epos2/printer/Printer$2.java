/*
 * Resets one maintenance counter off the caller's thread with the handle, timeout and type
 * captured at construction, then logs and reports the result code and type to the listener.
 */
package com.epson.epos2.printer;

public class Printer$2 extends Printer$InnerThread {
    public Printer$2(Printer printer, Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
        super(printer, prn, listener, handle, timeout, type, types, values);
    }

    public void run() {
        int ret;

        // A null printer or listener ends the thread with no callback.
        if (this.mPrn == null || this.mListener == null) {
            return;
        }

        ret = this.mPrn.nativeEpos2ResetMaintenanceCounter(this.mHandle, this.mTimeout, this.mType);

        this.outer.outputLogEvent("onResetMaintenanceCounter", "code->", ret, "type->", this.mType);

        ((MaintenanceCounterListener)this.mListener).onResetMaintenanceCounter(ret, this.mType);
    }
}
