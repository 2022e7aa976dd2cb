/*
 * Runs a blocking read loop on a USB accessory input stream and reports each outcome to a client
 * Handler as a Message whose what code gives the kind: 2 carries a copied chunk of bytes, 5
 * reports a failed or ended read, and 4 reports a requested close. The owner starts the thread and
 * later calls close. The loop sees that flag only after a read returns, so a read that is waiting
 * for data delays the exit. After posting 4 or 5 the thread posts nothing more.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;

public class PowaUsbDeviceReaderThread extends Thread {

    private String TAG = "Dana at PowaUsbDeviceReaderThread";

    private FileInputStream mInputStream;
    private Handler clientHandler;
    private State currentState;
    private boolean running = false;
    private volatile boolean closeCommand = false;
    /**
     * Reused for every read, so one read returns at most 256 bytes and longer data reaches the
     * client split over several code-2 messages.
     */
    private byte[] commandResponse = new byte[256];

    public PowaUsbDeviceReaderThread(FileInputStream mInputStream, Handler handler) {
        this.mInputStream = mInputStream;
        this.clientHandler = handler;
        this.currentState = State.WAITING_RESPONSE;
    }

    private void delay(int timeMilis) {
        try {
            Thread.sleep(timeMilis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the stream reports its end (-1) or an exception escapes the read; a
     * zero-byte read counts as success, so the loop keeps going. Each positive read is copied into
     * a fresh array of exactly ret bytes before posting, because the handler may still hold the
     * message when the next read overwrites the shared buffer. For example, reading 10 bytes gives
     * a 10-byte array.
     */
    private boolean readCommandResponse() {
        int ret;
        boolean read = false;

        try {
            ret = mInputStream.read(commandResponse);

            if (ret > 0) {
                read = true;

                byte[] sentBytes = new byte[ret];

                System.arraycopy(commandResponse, 0, sentBytes, 0, ret);

                // 2: response chunk received
                sendMesgToClientHandler(sentBytes, 2);

                Log.v(TAG, "Reading " + ret + " byte from Input buffer");
            } else if (ret < 0) {
                Log.v(TAG, "ret=-1, Input buffer end reached");
            } else {
                Log.v(TAG, "Read 0 byte from Input buffer");
                read = true;
            }
        } catch (ClosedByInterruptException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return read;
    }

    /**
     * Posts code 4 first and only then drops the stream and handler references, because the post
     * needs the handler; the stream itself is not closed here.
     */
    private void releaseUsbResources() {
        Log.d(TAG, "closing Reader Thread");
        // 4: reader thread closed
        sendMesgToClientHandler(null, 4);

        this.mInputStream = null;
        this.clientHandler = null;
    }

    private void sendMesgToClientHandler(byte[] response, int msgType) {
        Message msg = clientHandler.obtainMessage();

        msg.what = msgType;
        if (response != null) {
            msg.obj = response;
        }
        msg.sendToTarget();
    }

    /**
     * Call to close the reader thread after its current read.
     */
    public void close() {
        Log.d(TAG, "trying to close Reader Thread");
        closeCommand = true;
    }

    @Override
    public void run() {
        super.run();

        running = true;

        // A failed read moves the loop to ERROR, which posts code 5 on the next pass and returns
        // without reaching releaseUsbResources, so code 4 is sent only after a close request.
        while (running) {

            if (currentState == State.WAITING_RESPONSE) {
                boolean ret = readCommandResponse();

                if (ret == false) {
                    currentState = State.ERROR;
                } else if (closeCommand) {
                    break;
                }

            } else if (currentState == State.ERROR) {
                Log.v(TAG, "Leaving Reader Thread because an exception was thrown");
                // 5: reading error
                sendMesgToClientHandler(null, 5);
                return;
            }
        }
        releaseUsbResources();
    }

    public enum State {
        WAITING_RESPONSE,
        ERROR,
    }
}
