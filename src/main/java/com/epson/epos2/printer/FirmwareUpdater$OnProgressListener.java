/*
 * Callback that receives progress as one integer value.
 */
package com.epson.epos2.printer;

public interface FirmwareUpdater$OnProgressListener {
    void onProgress(int progress);
}
