package standin.epos2;

import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library epos2 behind Printer (a Robolectric shadow, named in
 * robolectric.properties): Connect opens a TCP connection to the target's host ("TCP:host") on port
 * 9100 (or the port the setting epos2.port names), SendData writes the command buffer to it and then
 * calls back the printer's onPtrReceive, GetStatus reports connected and online while the connection is
 * open, Disconnect closes it. A connect or send that fails answers 2.
 */
@Implements(value = Printer.class, isInAndroidSdk = false)
public class ShadowEpos2Printer extends ShadowCommonPrinter {
    private static final AtomicLong HANDLES = new AtomicLong();

    @RealObject
    private Printer realPrinter;
    private Socket socket;

    @Implementation
    protected int nativeEpos2CreateHandle(int printerSeries, int printerModel, long[] outPrinterHandle) {
        outPrinterHandle[0] = HANDLES.incrementAndGet();
        return 0;
    }

    @Implementation
    protected int nativeEpos2DestroyHandle(long handle) {
        return nativeEpos2Disconnect(handle);
    }

    @Implementation
    protected int nativeEpos2Connect(long handle, String target, long timeout, Object context) {
        if (!target.startsWith("TCP:")) {
            return 2;
        }
        Socket connection = new Socket();
        try {
            connection.connect(new InetSocketAddress(target.substring(4), Integer.getInteger("epos2.port", 9100)), timeout > 0 ? (int) timeout : 10000);
        } catch (IOException e) {
            return 2;
        }
        socket = connection;
        return 0;
    }

    @Implementation
    protected int nativeEpos2Disconnect(long handle) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        return 0;
    }

    @Implementation
    protected PrinterStatusInfo nativeEpos2GetStatus(long handle) {
        PrinterStatusInfo status = new PrinterStatusInfo();
        int open = socket != null && !socket.isClosed() ? Printer.TRUE : Printer.FALSE;
        ReflectionHelpers.setField(status, "connection", open);
        ReflectionHelpers.setField(status, "online", open);
        return status;
    }

    @Implementation
    protected int nativeEpos2SendData(long handle, long timeout, String printJobId, int flag) {
        if (socket == null) {
            return 2;
        }
        try {
            socket.getOutputStream().write(buffer.toByteArray());
            socket.getOutputStream().flush();
        } catch (IOException e) {
            return 2;
        }
        PrinterStatusInfo status = nativeEpos2GetStatus(handle);
        new Thread(() -> ReflectionHelpers.callInstanceMethod(realPrinter, "onPtrReceive",
                ClassParameter.from(int.class, 0), ClassParameter.from(PrinterStatusInfo.class, status),
                ClassParameter.from(String.class, printJobId))).start();
        return 0;
    }
}
