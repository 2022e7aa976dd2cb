/*
 * Connects to a USB accessory through the Android UsbManager and exposes it as a PowaDriverConn
 * with bind, send, isBound and unbind. bind registers a receiver and calls getHost, which opens a
 * permitted accessory or requests permission, and the receiver opens the accessory once permission
 * is granted. openAccessory wraps one file descriptor in an input and an output stream, starts the
 * reader thread and reports onBound. Bytes that are read pass through usbResponseHandler to
 * onReceive, while send writes through the sender's sendDirect. Every teardown path checks and
 * clears isConnected first, so onUnbound is reported at most once per connection even when several
 * close messages arrive.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn.ConnectionEvents;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PowaUsbDeviceSocket extends PowaDriverConn {

    static final String TAG = PowaUsbDeviceSocket.class.getCanonicalName();

    private static final String ACTION_USB_PERMISSION = "com.calbelia.powapos.android.usb.ACTION_USB_PERMISSION";

    private FileOutputStream mOutputStream;
    private FileInputStream mInputStream;
    private ParcelFileDescriptor parcelFileDescriptor;

    private UsbManager usbManager;
    /**
     * Kept so that a detach broadcast is acted on only when it names this accessory.
     */
    UsbAccessory currentAccessory;

    private Context hostActivity;
    private PowaUsbDeviceReaderThread powaUsbReaderThread;
    private PowaUsbDeviceSenderThread powaUsbSenderThread;

    ConnectionEvents powaUsbInterface;
    private boolean receiverRegistered = false;

    /**
     * Set true only after openAccessory has both streams and a running reader; cleared by
     * whichever teardown path runs first.
     */
    boolean isConnected;

    public PowaUsbDeviceSocket(Context context, ConnectionEvents connectionEvents) {
        super(context, connectionEvents);

        hostActivity = context;
        powaUsbInterface = connectionEvents;

        isConnected = false;
    }

    /**
     * Closes the descriptor and then both streams built on it. isConnected is cleared here only if
     * none of the closes throws, and nothing happens if no descriptor was ever opened.
     */
    final void closeAccessory() {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
                mInputStream.close();
                mOutputStream.close();

                Log.e(TAG, "closing fd, is and os");

                isConnected = false;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only flags the reader, which leaves after its current read returns. While the reader is
     * alive and a sender exists, a fixed seven-byte command is written at once through sendDirect,
     * as the log line says, to the MCU. The reader's later code 4 drives the rest of the teardown
     * in usbResponseHandler.
     */
    private void closeReaderThread() {
        if (powaUsbReaderThread != null) {
            powaUsbReaderThread.close();

            if (powaUsbReaderThread.isAlive()) {
                if (powaUsbSenderThread != null) {
                    Log.e(TAG, "sending end command to mcu");
                    powaUsbSenderThread.sendDirect(new byte[]{
                            (byte)7,
                            (byte)0,
                            (byte)0,
                            (byte)0,
                            (byte)0,
                            (byte)7,
                            (byte)0});
                }
            }
        }
    }

    /**
     * The sender's close posts code 0, which usbResponseHandler ignores because isConnected is
     * already false on both paths that call this.
     */
    final void closeSenderThread() {
        if (powaUsbSenderThread != null) {
            powaUsbSenderThread.close();
        }
    }

    /**
     * Opens the first listed accessory that already has permission and requests permission for the
     * rest; openAccessory ignores any further one while connected. A grant arrives as
     * ACTION_USB_PERMISSION in usbIntentReceiver, which then opens it. A null list means there is
     * nothing to open.
     */
    final void getHost() {
        UsbAccessory[] accessories = usbManager.getAccessoryList();

        if (accessories == null) {
            return;
        }

        for(int i = 0; i < accessories.length; ++i) {

            UsbAccessory accessory = accessories[i];

            if (accessory != null) {
                if (usbManager.hasPermission(accessory)) {
                    openAccessory(accessory);
                } else {
                    synchronized (usbIntentReceiver) {
                        // FLAG_MUTABLE lets the system add the permission and accessory extras
                        // that usbIntentReceiver reads; setPackage keeps the broadcast inside this
                        // app, which matches the not-exported registration in bind.
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(hostActivity, 0, new Intent(ACTION_USB_PERMISSION).setPackage(hostActivity.getPackageName()), PendingIntent.FLAG_MUTABLE);
                        usbManager.requestPermission(accessory, mPermissionIntent);
                    }
                }
            } else {
                Log.d(TAG, "coming accessory return null");
            }
        }
    }

    private void hostAttached() {
        powaUsbInterface.onBound();
    }

    private void hostDetached() {
        powaUsbInterface.onUnbound();
    }

    /**
     * Both streams share one descriptor, and the reader and the sender post to the same
     * usbResponseHandler; only the reader thread is started here.
     */
    final void openAccessory(UsbAccessory accessory) {
        if (isConnected) {
            return;
        }

        currentAccessory = accessory;

        parcelFileDescriptor = usbManager.openAccessory(accessory);

        if (parcelFileDescriptor != null) {
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            mInputStream = new FileInputStream(fd);
            mOutputStream = new FileOutputStream(fd);

            powaUsbReaderThread = new PowaUsbDeviceReaderThread(mInputStream, usbResponseHandler);
            powaUsbSenderThread = new PowaUsbDeviceSenderThread(mOutputStream, usbResponseHandler);

            powaUsbReaderThread.start();

            isConnected = true;
            hostAttached();
        } else {
            // if can't open accessory
            Log.d(TAG, "File descriptor failed to open");
            usbConnectionFailed();
        }
    }

    private void usbConnectionFailed() {
    }

    final void usbReadingError() {
    }

    final void usbSendingError() {
    }

    @Override
    public void bind() {
        // While connected, bind only repeats onBound.
        if (isConnected) {
            powaUsbInterface.onBound();
        } else {
            // The flag stops a second registration when bind is called again before a connection
            // is made; getHost still runs again each time.
            if (!receiverRegistered) {

                usbManager = (UsbManager) hostActivity.getSystemService(Context.USB_SERVICE);

                // Without a UsbManager nothing is registered and no callback is made.
                if (usbManager == null) {
                    return;
                }

                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
                // From API 33 a runtime receiver must declare whether it is exported;
                // RECEIVER_NOT_EXPORTED lets only system and same-app broadcasts reach it.
                if (Build.VERSION.SDK_INT >= 33) {
                    hostActivity.registerReceiver(usbIntentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    hostActivity.registerReceiver(usbIntentReceiver, filter);
                }

                // Register local broadcast
                filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
                // The attached action is registered with LocalBroadcastManager, so it reaches this
                // receiver only when code in the same process sends it locally.
                LocalBroadcastManager.getInstance(hostActivity).registerReceiver(usbIntentReceiver, filter);

                receiverRegistered = true;
            }

            getHost();
        }
    }

    @Override
    public boolean isBound() {
        return isConnected;
    }

    @Override
    public void send(byte[] bytes) {

        // Bytes sent while disconnected are dropped with a log line, not queued.
        if (isConnected == false) {
            Log.d(TAG, "file descriptor was not opened or Sender Thread is null");

            return;
        }

        // Written synchronously on the calling thread; if the write fails, the sender is released
        // and the failure shows up later as code 0 in usbResponseHandler.
        powaUsbSenderThread.sendDirect(bytes);
    }

    @Override
    public void unbind() {
        // Unregisters from both the system and the local broadcast manager and then starts the
        // reader's shutdown; the connection itself ends later, when the reader posts code 4.
        if (receiverRegistered) {
            hostActivity.unregisterReceiver(usbIntentReceiver);
            receiverRegistered = false;

            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(usbIntentReceiver);
        }

        closeReaderThread();
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that constructs
     * the socket, so that thread must have one, and every case below runs there rather than on the
     * reader or sender thread. For example, a read failure posts 5, which clears isConnected,
     * closes the sender (posting 0) and the accessory, and reports onUnbound. The 0 that arrives
     * afterwards only logs.
     */
    private Handler usbResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 5: // reading error
                    if (isConnected) {
                        isConnected = false;
                        closeSenderThread();
                        closeAccessory();
                        hostDetached();
                    }
                    usbReadingError();
                    break;
                case 1: // sending error
                    // A send failure closes the accessory but does not report onUnbound.
                    if (isConnected) {
                        isConnected = false;
                        closeAccessory();
                    }
                    usbSendingError();
                    break;
                case 2: // response chunk from the reader thread
                    // Each chunk is a fresh array that becomes the receiver's to keep; one device
                    // reply may arrive as several chunks.
                    byte[] responseToInquiry = (byte[]) msg.obj;
                    Log.d(TAG, "Receiving response chunk from reader thread");

                    powaUsbInterface.onReceive(responseToInquiry);
                    break;
                case 4: // reader thread closed
                    if (isConnected) {
                        isConnected = false;
                        closeSenderThread();
                        closeAccessory();
                        hostDetached();
                    }
                    Log.d(TAG, "reader thread closed");
                    break;
                case 0: // sender thread closed
                    if (isConnected) {
                        isConnected = false;
                        closeAccessory();
                        hostDetached();
                    }
                    Log.d(TAG, "sender thread closed");
                    break;
            }
        }
    };

    private final BroadcastReceiver usbIntentReceiver  = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks this receiver, the same object that getHost locks while requesting
                // permission.
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                        if (accessory != null) {
                            openAccessory(accessory);
                        }
                    } else {
                        Log.d(TAG, "permission denied for accessory ");
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                // Only the open accessory counts, so detaching another one leaves the connection
                // alone. Teardown here covers just the descriptor and the onUnbound call, without
                // closing either thread directly.
                if (accessory != null && accessory.equals(currentAccessory)) {
                    if (isConnected) {
                        isConnected = false;
                        closeAccessory();
                        hostDetached();
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    // Any attached accessory triggers a full getHost rescan rather than opening
                    // the one named in the intent.
                    if (accessory != null) {
                        getHost();
                    }
                }
            }
        }
    };
}
