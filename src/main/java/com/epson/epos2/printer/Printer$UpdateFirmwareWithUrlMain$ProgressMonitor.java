/*
 * Polls write progress for Printer$UpdateFirmwareWithUrlMain. After a one-second delay it calls
 * the native write routine with a null image once a second, divides the returned byte count by
 * 1,000,000 and passes that to the listener, until stopMonitor() runs or the thread is
 * interrupted.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareWithUrlMain$ProgressMonitor extends Thread {
    public final Printer$UpdateFirmwareWithUrlMain main;
    public volatile boolean isMonitor = false;
    private volatile boolean stopRequested = false;
    public long dummyPrintHnadler = 1;

    public Printer$UpdateFirmwareWithUrlMain$ProgressMonitor(Printer$UpdateFirmwareWithUrlMain main) {
        this.main = main;
    }

    public void run() {
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        }

        startMonitor();
    }

    public void startMonitor() {
        isMonitor = true;

        try {
            // stopRequested is never reset, so a stopMonitor() that came during the initial sleep
            // keeps this loop from running even though isMonitor was just set true.
            while (isMonitor && !stopRequested) {
                int currentByte = main.outer.nativeEpos2WriteFirmwareImage(dummyPrintHnadler, null, true);
                float downloadProgress = (float)(((float)currentByte / 1000) / 1000);
                FirmwareUpdateListener listener = main.listener;
                if (listener != null) {
                    listener.onFirmwareUpdateProgress("Sending firmware image.", downloadProgress);
                }
                Thread.sleep(1000);
            }
        }
        catch (InterruptedException e) {
        }
        finally {
            stopMonitor();
        }
    }

    public void stopMonitor() {
        stopRequested = true;
        isMonitor = false;
    }
}
