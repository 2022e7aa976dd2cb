/*
 * Checked port exception carrying an integer error code; the message-only constructor sets that
 * code to -1, and getErrorCode reads it back.
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    private static final long serialVersionUID = 1;
    private int errorCode;

    public StarIOPortException(String message) {
        this(message, -1);
    }

    public StarIOPortException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
