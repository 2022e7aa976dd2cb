package com.priretra.powapos;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the USB host stack's bulk IN reads from the PowaPOS MCU (host mode). Robolectric's own
 * ShadowUsbRequest leaves getEndpoint() null, which PowaUsbHostReaderThread matches against its endpoint, and
 * reads a fresh pipe per request until the whole buffer is full. Here initialize keeps the endpoint, and each
 * queued read takes what the MCU sent next from {@link #fromMcu} (at most the buffer's size; the rest stays for
 * the next read), as a bulk IN transfer returns a short packet. What the SDK writes (bulkTransfer) stays on
 * ShadowUsbDeviceConnection's outgoing stream. Use it with {@code @Config(shadows = ShadowMcuUsbRequest.class)}
 * or robolectric.properties' {@code shadows}. The queue is static: clear it between tests, and answer the end
 * frame {@code 07 00 00 00 00 07 00} that PowaUsbHostSocket.unbind sends, so that the reader thread ends.
 */
@Implements(UsbRequest.class)
public class ShadowMcuUsbRequest extends ShadowUsbRequest {
    /** Bytes the MCU sends to the app, in order. */
    public static final LinkedBlockingDeque<byte[]> fromMcu = new LinkedBlockingDeque<>();

    @RealObject
    UsbRequest real;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        ReflectionHelpers.setField(real, "mEndpoint", endpoint);
        return super.initialize(connection, endpoint);
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        try {
            byte[] data = fromMcu.take();
            int n = Math.min(length, data.length);
            buffer.put(data, 0, n);
            if (n < data.length) {
                byte[] rest = new byte[data.length - n];
                System.arraycopy(data, n, rest, 0, rest.length);
                fromMcu.addFirst(rest);
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
