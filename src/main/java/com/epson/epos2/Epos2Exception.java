package com.epson.epos2;

/**
 * The error an ePOS2 call ends with; the status is the code the call returned.
 */
public class Epos2Exception extends Exception {
    /** Argument errors (the printer classes use the literal 1 for them). */
    public static final int ERR_PARAM = 1;
    /** An allocation that failed (CommonPrinter.addImage); the tree gives its code nowhere else. */
    public static final int ERR_MEMORY = 256;
    /** No handle is held (CommonPrinter.checkHandle throws 255). */
    public static final int ERR_FAILURE = 255;

    private final int mErrorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception: " + errorStatus);
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
