package com.priretra.Impresora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.epson.epos2.discovery.Discovery;
import com.priretra.ADMTienda.AppRun;
import com.priretra.ADMTienda.PageBridge;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RGEpson as Impresora calls it, with the printer natives' stand-in (stubs/standin/epos2). */
@RunWith(RobolectricTestRunner.class)
public class RGEpsonTest {
    private Activity activity;
    private RGEpson epson;

    @Before
    public void start() throws Exception {
        activity = PageBridge.start().activity();
        epson = new RGEpson(activity.getApplicationContext(), activity, (CordovaInterface) ReflectionHelpers.getField(activity, "cordovaInterface"));
    }

    /** Accepts one connection and answers what it receives until the printer disconnects. */
    private static CompletableFuture<byte[]> printer(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                return in.readAllBytes();
            } catch (Exception e) {
                return e.toString().getBytes();
            }
        });
    }

    @Test
    public void aPrintDeliversFontTextAndCutAndTheStatusReadsConectada() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("epos2.port", "" + server.getLocalPort());
            CompletableFuture<byte[]> received = printer(server);
            assertEquals("Impresión iniciada", epson.Impirmir("TCP:127.0.0.1", "TM-T20", "Hola\\nÑandú", "B", 1, "80", "true"));
            // The stand-in calls back onPtrReceive; DocumentoEpson clears the buffer on the UI thread and disconnects.
            while (!received.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("\u001bM\u0001Hola\nÑandú\n\u001dV\u0001", new String(received.get(), StandardCharsets.UTF_8));

            CompletableFuture<byte[]> checked = printer(server);
            assertEquals("Conectada", epson.VerificaConexion("TCP:127.0.0.1", "TM-T20"));
            assertEquals(0, checked.get(5, TimeUnit.SECONDS).length);
        }
    }

    @Test
    public void aTargetNothingListensOnIsNotAvailable() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("epos2.port", "" + closed.getLocalPort());
        }
        for (Callable<String> call : Arrays.<Callable<String>>asList(
                () -> epson.Impirmir("TCP:127.0.0.1", "TM-T20", "Hola", "A", 1, "80", "false"),
                () -> epson.VerificaConexion("TCP:127.0.0.1", "TM-T20"))) {
            try {
                call.call();
                throw new AssertionError("no error");
            } catch (Exception e) {
                assertEquals("La impresora no está disponible o está apagada", e.getMessage());
            }
        }
    }

    @Test
    public void aTcpDiscoveryReportsTheDeviceThatAnswers() throws Exception {
        LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        CallbackContext callback = new CallbackContext("Impresora1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        try (DatagramSocket device = new DatagramSocket(Discovery.DISCOVERY_PORT, InetAddress.getLoopbackAddress())) {
            epson.ListaImpresoras(callback, 1);
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            device.receive(request);
            byte[] name = "TM-T20II".getBytes(StandardCharsets.UTF_8);
            device.send(new DatagramPacket(name, name.length, request.getSocketAddress()));
            PluginResult found = results.poll(5, TimeUnit.SECONDS);
            assertEquals("[{\"name\":\"TM-T20II\",\"id\":\"\",\"Marca\":\"EPSON\",\"address\":\"TCP:127.0.0.1\",\"type\":0,\"macAddress\":\"\",\"portType\":1}]",
                    found.getMessage());
            assertTrue(found.getKeepCallback());
            epson.DetenerBusquedaEpson();
        }
    }

    @Test
    public void bluetoothListsThePairedDevicesAndUsbTheAttachedOnes() throws Exception {
        System.setProperty("impresora.bt", "TM-P20,00:01:90:AA:BB:CC");
        System.setProperty("impresora.usb", "/dev/bus/usb/001/002,TM-T20II");
        try {
            AppRun.impresoraHost(activity);
        } finally {
            System.clearProperty("impresora.bt");
            System.clearProperty("impresora.usb");
        }
        LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        CallbackContext callback = new CallbackContext("Impresora1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        epson.ListaImpresoras(callback, 2);
        assertEquals("[{\"name\":\"TM-P20\",\"id\":\"00:01:90:AA:BB:CC\",\"Marca\":\"EPSON\",\"address\":\"BT:00:01:90:AA:BB:CC\",\"type\":0,\"macAddress\":\"\",\"portType\":2}]",
                results.poll(5, TimeUnit.SECONDS).getMessage());
        epson.ListaImpresoras(callback, 3);
        assertEquals("[{\"name\":\"TM-T20II\",\"id\":\"\",\"Marca\":\"EPSON\",\"address\":\"USB:\\/dev\\/bus\\/usb\\/001\\/002\",\"type\":0,\"macAddress\":\"\",\"portType\":3}]",
                results.poll(5, TimeUnit.SECONDS).getMessage());
    }
}
