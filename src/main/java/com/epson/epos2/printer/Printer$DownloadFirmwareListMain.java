/*
 * Fetches the list of firmware files available for a model and reports it to a
 * FirmwareUpdateListener. start() creates a FirmwareDownloader with this object as its result
 * listener and asks for the file list. The downloader answers through OnFileListGet, which wraps
 * each file name in a FirmwareInfo and reports code 0, or through OnError, which reports code 35
 * with a null list.
 */
package com.epson.epos2.printer;

import com.epson.epos2.Epos2Exception;

public class Printer$DownloadFirmwareListMain implements FirmwareDownloader.OnResultListener {
    public final Printer outer;
    public FirmwareUpdateListener listener;
    public String model;
    public String requestModel;

    /**
     * A null listener is refused with Epos2Exception(1), so the later null checks only matter if
     * the public field is cleared afterwards.
     */
    public Printer$DownloadFirmwareListMain(Printer printer, String model, String requestModel, FirmwareUpdateListener listener) throws Epos2Exception {
        this.outer = printer;
        this.listener = null;
        if (listener == null) {
            throw new Epos2Exception(1);
        } else {
            this.listener = listener;
            this.model = model;
            this.requestModel = requestModel;
            return;
        }
    }

    public void start() {
        this.outer.outputLogCallFunction("downloadFirmwareList_main");

        // The downloader gets the model pair plus a fixed version string; the request model is
        // carried into every FirmwareInfo built later.
        FirmwareDownloader firmwareDownloader = new FirmwareDownloader(this.model, this.requestModel, "1.0.0 ESC/POS");
        firmwareDownloader.setOnResultListener(this);
        firmwareDownloader.getFileList();

        this.outer.outputLogReturnFunction("downloadFirmwareList_main", 0);
    }

    public void OnFileListGet(final String model, final String requestModel, final String[] fileNames) {
        this.outer.outputLogCallFunction("downloadFirmwareList_OnSuccess");

        // The array length follows the names, so an empty name list reports an empty array rather
        // than null.
        FirmwareInfo[] targetFirmInfo = new FirmwareInfo[fileNames.length];
        for (int i = 0; i < fileNames.length; ++i) {
            targetFirmInfo[i] = new FirmwareInfo(model, fileNames[i], requestModel);
        }

        if (this.listener != null) {
            this.listener.onDownloadFirmwareList(0, targetFirmInfo);
        }

        this.outer.outputLogReturnFunction("downloadFirmwareList_OnSuccess", 0);
    }

    /**
     * Success and history results play no part in a list request.
     */
    public void OnSuccess() {
    }

    public void OnHistoryGet(String history) {
    }

    public void OnError(FirmwareDownloader.Error error) {
        this.outer.outputLogCallFunction("downloadFirmwareList_OnError");

        if (this.listener != null) {
            this.listener.onDownloadFirmwareList(35, null);
        }

        // The error's ordinal is logged, while the listener always gets 35.
        this.outer.outputLogReturnFunction("downloadFirmwareList_OnError", error.ordinal());
    }
}
