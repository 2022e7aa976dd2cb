/*
 * Base thread that carries the arguments of one asynchronous printer request; subclasses read
 * these fields in run(). The types and values arrays are copied at construction, so later changes
 * by the caller do not reach the thread, and an array whose copy throws is left null.
 */
package com.epson.epos2.printer;

public class Printer$InnerThread extends Thread {
    public final Printer outer;

    /**
     * Printer whose native methods run() calls; subclasses return with no callback when it is
     * null.
     */
    public Printer mPrn = null;

    public Object mListener = null;

    public long mHandle = 0;

    public int mTimeout = 0;

    public int mType = 0;

    public int[] mTypes = null;

    public int[] mValues = null;

    public Printer$InnerThread(Printer printer, Printer prn, Object listener, long handle, int timeout, int type, int[] types, int[] values) {
        this.outer = printer;
        this.mPrn = prn;
        this.mListener = listener;
        this.mHandle = handle;
        this.mTimeout = timeout;
        this.mType = type;
        if (types != null) {
            this.mTypes = new int[types.length];
            try {
                System.arraycopy(types, 0, this.mTypes, 0, types.length);
            }
            catch (Exception e) {
                this.mTypes = null;
            }
        }
        if (values != null) {
            this.mValues = new int[values.length];
            try {
                System.arraycopy(values, 0, this.mValues, 0, values.length);
            }
            catch (Exception e) {
                this.mValues = null;
            }
        }
    }
}
