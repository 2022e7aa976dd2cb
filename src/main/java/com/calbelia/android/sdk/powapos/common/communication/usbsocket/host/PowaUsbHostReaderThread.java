/*
 * Reads a USB device's bulk IN endpoint in a loop on its own thread and forwards each complete
 * packet to the client Handler. Each read is queued as a UsbRequest, and the bytes received are
 * copied into commandResponse and fed to UsbPacketChecker, which collects them into complete
 * packets. Every packet the checker yields is sent as a Message with what set to 2. A failed or
 * empty read, or the close flag, ends the loop: the interface is released, the connection closed
 * and the parent marked disconnected.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn.ConnectionEvents;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbPacketChecker;

import java.nio.ByteBuffer;

public class PowaUsbHostReaderThread extends Thread {
    
    /**
     * WAITING_RESPONSE keeps run reading; ERROR makes run release the USB resources and return.
     */
    public enum State {
        WAITING_RESPONSE, ERROR
    }

    private String TAG = PowaUsbHostReaderThread.class.getSimpleName();
    private final static int MAX_READ = 512;

    public UsbInterface usbIf;
    public UsbEndpoint epBulkIN;
    public UsbDeviceConnection usbConn;

    public Handler clientHandler;
    public ConnectionEvents powaUsbInterface;
    public State currentState;

    /**
     * Filled from index 0 on each read, so it holds only the bytes of the latest transfer.
     */
    public byte[] commandResponse = new byte[MAX_READ];

    public boolean running;
    /**
     * Volatile because close() runs on another thread while run() polls this flag; it is checked
     * only before each read starts.
     */
    public volatile boolean closeCommand;

    public UsbPacketChecker respFormer;
    public PowaUsbHostSocket parent;

    public ByteBuffer readBuffer;

    public UsbRequest request;

    public PowaUsbHostReaderThread(
            final UsbDeviceConnection a_conn,
            final UsbInterface a_usbIf,
            UsbEndpoint a_epBulkIN,
            Handler a_clientHandler,
            ConnectionEvents a_powaUsbInterface,
            PowaUsbHostSocket parent
    ) {
        // If any of these is null, every field stays unset, including the request and read buffer.
        if (
                a_conn == null
                        || a_usbIf == null
                        || a_epBulkIN == null
                        || a_clientHandler == null
        ) {
            return;
        }

        clientHandler = a_clientHandler;
        epBulkIN = a_epBulkIN;
        usbIf = a_usbIf;
        usbConn = a_conn;
        respFormer = new UsbPacketChecker();
        currentState = State.WAITING_RESPONSE;
        powaUsbInterface = a_powaUsbInterface;
        this.parent = parent;
        request = new UsbRequest();
        // Sized to one max packet of the endpoint, and queueRead asks for its full capacity on
        // each transfer.
        readBuffer = ByteBuffer.allocate(epBulkIN.getMaxPacketSize());
    }

    public void close() {
        closeCommand = true;
    }

    @Override
    public void run() {
        super.run();
        running = true;
        while (running) {
            if (currentState == State.WAITING_RESPONSE) {
                if (closeCommand) {
                    running = false;
                } else {
                    int retval = readCommandResponse();
                    // A result of 0 counts as a failure as well as -1, so an empty transfer also
                    // ends the thread.
                    if (retval > 0) {
                        // continue
                    } else {
                        currentState = State.ERROR;
                    }
                }
            } else if (currentState == State.ERROR) {
                PowaLog.getInstance().logError(TAG, "Leaving Reading Thread because an exception was thrown");
                // Codes 5 here and 4 after close only reach sendMesgToClientHandler with a null
                // payload, which marks the parent disconnected without posting the code.
                releaseUsbResources(5);
                return;
            }
        }

        releaseUsbResources(4);
    }

    private int readCommandResponse() {
        int numBytesRead = queueRead();
        if (numBytesRead > 0) {
            try {
                respFormer.insert(commandResponse, numBytesRead);
            } catch (Exception e) {
                PowaLog.getInstance().logError(TAG, e.getMessage());
                e.printStackTrace();
            }
            while (!respFormer.isEmpty()) {
                byte[] fullResponse = respFormer.pop();
                sendMesgToClientHandler(fullResponse, 2);
            }
        }
        return numBytesRead;
    }

    public int queueRead(){
        try {
            request.initialize(usbConn, epBulkIN);
            request.queue(readBuffer, readBuffer.capacity());
            // requestWait returns whichever request on this connection completes, so the loop
            // skips any that are not for the bulk IN endpoint.
            UsbRequest request = usbConn.requestWait();
            while (!epBulkIN.equals(request.getEndpoint()  ) ) {
                PowaLog.getInstance().logError(TAG, "URB is not our read URB");
                request = usbConn.requestWait();
            }

            // The position gives the byte count: a 64-byte transfer leaves it at 64, copying
            // indices 0 to 63; clear then resets it for the next queue.
            int bytesReceived = readBuffer.position();
            byte[] byteResponse = readBuffer.array();
            System.arraycopy(byteResponse, 0, commandResponse, 0, bytesReceived);
            readBuffer.clear();
            this.request.close();
            return bytesReceived;
        } catch (Exception ex){
            // Returning -1 makes run switch to ERROR.
            request.close();
            PowaLog.getInstance().logError(TAG, ex.getMessage());
            ex.printStackTrace();
            return -1;
        }
    }

    private void delay(int sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            PowaLog.getInstance().logError(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void releaseUsbResources(int state) {
        if (usbConn.releaseInterface(usbIf)) {
            PowaLog.getInstance().log(TAG, "usbInterface released in reader object");
        } else {
            PowaLog.getInstance().log(TAG, "usbInterface did not release properly in reader object");
        }
        usbConn.close();
        sendMesgToClientHandler(null, state);
        // Nulling these fields leaves the object unable to read again.
        clientHandler = null;
        epBulkIN = null;
        usbConn = null;
        respFormer = null;
    }

    private void sendMesgToClientHandler(byte[] payload, int state) {
        if (payload != null) {
            /**
             * Send response as message to handler of client object
             */
            Message msg = clientHandler.obtainMessage();
            msg.what = state;
            msg.obj = payload;
            msg.sendToTarget();
        } else {
            // A null payload only flags the parent as disconnected and posts nothing to the
            // handler.
            parent.setConnected(false);
        }
    }

}
