/*
 * Checked exception with a message and a public errorCode field, left at 0 unless a caller sets
 * it.
 */
package com.starmicronics.stario;

public class NoReturnException extends Exception {
    private static final long serialVersionUID = 2;
    public int errorCode;

    public NoReturnException(String message) {
        super(message);
    }
}
