package com.priretra.powapos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.priretra.ADMTienda.AppRun;
import com.priretra.ADMTienda.PageBridge;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GapPowaPOSTest {
    private static final String POWA = "GapPowaPOS";
    private static final List<String> OK = Collections.singletonList("RESULT OK OK");

    private PageBridge app;
    private TSeriesMcu mcu;
    private final List<String> page = new ArrayList<>();

    @Before
    public void start() throws Exception {
        System.setProperty("powa.mcu", "");
        System.setProperty("powa.scanner", "PowaPOS S10");
        mcu = AppRun.attachPowaPOS();
        System.clearProperty("powa.mcu");
        System.clearProperty("powa.scanner");
        app = PageBridge.start();
    }

    @After
    public void dispose() throws Exception {
        app.call(POWA, "dispose", "[]");
    }

    /** Sends a call; what reaches the page goes to the page list too. */
    private List<String> call(String action, String args) throws Exception {
        List<String> answer = app.call(POWA, action, args, 100);
        page.addAll(answer);
        return answer;
    }

    /** Lets the app run until the page has received the given statement (10 s at most). */
    private void await(String event, String value) throws Exception {
        String js = "JS GapPowaPOS.private.triggerEvent('" + event + "', " + value + ");";
        for (long end = System.currentTimeMillis() + 10000; !page.contains(js) && System.currentTimeMillis() < end; ) {
            page.addAll(app.events(50));
        }
        assertTrue(js + " in " + page, page.contains(js));
    }

    /** An error answer (its message is the SDK's last one, whatever failed) and the onSDKError event. */
    private void assertError(List<String> answer) {
        assertTrue(answer.toString(), answer.size() == 2 && answer.get(0).startsWith("RESULT ERROR ")
                && answer.get(1).startsWith("JS GapPowaPOS.private.triggerEvent('onSDKError', "));
    }

    private void init() throws Exception {
        assertEquals(OK, call("init", "[]").subList(0, 1));
        await("onMCUConnectionStateChanged", "\"CONNECTED\"");
        await("onRotationSensorStatus", "\"PRIMARY\"");
    }

    /** Frames the MCU received for a device type, as hex of their payload (from byte 5 on). */
    private List<String> frames(int deviceType) {
        List<String> out = new ArrayList<>();
        for (byte[] frame : mcu.received()) {
            if (frame[2] == deviceType) {
                StringBuilder hex = new StringBuilder();
                for (int i = 5; i < frame.length; i++) {
                    hex.append(String.format("%02x", frame[i]));
                }
                out.add(hex.toString());
            }
        }
        return out;
    }

    private void awaitFrames(int deviceType, int count) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; frames(deviceType).size() < count && System.currentTimeMillis() < end; ) {
            page.addAll(app.events(50));
        }
        assertEquals(frames(deviceType).toString(), count, frames(deviceType).size());
    }

    @Test
    public void initStartsTheMcuFromTheSettingsAsset() throws Exception {
        init();
        // firmware, hardware and serial number requests, sequence reset, printer status on, then the line feed
        awaitFrames(0x00, 5);
        assertEquals(Arrays.asList("00", "01", "02", "04", "0f01"), frames(0x00));
        awaitFrames(0x01, 1);
        assertEquals("200a", frames(0x01).get(0));
        assertEquals(Collections.singletonList("RESULT OK CONNECTED"), call("getMCUConnectionState", "[]"));
        assertEquals(Collections.singletonList("RESULT OK [{\"deviceType\":\"MCU\",\"firmwareVersion\":\"1.0.0.2\","
                + "\"hardwareVersion\":\"2.1\",\"serialNumber\":\"T25MCU000001\"}]"), call("getMCUInformation", "[]"));
        // setting the code page reaches the blank code-page table, so onMCUInitialized never comes
        assertFalse(page.toString().contains("onMCUInitialized"));
        page.clear();
        assertEquals(OK, call("initializeMCU", "[]").subList(0, 1));
        await("onMCUConnectionStateChanged", "\"DISCONNECTED\"");
        await("onMCUConnectionStateChanged", "\"CONNECTED\"");
        assertEquals(Arrays.asList("00", "01", "02", "04", "0f01", "0700", "00", "01", "02"), frames(0x00).subList(0, 9));
    }

    @Test
    public void actionsBeforeInitAndBadArgumentsAnswerErrors() throws Exception {
        assertError(call("openCashDrawer", "[]"));
        assertError(call("ReceiptBuilder_reset", "[]"));
        assertError(call("noSuchAction", "[]"));
        init();
        assertError(call("writeUSBData", "[\"USBCOM_1\",\"0g\"]"));
        assertError(call("requestUSBDeviceInformation", "[\"USBCOM_9\"]"));
        assertEquals("RESULT ERROR Left Margin must be between 0 and 576.", call("setPrinterSettings", "[{\"leftMargin\":577}]").get(0));
        // the message is the SDK's last one, whatever failed
        assertEquals("RESULT ERROR Left Margin must be between 0 and 576.", call("setFont", "[\"ANK_1x1\"]").get(0));
    }

    @Test
    public void cashDrawerOpensAndReportsItsStatus() throws Exception {
        init();
        assertEquals(OK, call("requestCashDrawerStatus", "[]"));
        await("onCashDrawerStatus", "\"CLOSED\"");
        assertEquals(OK, call("openCashDrawer", "[]"));
        page.clear();
        call("requestCashDrawerStatus", "[]");
        await("onCashDrawerStatus", "\"OPEN\"");
        assertEquals(Arrays.asList("01", "00", "01"), frames(0x02));
    }

    @Test
    public void printingDataAndImagesEndsInAPrintJobResult() throws Exception {
        init();
        awaitFrames(0x01, 1);
        page.clear();
        assertEquals(OK, call("printData", "[[27,64,72,105,10]]"));
        await("onPrintJobResult", "\"SUCCESSFUL\"");
        assertEquals("1b4048690a", frames(0x01).get(1));

        // 300x240 stripes: more than one 250-byte chunk, each sent once the previous one is acknowledged
        Bitmap image = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 300; x++) {
                image.setPixel(x, y, (x / 3 + y) % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        page.clear();
        assertEquals(OK, call("printImage", "[\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\",50]"));
        await("onPrintJobResult", "\"SUCCESSFUL\"");
        List<String> printed = frames(0x01);
        assertEquals("1b40", printed.get(2));
        assertTrue(printed.get(3).startsWith("1b2a"));
        assertTrue(printed.size() > 5 && printed.get(3).length() == 500);

        page.clear();
        assertEquals(OK, call("printQRCode", "[\"TRIPLE\",\"LOW\",\"NUMERIC\",\"12345\"]"));
        await("onPrintJobResult", "\"SUCCESSFUL\"");
        assertEquals("1d6b802e000007103132333435", frames(0x01).get(frames(0x01).size() - 1));
        assertEquals("RESULT ERROR The NUMERIC mode admits only numbers.", call("printQRCode", "[\"TRIPLE\",\"LOW\",\"NUMERIC\",\"12a\"]").get(0));

        // text and barcodes reach the blank code-page and barcode tables
        int sent = frames(0x01).size();
        assertEquals(OK, call("printText", "[\"Hola\"]"));
        assertError(call("printBarCode", "[\"CODE_39\",\"AB\"]"));
        assertError(call("setCodePage", "[\"CP_SPAIN\"]"));
        page.addAll(app.events(400));
        assertEquals(sent, frames(0x01).size());
    }

    @Test
    public void receiptBuilderDrawsAndReceiptsPrintOnce() throws Exception {
        init();
        awaitFrames(0x01, 1);
        assertEquals(OK, call("ReceiptBuilder_addText", "[\"Total 10\",\"ALIGN_CENTER\",{\"typeFace\":\"monospace\",\"textSize\":24}]"));
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(OK, call("ReceiptBuilder_addImage", "[\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"]"));
        String encoded = call("ReceiptBuilder_getBitmap", "[]").get(0).substring("RESULT OK ".length());
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        Bitmap receipt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int textHeight = receipt.getHeight() - 50;
        assertEquals(576, receipt.getWidth());
        assertTrue(textHeight > 20);
        // The text's dark pixels lie in its lines, centred; the image starts below them.
        int left = 576, right = 0;
        for (int y = 0; y < textHeight; y++) {
            for (int x = 0; x < 576; x++) {
                int pixel = receipt.getPixel(x, y);
                if (Color.alpha(pixel) > 128 && Color.red(pixel) < 100) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left + "-" + right, right > left + 40 && Math.abs(left + right - 576) < 20);
        assertEquals(Color.RED, receipt.getPixel(50, textHeight));
        assertEquals(Color.RED, receipt.getPixel(99, receipt.getHeight() - 1));
        assertEquals(0, Color.alpha(receipt.getPixel(100, textHeight)));
        assertEquals(OK, call("ReceiptBuilder_reset", "[]"));
        assertError(call("ReceiptBuilder_getBitmap", "[]"));
        assertError(call("ReceiptBuilder_addText", "[\"x\",\"CENTER\",{\"typeFace\":\"serif\",\"textSize\":9}]"));

        assertEquals(OK, call("startReceipt", "[]"));
        call("printData", "[[65,66,10]]");
        call("printData", "[[67,68,10]]");
        page.addAll(app.events(400));
        assertEquals(1, frames(0x01).size());
        page.clear();
        assertEquals(OK, call("printReceipt", "[]"));
        await("onPrintJobResult", "\"SUCCESSFUL\"");
        assertEquals("41420a43440a", frames(0x01).get(1));

        // an image inside a receipt does not end the job by itself
        assertEquals(OK, call("startReceipt", "[]"));
        call("printImage", "[\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\",50]");
        call("printData", "[[69,10]]");
        page.clear();
        assertEquals(OK, call("printReceipt", "[]"));
        await("onPrintJobResult", "\"SUCCESSFUL\"");
        page.addAll(app.events(400));
        assertEquals("450a", frames(0x01).get(frames(0x01).size() - 1));
        assertEquals(1, Collections.frequency(page, "JS GapPowaPOS.private.triggerEvent('onPrintJobResult', \"SUCCESSFUL\");"));
    }

    @Test
    public void mcuRequestsAnswerThroughEvents() throws Exception {
        init();
        assertEquals(OK, call("requestMCUSystemConfiguration", "[]"));
        await("onMCUSystemConfiguration", "\"{\\\"USB Internal\\\":\\\"true\\\",\\\"Cash Drawer\\\":\\\"true\\\",\\\"Rotation Sensor\\\":"
                + "\\\"PRIMARY\\\",\\\"USB External 2\\\":\\\"false\\\",\\\"USB External 1\\\":\\\"true\\\",\\\"Printer\\\":\\\"true\\\",\\\"MCU\\\":\\\"true\\\"}\"");
        assertEquals(OK, call("requestUSBDeviceInformation", "[\"USBCOM_1\"]"));
        await("onUSBDeviceInformation", "\"{\\\"deviceIsAttached\\\":true,\\\"info\\\":{\\\"pid\\\":24577,\\\"vid\\\":1027}}\"");
        // Nothing on the port: the MCU sends no device ids, and the page still hears of it.
        assertEquals(OK, call("requestUSBDeviceInformation", "[\"USBCOM_2\"]"));
        await("onUSBDeviceInformation", "\"{\\\"deviceIsAttached\\\":false,\\\"info\\\":{}}\"");
        page.clear();
        assertEquals(OK, call("requestMCURotationSensorStatus", "[]").subList(0, 1));
        await("onRotationSensorStatus", "\"PRIMARY\"");
        assertEquals(OK, call("setPrinterSettings", "[{\"leftMargin\":300,\"printingSpeed\":\"SPEED_SLOW\",\"printingArea\":512}]"));
        awaitFrames(0x01, 7);
        assertEquals(Arrays.asList("1d4500", "1d4c2c01", "1d570002", "1d650206", "1d683c", "1d7701"), frames(0x01).subList(1, 7));
        assertEquals(OK, call("updateMCUFirmware", "[\"0a0b0c\"]"));
        await("onMCUFirmwareUpdateFinished", "\"\"");
        assertEquals(OK, call("resetMCU", "[]"));
        awaitFrames(0x00, 12);
        assertEquals(Arrays.asList("05", "0a06", "0a05", "f0", "f30a0b0c", "f4", "06"), frames(0x00).subList(5, 12));
    }

    @Test
    public void usbDataGoesToItsPort() throws Exception {
        init();
        assertEquals(OK, call("writeUSBData", "[\"USBCOM_2\",\"c0ffee\"]"));
        assertEquals(OK, call("writeUSBData", "[\"USBCOM_2\",\"01\"]"));
        awaitFrames(0x05, 2);
        assertEquals(Arrays.asList("c0ffee", "01"), frames(0x05));
    }

    @Test
    public void scannersArePairedBluetoothDevices() throws Exception {
        init();
        assertEquals(Collections.singletonList("RESULT OK [{\"Name\":\"PowaPOS S10\",\"MacAddress\":\"00:06:66:00:00:01\",\"Position\":0}]"),
                call("getAvailableScanners", "[]"));
        assertEquals(OK, call("selectScanner", "[0]").subList(0, 1));
        // the scanner's service UUID is a blank literal
        await("onScannerInitialized", "\"ERROR\"");
        assertError(call("selectScanner", "[1]"));
        assertError(call("scannerBeep", "[\"LOUD\"]"));
    }

    @Test
    public void firmwareComesFromTheUrlThePageGives() throws Exception {
        init();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String info = "{\"latestVersion\":{\"version\":\"1.0.0.3\",\"versionInfo\":\"fix\",\"url\":\"" + url + "\",\"update_file\":\"fw.bin\"},"
                + "\"history\":[{\"version\":\"1.0.0.2\",\"versionInfo\":\"old\",\"url\":\"" + url + "\",\"update_file\":\"fw.bin\"}]}";
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("info.json") ? info.getBytes() : new byte[]{(byte) 0xAB, 0x01};
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(OK, call("checkMCUAvailableFirmware", "[\"" + url + "\"]"));
            await("onMCUAvailableFirmwareResult", JSONObject.quote("{\"result\":\"AVAILABLE\",\"firmware\":{\"version\":\"1.0.0.3\",\"versionInfo\":\"fix\"}}"));
            assertEquals(OK, call("downloadMCUFirmware", "[\"" + url + "\",\"1.0.0.2\"]"));
            await("onMCUFirmwareDownloaded", JSONObject.quote("{\"result\":\"SUCCESSFUL\",\"firmware\":{\"version\":\"1.0.0.2\",\"versionInfo\":\"old\"},\"firmwareData\":\"ab01\"}"));
        } finally {
            server.stop(0);
        }
        // with credentials the source is ftp://login:password@host: the login goes out as the FTP user
        try (ServerSocket ftp = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> user = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = ftp.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write("220 ready\r\n".getBytes());
                    return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                } catch (Exception e) {
                    return e.toString();
                }
            });
            assertEquals(OK, call("downloadMCUFirmwareWithCredentials", "[\"127.0.0.1:" + ftp.getLocalPort() + "/\",\"1.0.0.2\",\"tienda\",\"secreto\"]"));
            assertEquals("USER tienda", user.get(10, TimeUnit.SECONDS));
            await("onMCUFirmwareDownloaded", JSONObject.quote("{\"result\":\"CONNECTION_ERROR\",\"firmware\":{\"version\":\"\",\"versionInfo\":\"\"},\"firmwareData\":\"\"}"));
        }
    }

    @Test
    public void disposeEndsTheMcuLinkAndGapCommonToasts() throws Exception {
        init();
        assertEquals(OK, call("dispose", "[]"));
        awaitFrames(0x00, 6);
        assertEquals("0700", frames(0x00).get(5));
        assertEquals(OK, app.call("GapCommon", "toast", "[\"Hola\"]", 100));
        assertEquals("Hola", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("RESULT INVALID_ACTION Invalid action"), app.call("GapCommon", "toast", "[]", 100));
        assertEquals(OK, app.call("GapCommon", "exit", "[]", 100));
        assertTrue(app.activity().isFinishing());
    }
}
