package com.priretra.Impresora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.epson.epos2.discovery.Discovery;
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

    /** Accepts one connection on 127.0.0.1:9100 and answers what it receives until the printer disconnects. */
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
        try (ServerSocket server = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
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
    public void aTargetNothingListensOnIsNotAvailable() {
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
}
