/*
 * Reports progress while the firmware image is written. After a one-second delay it calls the
 * native write routine with a null image and true, divides the returned byte count by 1,000,000
 * and passes that to the listener once a second, until stopMonitor() runs or the thread is
 * interrupted.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareMain$ProgressMonitor extends Thread {
    public final Printer$UpdateFirmwareMain main;
    public volatile boolean isMonitor = false;
    private final Object monitorLock = new Object();
    private boolean stopRequested = false;
    /**
     * Passed to the progress calls instead of the printer's own handle, which only the real write
     * uses.
     */
    public long dummyPrintHandle = 1;

    public Printer$UpdateFirmwareMain$ProgressMonitor(Printer$UpdateFirmwareMain main) {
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
        synchronized (monitorLock) {
            // Checking stopRequested under the lock means a stopMonitor() that ran during the
            // initial sleep keeps the loop from starting at all.
            isMonitor = !stopRequested;
        }
        try {
            while (isMonitor) {
                int currentByte = main.outer.nativeEpos2WriteFirmwareImage(dummyPrintHandle, null, true);
                // Byte count over 1,000,000, e.g. 2,500,000 bytes gives 2.5.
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
        synchronized (monitorLock) {
            stopRequested = true;
            isMonitor = false;
        }
    }
}
