package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.nio.ByteBuffer;

/**
 * This object sends commands over a USB bulk OUT endpoint
 */
public class PowaUsbHostSender {

    /**
     * Uses the socket's class name, so sender logs appear under the socket's tag.
     */
    String TAG = PowaUsbHostSocket.class.getSimpleName();
    public boolean closeCommand;

    public UsbDeviceConnection usbConn;
    public UsbInterface usbIf;
    public UsbEndpoint epBulkOUT;

    public Handler clientHandler;
    public PowaUsbHostSocket parent;

    public boolean isSending;

    public byte[] commandToSend;
    public UsbCommandQueue commandList;

    public PowaUsbHostSender(
            final UsbDeviceConnection a_conn,
            final UsbInterface a_usbIf,
            UsbEndpoint a_epBulkOUT,
            Handler a_clientHandler,
            PowaUsbHostSocket parent
    ) {
        closeCommand = false;
        isSending = false;
        usbConn = a_conn;
        usbIf = a_usbIf;
        epBulkOUT = a_epBulkOUT;
        clientHandler = a_clientHandler;
        this.parent = parent;
        commandList = new UsbCommandQueue();
    }

    public void close() {
        closeCommand = true;
    }

    /**
     * send a command to the usb interface
     * will add the command to the queue and send the next command of the queue
     *
     * @param a_data - command to be sent
     */
    public void sendDirect(final byte[] a_data) {
        // Only this path and sendWithThread check the close flag; sendEconomic still queues after
        // close.
        if (closeCommand) {
            PowaLog.getInstance().log(TAG, "Sender object closed");
            return;
        }
        // Sends synchronously on the caller's thread. The queue lock is held for the whole bulk
        // transfer, up to 1000 ms.
        synchronized (commandList) {
            commandList.addLast(a_data);
            // Sends one command taken by getNext, which need not be a_data if older commands are
            // still queued.
            if (!sendOneCommand()) {
                PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
                releaseUsbResources(1);
            }
        }
    }

    /**
     * send a command to the usb interface
     * will add the command to the queue first; a temporary thread keeps sending
     * queued commands for a limited number of 1 ms polling rounds
     *
     * @param a_data - command to be sent
     */
    public void sendEconomic(final byte[] a_data) {
        synchronized (commandList) {
            commandList.addLast(a_data);

            // isSending allows at most one temporary thread per sender at a time.
            if (!isSending) {
                isSending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PowaLog.getInstance().logInternal(TAG, "Starting Sender temporary thread");

                        // 5000 rounds of at least 1 ms each keep the thread alive for at least
                        // about 5 s. It sends at most one queued command per round, so a burst of
                        // n commands takes at least n ms. Interrupted rounds are not counted.
                        int infiniteLoopBreak = 5000;
                        while (infiniteLoopBreak > 0){
                            synchronized (commandList) {

                                if (!commandList.isEmpty()) {
                                    if (!sendOneCommand()) {
                                        PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
                                        releaseUsbResources(1);
                                        return;
                                    }
                                }
                            }

                            try
                            {
                                Thread.sleep(1);
                                infiniteLoopBreak--;
                            }
                            catch(InterruptedException ex)
                            {
                                ex.printStackTrace();
                            }

                        }
                        drainQueue("Leaving Sender temporary thread");
                    }
                }).start();
            }
        }
    }

    /**
     * send a command to the usb interface
     * will add a copy of the command to the queue first and send all commands in the queue
     *
     * @param a_commandToSend - command to be sent
     */
    public void sendWithThread(final byte[] a_commandToSend) {
        if (closeCommand) {
            return;
        }
        synchronized (commandList) {
            // The copy lets the caller reuse its array right after this call returns.
            final byte[] data = new byte[a_commandToSend.length];
            System.arraycopy(a_commandToSend, 0, data, 0, a_commandToSend.length);
            commandList.addLast(data);
            if (!isSending) {
                isSending = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PowaLog.getInstance().logInternal(TAG, "Starting Sender temporary thread");

                        drainQueue("Leaving Sender thread");
                    }
                }).start();
            }
        }
    }

    /**
     * Sends every queued command, holding the lock until the queue is empty, so callers adding
     * commands meanwhile block until the drain ends. isSending is reset inside the same lock, and
     * a failed send releases the USB resources instead.
     */
    private void drainQueue(String leaving) {
        synchronized (commandList) {
            while (!commandList.isEmpty()) {
                if (!sendOneCommand()) {
                    PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
                    releaseUsbResources(1);
                    return;
                }
            }
            PowaLog.getInstance().logInternal(TAG, leaving);
            isSending = false;
        }
    }

    /**
     * Callers hold the commandList lock. The timeout is 1000 ms. Only a negative result counts as
     * failure, so a 0-byte transfer is a success.
     */
    final boolean sendOneCommand() {
        byte[] data = commandList.getNext();
        commandToSend = data;
        int retval = usbConn.bulkTransfer(epBulkOUT, commandToSend, commandToSend.length, 1000);
        if (retval >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues one asynchronous write and blocks in requestWait until a request for the OUT endpoint
     * completes. It returns 0 on completion, whatever byte count was written, or -1 on any
     * exception.
     */
    public int queueWrite(byte[] data) {
        UsbRequest writeRequest = new UsbRequest();
        try {
            // The buffer is one byte larger than data, but only data.length bytes are queued.
            ByteBuffer writeBuffer = ByteBuffer.allocate(data.length + 1);
            writeBuffer.put(data);
            writeRequest.initialize(usbConn, epBulkOUT);
            writeRequest.queue(writeBuffer, data.length);
            PowaLog.getInstance().logInternal(TAG, "Enqueueing usb write request");
            UsbRequest request = usbConn.requestWait();
            while (!epBulkOUT.equals(request.getEndpoint())) {
                Log.e(TAG, "is not our usb write request");
                request = usbConn.requestWait();
            }
            PowaLog.getInstance().logInternal(TAG, "our usb write request is here");
            writeBuffer.clear();
            writeRequest.close();
            return 0;
        } catch (Exception ex) {
            writeRequest.close();
            ex.printStackTrace();
            return -1;
        }
    }





    /**
     * release the usb resource that has been requested
     *
     * @param a_state - connection state code
     */
    final void releaseUsbResources(int a_state) {
        PowaLog.getInstance().log(TAG, "Closing Sender Thread");
        if (usbConn.releaseInterface(usbIf)) {
            PowaLog.getInstance().log(TAG, "usbInterface released in sender object");
        } else {
            PowaLog.getInstance().log(TAG, "usbInterface did not release properly in sender object");
        }

        // After this, usbConn, usbIf and clientHandler are null, so this sender cannot send again.
        usbConn.close();
        sendToClientHandler(a_state);
        usbConn = null;
        usbIf = null;
        clientHandler = null;
    }

    /**
     * The state code is ignored; only the parent's connected flag is cleared.
     */
    private void sendToClientHandler(int state) {
        parent.isConnected = false;
    }

}
