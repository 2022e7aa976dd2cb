/*
 * Runs a full firmware update as a chain of threads that share this object's fields. run() reads
 * the printer's current firmware info and stops on a different model. downloadMain(), on a second
 * thread, either reuses the image cached on the Printer or downloads the target file, whose
 * OnSuccess callback extracts it and fills that cache. updateMain(), on a third thread, collects
 * the needed areas from the image and writes them through the native call while a ProgressMonitor
 * reports. Each failure sends one error code to the listener and ends the chain.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.util.Pair;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Printer$UpdateFirmwareMain extends Thread implements FirmwareDownloader.OnResultListener, FirmwareDownloader.OnProgressListener {
    public final Printer outer;
    public FirmwareUpdateListener listener;
    public FirmwareInfo targetFirmwareInfo;
    /**
     * Set by getCurrent() from the printer's own report; updateMain() relies on it, and the chain
     * only reaches download after it is set.
     */
    public FirmwareInfo currentFirmwareInfo;
    public String downloadDir;
    public String efxFWImageFile;
    /**
     * Last fraction reported during the download, reset to 0 before getFile; it throttles progress
     * callbacks.
     */
    public float currentDownloadProgress;

    public Printer$UpdateFirmwareMain(Printer printer, FirmwareInfo targetFirmInfo, FirmwareUpdateListener listener, Context context) throws Epos2Exception {
        this.outer = printer;
        this.listener = null;
        this.currentDownloadProgress = 0;
        // Any null argument is refused with Epos2Exception(1) before any thread starts.
        if (listener == null || targetFirmInfo == null || context == null) {
            throw new Epos2Exception(1);
        } else {
            this.listener = listener;
            this.targetFirmwareInfo = targetFirmInfo;
            // The trailing slash lets the fixed file name be appended directly to the app's files
            // directory.
            this.downloadDir = context.getFilesDir().toString() + "/";
            this.efxFWImageFile = "encueh4ugi4ejhcvowkdx";
            return;
        }
    }

    public void run() {
        getCurrent();
    }

    private void getCurrent() {
        this.outer.outputLogCallFunction("updateFirmware_getCurrent");

        FirmwareUpdateListener listener = this.listener;
        try {
            // The native call writes the printer's firmware info string into element 0, which
            // FirmwareInfo then parses.
            String[] firmInfoJson = { "temp" };
            int result;

            // Preparation.
            if (listener != null) {
                listener.onFirmwareUpdateProgress("Preparation.", 0.1f);
            }

            // Uses the printer's handle with 60000 as the timeout; a nonzero result becomes an
            // exception so the catch below maps and reports it.
            result = this.outer.nativeEpos2GetFirmwareInformation(this.outer.mPrinterHandle, 60000, firmInfoJson);
            if (result != 0) {
                throw new Epos2Exception(result);
            }
            if (listener != null) {
                listener.onFirmwareUpdateProgress("Preparation.", 0.8f);
            }

            String currentFirmInfoJson = firmInfoJson[0];
            this.currentFirmwareInfo = new FirmwareInfo(currentFirmInfoJson);
            if (listener != null) {
                listener.onFirmwareUpdateProgress("Preparation.", 1.0f);
            }

            // Only an image for the printer's own model may go further; a mismatch reports 41 and
            // nothing is downloaded.
            if (!this.targetFirmwareInfo.getModel().equals(this.currentFirmwareInfo.getModel())) {
                listener.onUpdateFirmware(41, 0);
                return;
            }

            download();
        } catch (Epos2Exception ex) {
            int callbackCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(ex.getErrorStatus());
            if (listener != null) {
                listener.onUpdateFirmware(callbackCode, 0);
            }

            this.outer.outputLogReturnFunction("updateFirmware_getCurrent", callbackCode);
        }

        this.outer.outputLogReturnFunction("updateFirmware_getCurrent", 0);
    }

    private void download() {
        // The download stage gets its own thread, so run() returns while it proceeds.
        new Thread(new Printer$UpdateFirmwareMain$1(this)).start();
    }

    final void downloadMain() {
        this.outer.outputLogCallFunction("updateFirmware_download");
        FirmwareUpdateListener listener = this.listener;

        {
            // Printer-level cache: when an earlier download for the same model and version left
            // its image there, e.g. a retry after a failed write, the download step is skipped.
            if (this.outer.currentImagesFirmwareInfo != null && this.outer.firmwareImage != null) {
                String target_model = this.targetFirmwareInfo.getModel();
                String current_model = this.outer.currentImagesFirmwareInfo.getModel();
                String target_version = this.targetFirmwareInfo.getVersion();
                String current_version = this.outer.currentImagesFirmwareInfo.getVersion();

                if (target_model.equals(current_model) && target_version.equals(current_version)) {
                    if (listener != null) {
                        listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
                    }
                    update();
                    return;
                }
            }

            FileOutputStream fo = null;
            try {
                FirmwareDownloader firmwareDownloader = new FirmwareDownloader(this.targetFirmwareInfo.getModel(), this.targetFirmwareInfo.getRequestModel(), this.targetFirmwareInfo.getVersion());
                firmwareDownloader.setOnResultListener(this);
                firmwareDownloader.setOnProgressListener(this);

                // The mkdirs result is ignored; if the directory cannot be made, creating or
                // opening the file throws IOException instead.
                new File(this.downloadDir).mkdirs();

                new File(this.downloadDir + this.efxFWImageFile).createNewFile();
                // The open stream goes to the downloader, and completion comes back through
                // OnSuccess or OnError below.
                fo = new FileOutputStream(this.downloadDir + this.efxFWImageFile);

                // Download firmware.
                this.currentDownloadProgress = 0;
                firmwareDownloader.getFile(this.targetFirmwareInfo.getVersion(), fo);
            } catch (IOException e) {
                // Preparing or starting the download failed, so the listener gets 44 and no later
                // stage runs from here.
                if (listener != null) {
                    listener.onUpdateFirmware(44, 0);
                }
                this.outer.outputLogReturnFunction("updateFirmware_download", 44);
            }
        }
        this.outer.outputLogReturnFunction("updateFirmware_download", 0);
    }

    public void OnDownloadFirmwareProgress(int rate, int total) {
        // Fraction of rate bytes out of total. With float division, a total of 0 gives Infinity,
        // or NaN when rate is also 0.
        float downloadProgress = (float)rate / total;
        // Throttles callbacks to rises of more than 0.01: with 0.05 last reported, 0.055 is
        // skipped, while 0.061 is reported and becomes the new base.
        if (downloadProgress > this.currentDownloadProgress + 0.01) {
            FirmwareUpdateListener listener = this.listener;
            if (listener != null) {
                listener.onFirmwareUpdateProgress("Download firmware.", downloadProgress);
            }
            this.currentDownloadProgress = downloadProgress;
        }

    }

    /**
     * File-list and history results are not used by an update; only progress, success and error
     * are.
     */
    public void OnFileListGet(String productName, String requestName, String[] fileNames) {
    }

    public void OnSuccess() {
        this.outer.outputLogCallFunction("updateFirmware_download_OnSuccess");

        System.gc();
        FirmwareUpdateListener listener = this.listener;
        byte[] firmwareImage = null;
        try {
            // Reads the downloaded file and returns the image bytes; its error status reaches the
            // listener unconverted, unlike the statuses in getCurrent().
            firmwareImage = FirmwareUpdate.extract(this.downloadDir, this.efxFWImageFile);
        } catch (firmwareUpdateException ex) {
            if (listener != null) {
                listener.onUpdateFirmware(ex.getErrorStatus(), 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", ex.getErrorStatus());
            return;
        } finally {
            // Runs in both outcomes, so the downloaded file is removed once extraction has been
            // tried; later stages use only the in-memory image.
            File deleteTarget = new File(this.downloadDir + this.efxFWImageFile);
            if (deleteTarget.exists()) {
                deleteTarget.delete();
            }
        }

        // Fills the cache that downloadMain() checks first, so a later update to the same model
        // and version skips downloading.
        this.outer.currentImagesFirmwareInfo = this.targetFirmwareInfo;
        this.outer.firmwareImage = firmwareImage;

        if (listener != null) {
            listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
        }

        // Hands off to a new thread, so this callback returns to the downloader while sending
        // proceeds.
        update();
        this.outer.outputLogReturnFunction("updateFirmware_download_OnSuccess", 0);
    }

    public void OnHistoryGet(String history) {
    }

    public void OnError(FirmwareDownloader.Error error) {
        this.outer.outputLogCallFunction("updateFirmware_download_OnError");

        // Removes any partly written file before reporting 35.
        File deleteTarget = new File(this.downloadDir + this.efxFWImageFile);
        if (deleteTarget.exists()) {
            deleteTarget.delete();
        }

        if (this.listener != null) {
            this.listener.onUpdateFirmware(35, 0);
        }
        this.outer.outputLogReturnFunction("updateFirmware_download_OnError", 0);
    }

    // Update.
    private void update() {

        new Thread(new Printer$UpdateFirmwareMain$2(this)).start();
    }

    final void updateMain() {
        this.outer.outputLogCallFunction("updateFirmware_update");

        FirmwareUpdateListener listener = this.listener;
        // Both routes into update() fill this first: OnSuccess sets it, and the cached route in
        // downloadMain() checked it was non-null.
        byte[] firmwareImage = this.outer.firmwareImage;

        RcxHeaderAnalyzer header = FirmwareUpdate.getRcxHeaderAnalyzer(firmwareImage);
        if (header == null) {
            if (listener != null) {
                listener.onUpdateFirmware(43, 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", 43);
            return;
        }

        // check Firmware info.
        boolean[] updatable = { true };
        // Checks the image header against the printer's current info and the target version; any
        // nonzero result goes to the listener as its code.
        int checkResult = FirmwareUpdater.checkFirmwareInfo(header, this.currentFirmwareInfo.getJson(), this.targetFirmwareInfo.getVersion(), updatable);
        if (checkResult != 0) {
            if (listener != null) {
                listener.onUpdateFirmware(checkResult, 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", checkResult);
            return;
        }

        if (listener != null) {
            listener.onFirmwareUpdateProgress("Sending firmware image.", 0);
        }

        // Get update area list.
        List<Pair<Integer, FirmwareUpdater$UpdateRequiredType>> updateAreaList = FirmwareUpdater.enumUpdateAreas(header, this.currentFirmwareInfo.getJson());
        // No area to send for this printer ends with 43, the same code as an unreadable header.
        if (updateAreaList.isEmpty()) {
            if (listener != null) {
                listener.onUpdateFirmware(43, 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", 43);
            return;
        }

        // rcc
        ByteArrayInputStream bais = new ByteArrayInputStream(firmwareImage);

        byte[] b = new byte[1024];

        int firmwareImageSize = 0;

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        RccStream rcc = null;
        try {
            rcc = new RccStream(bais);

            // The stream is sequential, so each list entry consumes one section in turn: unmatched
            // areas are passed over with next(), matched ones are read until read() returns -1,
            // then next() moves on.
            for (Pair<Integer, FirmwareUpdater$UpdateRequiredType> areaInfo : updateAreaList) {
                FirmwareUpdater$UpdateRequiredType updateRequiredType = areaInfo.second;
                if (updateRequiredType == FirmwareUpdater$UpdateRequiredType.AREA_NOT_MATCHED) {
                    rcc.next();
                } else {
                    // Adds the number at header key E with indexes 6, area index, 3 to the total
                    // that success reports; e.g. two matched areas holding 1000 and 2500 give
                    // 3500.
                    firmwareImageSize += Integer.parseInt(header.get("E", new int[] { 6, areaInfo.first, 3 }));

                    while (true) {
                        int readCount = rcc.read(b, 0, b.length);
                        if (readCount == -1) {
                            break;
                        }
                        bao.write(b, 0, readCount);
                    }
                    rcc.next();
                }
            }
        } catch (IOException ex) {
            if (listener != null) {
                listener.onUpdateFirmware(37, 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", 37);
            return;
        }

        // The monitor sleeps a second before polling, so a write that ends sooner produces no
        // intermediate progress.
        Printer$UpdateFirmwareMain$ProgressMonitor monitor = new Printer$UpdateFirmwareMain$ProgressMonitor(this);
        monitor.start();

        // Blocks this thread while the joined areas are written to the printer's real handle; the
        // monitor polls from its own thread meanwhile.
        int result = this.outer.nativeEpos2WriteFirmwareImage(this.outer.mPrinterHandle, bao.toByteArray(), false);
        // The flag is checked only at the top of the monitor's loop, so one more progress callback
        // may still follow this call.
        monitor.stopMonitor();

        if (result != 0) {
            int callbackCode = FirmwareUpdate.convertEpos2exToEpos2CallbackCode(result);
            if (listener != null) {
                listener.onUpdateFirmware(callbackCode, 0);
            }
            this.outer.outputLogReturnFunction("updateFirmware_update", callbackCode);
            return;
        }

        if (listener != null) {
            listener.onFirmwareUpdateProgress("Sending firmware image.", 1.0f);
        }
        if (listener != null) {
            // Success carries the summed header values as its second argument; every error path
            // passes 0.
            listener.onUpdateFirmware(0, firmwareImageSize);
        }
        this.outer.outputLogReturnFunction("updateFirmware_update", 0);
    }
}
