package com.epson.epos2.printer;

/**
 * A firmware step that failed, with the callback code it reports (FirmwareUpdate.extract: 43 for an
 * image it cannot unpack, 44 for a file error).
 */
public class firmwareUpdateException extends RuntimeException {
    private final int mErrorStatus;

    public firmwareUpdateException(int errorStatus) {
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
