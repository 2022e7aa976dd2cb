/*
 * Gets permission to use a USB device and blocks the calling thread until the user answers or the
 * timeout passes. ask returns at once when permission is already held. Otherwise it registers a
 * receiver for an app-scoped broadcast and has UsbManager send that broadcast when the dialog
 * closes. It then waits on a latch that the receiver releases and unregisters. Finally it asks
 * hasPermission again instead of reading the broadcast's extras.
 */
package com.starmicronics.stario;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * StarUsbPort's USB permission request: ask(device) asks the user for the device, waits up to the
 * timeout for the answer, and returns whether the app may open it.
 */
class UsbPermissionRequest {
    private static final String ACTION_USB_PERMISSION = "com.starmicronics.stario.USB_PERMISSION";
    private final Context context;
    private final int timeoutMillis;

    UsbPermissionRequest(Context context, int timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    boolean ask(UsbDevice device) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager.hasPermission(device)) {
            return true;
        }
        // One count is enough: the first broadcast ends the wait, and any later one only counts
        // down an already open latch.
        CountDownLatch answered = new CountDownLatch(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answered.countDown();
            }
        };
        // From API 33 a receiver for a non-system broadcast must declare whether it is exported;
        // not exported keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(ACTION_USB_PERMISSION));
        }
        try {
            // setPackage makes the broadcast explicit, so it is delivered within this app only.
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the system add the device and grant extras to the intent it sends
            // back.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            // The await result is not checked. On timeout or interrupt, the final hasPermission
            // call decides the answer.
            answered.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        } finally {
            // The receiver is unregistered on every path, so it does not outlive this call.
            context.unregisterReceiver(receiver);
        }
        return usbManager.hasPermission(device);
    }
}
