/*
 * Background thread that tears down a manager's connection in a fixed order. It signals the
 * reconnect, poll and monitor threads to stop, waits for each and clears its reference, then
 * releases the port under the manager's lock. It then resets every status and posts notices to the
 * manager's handler. The silent flag decides whether the reconnect thread is stopped and whether
 * status and accessory notices go out. The final Disconnect notifier is posted in every case.
 */
package com.starmicronics.starioextension;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.Locale;

public class DisconnectThread extends Thread {
    public final StarIoExtManager manager;
    /**
     * When true, run stops the reconnect thread and posts no status or accessory notices. When
     * false, the reconnect thread is left alone.
     */
    public final boolean silent;
    public final ConnectionCallbackHolder callback;

    public DisconnectThread(StarIoExtManager manager, boolean silent, ConnectionCallbackHolder callback) {
        this.manager = manager;
        this.silent = silent;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each thread's presence is read once here, and later steps act on these snapshots, so a
        // thread stored after this point is neither stopped nor cleared.
        boolean reconnectThread = this.silent && StarIoExtManager.getReconnectThread(this.manager) != null;
        boolean pollThread = StarIoExtManager.getPollThread(this.manager) != null;
        boolean monitorThread = StarIoExtManager.getMonitorThread(this.manager) != null;

        // All stop flags are set before any join, so the threads wind down side by side and the
        // waits overlap instead of adding up.
        if (reconnectThread) {
            StarIoExtManager.getReconnectThread(this.manager).setRunning(false);
        }

        if (pollThread) {
            StarIoExtManager.getPollThread(this.manager).setRunning(false);
        }

        if (monitorThread) {
            StarIoExtManager.getMonitorThread(this.manager).setRunning(false);
        }

        if (reconnectThread) {
            try {
                // An interrupted join is ignored and teardown goes on. The interrupt status stays
                // cleared, and the reference is set to null whether or not the thread has
                // finished.
                StarIoExtManager.getReconnectThread(this.manager).join();
            } catch (InterruptedException e) {
                // ignored
            }

            StarIoExtManager.setReconnectThread(this.manager, (StarIoExtManager.ReconnectThread) null);
        }

        if (pollThread) {
            try {
                StarIoExtManager.getPollThread(this.manager).join();
            } catch (InterruptedException e) {
                // ignored
            }

            StarIoExtManager.setPollThread(this.manager, null);
        }

        if (monitorThread) {
            StarIoExtManager.getMonitorThread(this.manager).setRunning(false);

            try {
                StarIoExtManager.getMonitorThread(this.manager).join();
            } catch (InterruptedException e) {
                // ignored
            }

            StarIoExtManager.setMonitorThread(this.manager, (StarIoExtManager.MonitorThread) null);
        }

        // The port is read, released and cleared while holding the manager's monitor, so other
        // code that synchronizes on the manager cannot use it mid-release. A release error is
        // swallowed and the field is still set to null.
        synchronized(this.manager) {
            if (StarIoExtManager.getPort(this.manager) != null) {
                try {
                    StarIOPort.releasePort(StarIoExtManager.getPort(this.manager));
                } catch (StarIOPortException e) {
                    // ignored
                }

                StarIoExtManager.setPort(this.manager, (StarIOPort) null);
            }
        }

        // Only Standard and WithBarcodeReader managers get the printer notice, and only when not
        // silent. If the printer status is already Impossible, nothing is posted, so a repeated
        // disconnect does not repeat the notice.
        if ((StarIoExtManager.getType(this.manager) == StarIoExtManager.Type.Standard || StarIoExtManager.getType(this.manager) == StarIoExtManager.Type.WithBarcodeReader) && !this.silent && StarIoExtManager.getPrinterStatus(this.manager) != StarIoExtManager.PrinterStatus.Impossible) {
            StarIoExtManager.setPrinterStatus(this.manager, StarIoExtManager.PrinterStatus.Impossible);
            StarIoExtManager.setPrinterPaperStatus(this.manager, StarIoExtManager.PrinterPaperStatus.Impossible);
            StarIoExtManager.setPrinterCoverStatus(this.manager, StarIoExtManager.PrinterCoverStatus.Impossible);
            StarIoExtManager.setCashDrawerStatus(this.manager, StarIoExtManager.CashDrawerStatus.Impossible);
            StarIoExtManager.StatusNoticeRunnable printerNotice = new StarIoExtManager.StatusNoticeRunnable(this.manager, StarIoExtManager.StatusNoticeType.PrinterImpossible);

            StarIoExtManager.getHandler(this.manager).post(printerNotice);

            StarIoExtManager.resetPrinterState(this.manager);
        }

        // Same gate for the barcode reader, covering WithBarcodeReader and OnlyBarcodeReader, so a
        // WithBarcodeReader manager can post both notices.
        if ((StarIoExtManager.getType(this.manager) == StarIoExtManager.Type.WithBarcodeReader || StarIoExtManager.getType(this.manager) == StarIoExtManager.Type.OnlyBarcodeReader)
                && !this.silent && StarIoExtManager.getBarcodeReaderStatus(this.manager) != StarIoExtManager.BarcodeReaderStatus.Impossible) {
            StarIoExtManager.setBarcodeReaderStatus(this.manager, StarIoExtManager.BarcodeReaderStatus.Impossible);

            StarIoExtManager.StatusNoticeRunnable barcodeReaderNotice = new StarIoExtManager.StatusNoticeRunnable(this.manager, StarIoExtManager.StatusNoticeType.BarcodeReaderImpossible);

            StarIoExtManager.getHandler(this.manager).post(barcodeReaderNotice);
        }

        // Every path ends with all five statuses Invalid, overwriting any Impossible value set
        // just above.
        StarIoExtManager.setPrinterStatus(this.manager, StarIoExtManager.PrinterStatus.Invalid);
        StarIoExtManager.setPrinterPaperStatus(this.manager, StarIoExtManager.PrinterPaperStatus.Invalid);
        StarIoExtManager.setPrinterCoverStatus(this.manager, StarIoExtManager.PrinterCoverStatus.Invalid);
        StarIoExtManager.setCashDrawerStatus(this.manager, StarIoExtManager.CashDrawerStatus.Invalid);
        StarIoExtManager.setBarcodeReaderStatus(this.manager, StarIoExtManager.BarcodeReaderStatus.Invalid);

        if ((StarIoExtManager.getPortName(this.manager).toLowerCase(Locale.ENGLISH).startsWith("") || StarIoExtManager.getPortName(this.manager).toLowerCase(Locale.ENGLISH).startsWith("usb:"))
                && !this.silent) {
            StarIoExtManager.StatusNoticeRunnable accessoryNotice = new StarIoExtManager.StatusNoticeRunnable(this.manager, StarIoExtManager.StatusNoticeType.AccessoryDisconnect);

            StarIoExtManager.getHandler(this.manager).post(accessoryNotice);
        }

        // The Disconnect notifier is posted last, after the port is released and the statuses
        // reset. It goes out even when silent and carries the callback given to the constructor.
        ConnectionNotifier connectionNotifier = new ConnectionNotifier(ConnectionNotifier.ConnectState.Disconnect, this.callback, StarIoExtManager.getListener(this.manager));

        StarIoExtManager.getHandler(this.manager).post(connectionNotifier);

    }
}
