package com.calbelia.android.sdk.powapos.common.communication.usbsocket.host;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;

/**
 * Connects to the MCU as a USB device through UsbManager (host mode): opens the device with the
 * ids UsbModeDetector found, claims the interface that has a bulk IN and a bulk OUT endpoint, reads
 * with a PowaUsbHostReaderThread and writes with a PowaUsbHostSender. The reader's packets arrive
 * on usbResponseHandler as what = 2. The host-mode twin of PowaUsbDeviceSocket.
 */
public class PowaUsbHostSocket extends PowaDriverConn {

    static final String TAG = PowaUsbHostSocket.class.getSimpleName();

    private int vid, pid, deviceClass, deviceSubclass, deviceProtocol;

    private UsbManager usbManager;
    private PowaUsbHostReaderThread powaUsbReaderThread;
    private PowaUsbHostSender powaUsbSender;

    public boolean isConnected;

    public PowaUsbHostSocket(Context context, ConnectionEvents connectionEvents, int vid, int pid, int cls, int subclass, int protocol) {
        super(context, connectionEvents);
        this.vid = vid;
        this.pid = pid;
        deviceClass = cls;
        deviceSubclass = subclass;
        deviceProtocol = protocol;
        isConnected = false;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    private UsbDevice findDevice() {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vid && device.getProductId() == pid && device.getDeviceClass() == deviceClass
                    && device.getDeviceSubclass() == deviceSubclass && device.getDeviceProtocol() == deviceProtocol) {
                return device;
            }
        }
        return null;
    }

    /**
     * Opens the device and starts the reader. Returns false when the device is gone, has no
     * permission, or has no interface with bulk IN and OUT endpoints.
     */
    private boolean openDevice() {
        UsbDevice device = findDevice();
        if (device == null || !usbManager.hasPermission(device)) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbIf = device.getInterface(i);
            UsbEndpoint epBulkIN = null, epBulkOUT = null;
            for (int j = 0; j < usbIf.getEndpointCount(); j++) {
                UsbEndpoint ep = usbIf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        epBulkIN = ep;
                    } else {
                        epBulkOUT = ep;
                    }
                }
            }
            if (epBulkIN == null || epBulkOUT == null) {
                continue;
            }
            UsbDeviceConnection usbConn = usbManager.openDevice(device);
            if (usbConn == null) {
                return false;
            }
            if (!usbConn.claimInterface(usbIf, true)) {
                usbConn.close();
                return false;
            }
            powaUsbSender = new PowaUsbHostSender(usbConn, usbIf, epBulkOUT, usbResponseHandler, this);
            powaUsbReaderThread = new PowaUsbHostReaderThread(usbConn, usbIf, epBulkIN, usbResponseHandler, events, this);
            powaUsbReaderThread.start();
            isConnected = true;
            return true;
        }
        return false;
    }

    @Override
    public void bind() {
        if (!isConnected) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null || !openDevice()) {
                PowaLog.getInstance().logError(TAG, "usb device failed to open");
                events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
                return;
            }
        }
        events.onBound();
    }

    @Override
    public boolean isBound() {
        return isConnected;
    }

    @Override
    public void send(byte[] bytes) {
        if (isConnected == false) {
            Log.d(TAG, "usb device was not opened");
            return;
        }
        powaUsbSender.sendDirect(bytes);
    }

    /**
     * As in PowaUsbDeviceSocket, the reader only checks its close flag after a read returns, so
     * while it is alive the end command is sent to the MCU to end the pending read.
     */
    @Override
    public void unbind() {
        if (powaUsbReaderThread != null) {
            powaUsbReaderThread.close();
            if (powaUsbReaderThread.isAlive() && isConnected) {
                Log.e(TAG, "sending end command to mcu");
                powaUsbSender.sendDirect(new byte[]{
                        (byte)7,
                        (byte)0,
                        (byte)0,
                        (byte)0,
                        (byte)0,
                        (byte)7,
                        (byte)0});
            }
        }
        if (powaUsbSender != null) {
            powaUsbSender.close();
        }
    }

    private Handler usbResponseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) { // packet from the reader thread
                events.onReceive((byte[]) msg.obj);
            }
        }
    };
}
