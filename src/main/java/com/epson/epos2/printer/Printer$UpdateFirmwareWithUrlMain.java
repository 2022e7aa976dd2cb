/*
 * Runs a firmware update from a URL across several threads. run() returns at once after handing
 * off to Printer$UpdateFirmwareWithUrlMain$1 on a new thread. downloadMain saves the image,
 * unpacks it into the printer's shared firmwareImage and, only on success, starts
 * Printer$UpdateFirmwareWithUrlMain$2. updateMain then checks that image's header. Each step logs
 * its entry and return code through the printer and reports any failure code to the listener.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.util.Base64;

import com.epson.epos2.Epos2Exception;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Updates the firmware from an image at a URL, in the steps of Printer$UpdateFirmwareMain: download
 * (user name and password go as HTTP basic authentication), unpack, then write. RcxHeaderAnalyzer
 * reads no header as valid, so the write step ends with code 43.
 */
public class Printer$UpdateFirmwareWithUrlMain extends Thread {
    public final Printer outer;
    public FirmwareUpdateListener listener;
    public URL url;
    public String userName;
    public String password;
    public String downloadDir;
    public String efxFWImageFile;

    /** Printer.updateFirmware has checked the arguments. */
    public Printer$UpdateFirmwareWithUrlMain(Printer printer, URL url, String userName, String password, FirmwareUpdateListener listener, Context context) throws Epos2Exception {
        this.outer = printer;
        this.listener = listener;
        this.url = url;
        this.userName = userName;
        this.password = password;
        // Ends in "/" because paths are built by plain concatenation with the file name.
        this.downloadDir = context.getFilesDir().toString() + "/";
        this.efxFWImageFile = "firmware.efx";
    }

    public void run() {
        new Thread(new Printer$UpdateFirmwareWithUrlMain$1(this)).start();
    }

    final void downloadMain() {
        this.outer.outputLogCallFunction("updateFirmwareWithUrl_download");
        // A fixed file name, so each download overwrites the one before it.
        File file = new File(this.downloadDir + this.efxFWImageFile);
        try {
            URLConnection connection = this.url.openConnection();
            String credentials = this.userName + ":" + this.password;
            // NO_WRAP keeps the encoded credentials on one line; a line break inside a header
            // value would corrupt the request.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            // FileOutputStream fails if the directory is absent; the result is ignored because an
            // existing directory is fine.
            new File(this.downloadDir).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] b = new byte[1024];
                // Writes only n bytes each time, since the last read may fill less than the
                // 1024-byte buffer.
                for (int n = in.read(b); n != -1; n = in.read(b)) {
                    out.write(b, 0, n);
                }
            }
            // extract reads the saved file, so it must run here, before the finally block deletes
            // it; the URL is recorded only once extraction succeeds.
            this.outer.firmwareImage = FirmwareUpdate.extract(this.downloadDir, this.efxFWImageFile);
            this.outer.currentImagesFirmwareUrl = this.url;
        } catch (IOException e) {
            // A failed download reports code 35, as Printer$UpdateFirmwareMain.OnError does.
            this.listener.onUpdateFirmware(35, 0);
            this.outer.outputLogReturnFunction("updateFirmwareWithUrl_download", 35);
            return;
        } catch (firmwareUpdateException e) {
            this.listener.onUpdateFirmware(e.getErrorStatus(), 0);
            this.outer.outputLogReturnFunction("updateFirmwareWithUrl_download", e.getErrorStatus());
            return;
        } finally {
            // Runs on every path, including the early returns, so no downloaded copy stays on
            // disk.
            file.delete();
        }
        // Reached only on success; the next step runs on its own thread, so the return log below
        // may come after that step has started.
        this.listener.onFirmwareUpdateProgress("Download firmware.", 1.0f);
        new Thread(new Printer$UpdateFirmwareWithUrlMain$2(this)).start();
        this.outer.outputLogReturnFunction("updateFirmwareWithUrl_download", 0);
    }

    final void updateMain() {
        this.outer.outputLogCallFunction("updateFirmwareWithUrl_update");
        // An image whose header cannot be parsed stops the update with code 43.
        if (FirmwareUpdate.getRcxHeaderAnalyzer(this.outer.firmwareImage) == null) {
            this.listener.onUpdateFirmware(43, 0);
            this.outer.outputLogReturnFunction("updateFirmwareWithUrl_update", 43);
        }
    }
}
