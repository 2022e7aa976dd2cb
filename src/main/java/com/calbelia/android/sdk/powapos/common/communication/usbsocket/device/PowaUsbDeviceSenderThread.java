/*
 * Writes byte commands to a USB accessory output stream and queues them in a UsbCommandQueue whose
 * monitor guards both queue access and writes. There are three write paths. run polls the queue
 * every 2 ms and writes one command per pass, sendDirect writes on the caller's thread, and
 * sendWithThread hands the queue to a short-lived worker thread. Errors and shutdown reach the
 * client Handler as what codes 1 (an error in run) and 0 (closed). sendDirect and sendWithThread
 * check closeCommand, which releaseUsbResources sets before it nulls the stream, handler and
 * queue.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.UsbCommandQueue;

import java.io.FileOutputStream;

public class PowaUsbDeviceSenderThread extends Thread{
    String TAG = "Dana at PowaUsbDeviceSenderThread";

    public Handler clientHandler;
    public FileOutputStream mOutputStream;
    public UsbCommandQueue commandList;

    public State currentState;

    public byte[] commandToSend;
    /**
     * Volatile because close, run and the send methods may each run on a different thread.
     */
    public volatile boolean closeCommand = false;
    public boolean running;
    public boolean sendToMcu = false;
    /**
     * Read and changed only while holding the commandList monitor, so at most one sendWithThread
     * worker drains the queue at a time.
     */
    public boolean isSending = false;

    public PowaUsbDeviceSenderThread(FileOutputStream mOutputStream, Handler clientHandler) {
        this.mOutputStream = mOutputStream;
        this.clientHandler = clientHandler;
        this.commandList = new UsbCommandQueue();

        this.currentState = State.IDLE;
    }

    private void delay(int timeMilis) {
        try {
            Thread.sleep(timeMilis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets closeCommand so that later sendDirect and sendWithThread calls do nothing, and posts
     * code 0 while the handler is still set. Only then does it drop every reference; the output
     * stream is not closed here.
     */
    final void releaseUsbResources() {
        closeCommand = true;
        // 0: sender thread closed
        sendToClientHandler(0);

        this.mOutputStream = null;
        this.clientHandler = null;
        this.commandList = null;
        this.commandToSend = null;

        PowaLog.getInstance().log(TAG, "Closing Sender Thread");
    }

    /**
     * Takes the next command with getNext and writes it whole under the queue monitor, so two send
     * paths on this object cannot interleave their writes. Any exception from getNext or write
     * becomes a false result instead of propagating.
     */
    final boolean sendOneCommand() {
        boolean ret;

        synchronized (this.commandList) {
            try {
                commandToSend = commandList.getNext();

                mOutputStream.write(commandToSend);

                ret = true;
            } catch (Exception e) {
                e.printStackTrace();

                PowaLog.getInstance().logError(TAG, "writing to mcu failed, exception thrown.");

                ret = false;
            }
        }
        return ret;
    }

    private void sendToClientHandler(int msgType) {
        Message msg = clientHandler.obtainMessage();

        msg.what = msgType;
        msg.sendToTarget();
    }

    /**
     *  Use this method to close this threads.
     */
    public void close() {
        // Does not wait for run or a worker thread: releaseUsbResources posts code 0 and nulls the
        // fields at once.
        closeCommand = true;

        releaseUsbResources();
    }

    @Override
    public void run() {
        super.run();
        boolean ret;

        running = true;

        // Each pass handles one state and then sleeps 2 ms. IDLE checks the queue, and
        // COMMAND_AVAILABLE writes one command and returns to IDLE, so three queued commands take
        // at least six passes. A close request is noticed only in IDLE and ends the loop through
        // releaseUsbResources. ERROR posts code 1 and returns without calling it.
        while (running) {

            if (currentState == State.COMMAND_AVAILABLE) {
                ret = sendOneCommand();

                if (!ret) {
                    currentState = State.ERROR;
                } else {
                    Log.d(TAG, "Sending Data Success");
                    currentState = State.IDLE;
                }
            } else if (currentState == State.IDLE) {
                if (!closeCommand) {
                    synchronized (commandList) {
                        if (!this.commandList.isEmpty()) {
                            currentState = State.COMMAND_AVAILABLE;
                        }
                    }
                } else {
                    running = false;
                }
            } else if (currentState == State.ERROR) {
                Log.v(TAG, "Leaving Writing Thread because an exception was thrown");
                // 1: sending error
                sendToClientHandler(1);
                return;
            }
            delay(2);
        }
        releaseUsbResources();
    }

    /**
     * Use this method to send new commands to this thread.
     * @param command byte array with binary message to mcu.
     */
    public void send(byte[] command) {
        // Only queues the command; its bytes go out when run, sendDirect or a sendWithThread
        // worker next takes a command.
        synchronized (commandList) {
            this.commandList.addLast(command);
        }
    }

    /**
     * This send will add the chosen command to the thread queue and send it immediately,
     * instead of using thread's queue, be careful about that.
     * @param command byte array with binary message to mcu.
     */
    public void sendDirect(byte[] command) {
        // Java monitors are reentrant, so sendOneCommand's own synchronized block on the same
        // queue does not block here. On failure this calls releaseUsbResources, which posts code 0
        // rather than the code 1 that run uses.
        if (!closeCommand) {
                synchronized (commandList) {
                    this.commandList.addLast(command);

                    boolean ret = sendOneCommand();

                    if (!ret) {
                        PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
                        releaseUsbResources();
                    } else {
                        PowaLog.getInstance().log(TAG, "Sending Data Success");
                    }
                }
        }
    }

    public void sendWithThread(byte[] command) {
        if (!closeCommand) {
            synchronized (commandList) {

                // Copied so the caller may reuse or change its array after this returns without
                // altering the queued command.
                byte[] copyArray = new byte[command.length];
                System.arraycopy(command, 0, copyArray, 0, command.length);
                this.commandList.addLast(copyArray);

                if (!isSending) {
                    isSending = true;

                    // The worker waits for the queue monitor until this synchronized block exits
                    // and then holds it for the whole drain. Callers adding commands meanwhile
                    // block until it has cleared isSending, and then start a worker of their own.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            PowaLog.getInstance().log(TAG, "Starting Sender temporary thread");

                            synchronized (commandList) {

                                while (!commandList.isEmpty()) {
                                    boolean ret = sendOneCommand();

                                    if (!ret) {
                                        PowaLog.getInstance().logError(TAG, "Leaving Writing Thread because an exception was thrown");
                                        // After a failed write the worker returns with isSending
                                        // still true, but by then closeCommand is set, so no later
                                        // sendWithThread call reaches that check.
                                        releaseUsbResources();
                                        return;
                                    } else {
                                        PowaLog.getInstance().log(TAG, "Sending Data Success");
                                    }
                                }

                                PowaLog.getInstance().log(TAG, "Leaving Sender temporary thread");

                                isSending = false;
                            }

                        }
                    }).start();
                }
            }
        }
    }

    public enum State {
        IDLE,
        COMMAND_AVAILABLE,
        ERROR
    }
}
