package com.priretra.powapos;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the PowaPOS T-series MCU, the USB device at the other end of the cable (test class path only).
 * AppRun attaches it through Robolectric's ShadowUsbManager; once the SDK claims its interface, it reads the frames
 * the SDK writes to ShadowUsbDeviceConnection's outgoing stream and answers each as the SDK's messages expect the
 * MCU to (frame {@code [length lo, length hi, device type, message type, sequence, payload…]}, the length counting
 * the 5-byte header, the answer carrying the request's sequence number). The answers go out on the bulk IN endpoint
 * through ShadowMcuUsbRequest. It keeps what it was sent (and writes each frame as a hex line to a file, when given
 * one). Its shadow Connection is where Robolectric's USB shadows meet the device: it starts answering when the SDK
 * claims the interface and stops when the SDK releases it.
 */
public class TSeriesMcu {
    public static final int VENDOR_ID = 0x04D8, PRODUCT_ID = 0x0204, PACKET_SIZE = 64;
    private static final byte MCU = 0x00, PRINTER = 0x01, CASH_DRAWER = 0x02, ROTATION_SENSOR = 0x03;
    private static final byte DATA = 0x00, ACKNOWLEDGEMENT = 0x01;

    /** The MCU AppRun attached; the next claimed USB interface is its. */
    public static TSeriesMcu attached;

    private final String recordFile;
    private final List<byte[]> received = new ArrayList<>();
    private final ScheduledExecutorService answers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TSeriesMcu");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Connection connection;
    private ScheduledFuture<?> printerStatus;

    // The device's state: versions and serial (ASCII), drawer, rotation sensor (0 = primary), the USB device on USBCOM_1.
    private final String firmware = "1002", hardware = "21", serial = "T25MCU000001";
    private byte drawer;
    private final byte rotation = 0x00;
    private final int usbVendor = 0x0403, usbProduct = 0x6001;

    /** drawerOpen: whether the cash drawer starts open; recordFile (or null): where each frame received goes as a hex line. */
    public TSeriesMcu(boolean drawerOpen, String recordFile) {
        ShadowMcuUsbRequest.fromMcu.clear();
        this.drawer = (byte) (drawerOpen ? 0x00 : 0x01);
        this.recordFile = recordFile;
    }

    /** Every frame received so far, in order. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    private void plugInto(Connection connection) {
        this.connection = connection;
        InputStream out = connection.getOutgoingDataStream();
        Thread reader = new Thread(() -> {
            try {
                byte[] length = new byte[2];
                while (read(out, length, 0)) {
                    byte[] frame = Arrays.copyOf(length, (length[0] & 0xFF) | (length[1] & 0xFF) << 8);
                    if (frame.length < 5 || !read(out, frame, 2)) {
                        return;
                    }
                    record(frame);
                    answers.execute(() -> answer(frame));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "TSeriesMcu reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Fills buf from the given offset; false once the host released the interface. The pipe wakes its reader only
     * each second when written unflushed, so it is polled.
     */
    private boolean read(InputStream in, byte[] buf, int off) throws IOException {
        while (off < buf.length) {
            if (connection.released) {
                return false;
            }
            int n = Math.min(in.available(), buf.length - off);
            if (n == 0) {
                sleep();
                continue;
            }
            off += in.read(buf, off, n);
        }
        return true;
    }

    private synchronized void record(byte[] frame) throws IOException {
        received.add(frame);
        if (recordFile != null) {
            try (FileWriter file = new FileWriter(recordFile, true)) {
                StringBuilder hex = new StringBuilder();
                for (byte b : frame) {
                    hex.append(String.format("%02x", b));
                }
                file.write(hex.append('\n').toString());
            }
        }
    }

    private void answer(byte[] frame) {
        byte type = frame[2];
        byte seq = frame[4];
        byte command = frame.length > 5 ? frame[5] : -1;
        if (type == MCU) {
            switch (command) {
                case 0x00: send(MCU, DATA, seq, firmware.getBytes()); break;
                case 0x01: send(MCU, DATA, seq, hardware.getBytes()); break;
                case 0x02: send(MCU, DATA, seq, serial.getBytes()); break;
                // system configuration: MCU, printer, cash drawer, rotation sensor, USB internal, USB external 2, 1
                case 0x05: send(MCU, DATA, seq, new byte[]{1, 1, 1, rotation, 1, 0, 1}); break;
                case 0x0A: // USB device on a port: attached, vendor and product ids
                    send(MCU, DATA, seq, frame[6] == 0x06 ? new byte[]{1, (byte) (usbVendor >> 8), (byte) usbVendor,
                            (byte) (usbProduct >> 8), (byte) usbProduct} : new byte[]{0});
                    break;
                case (byte) 0xF0: send(MCU, DATA, seq, new byte[]{(byte) 0xF2}); break; // ready for a firmware image
                case 0x04: case 0x0F: case 0x14: break; // sequence reset, printer status on, clear printer buffer
                default: send(MCU, ACKNOWLEDGEMENT, seq, new byte[0]); // reset, end of reading, restart printer, firmware data and end
            }
        } else if (type == CASH_DRAWER) {
            if (command == 0x00) {
                drawer = 0x00; // the drawer opens
            } else {
                send(CASH_DRAWER, DATA, seq, new byte[]{drawer});
            }
        } else if (type == ROTATION_SENSOR) {
            send(ROTATION_SENSOR, DATA, seq, new byte[]{rotation});
        } else if (type == PRINTER) {
            send(PRINTER, ACKNOWLEDGEMENT, seq, new byte[0]);
            // The SDK sends 250-byte chunks until a message's last: once that is printed, or no more data comes, the
            // printer reports its status: online, no error, paper present, 0x31 = data printed.
            if (printerStatus != null) {
                printerStatus.cancel(false);
            }
            printerStatus = answers.schedule(() -> send(PRINTER, DATA, (byte) 0, new byte[]{0, 0, 0, 0x31}),
                    frame.length < 255 ? 0 : 300, TimeUnit.MILLISECONDS);
        } else {
            send(type, ACKNOWLEDGEMENT, seq, new byte[0]); // USB-COM, FTDI and HID data is passed on
        }
    }

    /** Sends one frame on the bulk IN endpoint, the host's queued reads taking it (ShadowMcuUsbRequest). */
    private void send(byte type, byte messageType, byte seq, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) (frame.length >> 8);
        frame[2] = type;
        frame[3] = messageType;
        frame[4] = seq;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        if (attached == this) {
            ShadowMcuUsbRequest.fromMcu.add(frame);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The host's connection to the device: the attached MCU starts answering once its interface is claimed. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        volatile boolean released;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            boolean claimed = super.claimInterface(intf, force);
            if (claimed && attached != null) {
                attached.plugInto(this);
            }
            return claimed;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface intf) {
            released = true;
            return super.releaseInterface(intf);
        }
    }
}
