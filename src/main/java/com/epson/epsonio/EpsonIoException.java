package com.epson.epsonio;

/**
 * I/O failure with a status code; AdapterHandler.getAdapter throws it without declaring it.
 */
public class EpsonIoException extends RuntimeException {
    private int status;

    public EpsonIoException(int status) {
        this.status = status;
    }

    public EpsonIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
