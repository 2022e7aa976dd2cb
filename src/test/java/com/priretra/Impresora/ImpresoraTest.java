package com.priretra.Impresora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.epson.epos2.discovery.Discovery;
import com.priretra.ADMTienda.AppRun;
import com.priretra.ADMTienda.PageBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The Impresora plugin as Cordova hands it out, with the host AppRun plays and the epos2 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImpresoraTest {
    private static final String NOT_AVAILABLE = "La impresora no está disponible o está apagada";
    private PageBridge app;

    @Before
    public void start() throws Exception {
        System.setProperty("impresora.bt", "TM-P20,00:01:90:AA:BB:CC");
        System.setProperty("impresora.usb", "/dev/bus/usb/001/002,TSP143,1305");
        System.setProperty("impresora.gps", "off");
        app = PageBridge.start();
        AppRun.impresoraHost(app.activity());
    }

    @After
    public void clear() {
        for (String setting : new String[]{"impresora.bt", "impresora.usb", "impresora.gps", "impresora.permiso", "epos2.port"}) {
            System.clearProperty(setting);
        }
    }

    /**
     * A printer on a free port of 127.0.0.1 that the stand-in connects to; answers what one connection sent, or
     * with reset, resets the connection once data arrives.
     */
    private static CompletableFuture<byte[]> printer(ServerSocket server, boolean reset) {
        System.setProperty("epos2.port", "" + server.getLocalPort());
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                socket.setSoLinger(reset, 0);
                return reset ? new byte[]{(byte) in.read()} : in.readAllBytes();
            } catch (Exception e) {
                return e.toString().getBytes();
            }
        });
    }

    @Test
    public void modelosAnswersEachBrandsRowsAndAnotherBrandIsRefused() throws Exception {
        assertTrue(app.call("Impresora", "Modelos", "[\"EPSON\"]").get(0).startsWith("RESULT OK [{\"modelo\":\"TM_L90\",\"nombre\":\"TM-L90\"},"));
        assertTrue(app.call("Impresora", "Modelos", "[\"STAR\"]").get(0).startsWith("RESULT OK [{\"modelo\":\"TSP100\",\"nombre\":\"TSP100\"},"));
        String[][] otherBrand = {{"Modelos", "[\"ACME\"]"}, {"Listar", "[\"ACME\",1]"}, {"Estado", "[\"TCP:127.0.0.1\",\"ACME\",\"TM-T20\"]"},
                {"Imprimir", "[\"TCP:127.0.0.1\",\"ACME\",\"TM-T20\",\"Hola\",\"A\",\"1\",\"80\",\"true\"]"}};
        for (String[] call : otherBrand) {
            assertEquals(Collections.singletonList("RESULT ERROR Marca de impresora no válida"), app.call("Impresora", call[0], call[1]));
        }
    }

    @Test
    public void listarReportsThePairedAndAttachedDevices() throws Exception {
        assertEquals(Collections.singletonList("RESULT OK [{\"name\":\"TM-P20\",\"id\":\"00:01:90:AA:BB:CC\",\"Marca\":\"EPSON\","
                + "\"address\":\"BT:00:01:90:AA:BB:CC\",\"type\":0,\"macAddress\":\"\",\"portType\":2}]"), app.call("Impresora", "Listar", "[\"EPSON\",2]", 1000));
        assertEquals(Collections.singletonList("RESULT OK [{\"name\":\"TSP143\",\"id\":\"\",\"Marca\":\"EPSON\","
                + "\"address\":\"USB:\\/dev\\/bus\\/usb\\/001\\/002\",\"type\":0,\"macAddress\":\"\",\"portType\":3}]"), app.call("Impresora", "Listar", "[\"EPSON\",3]", 1000));
        assertEquals(Collections.singletonList("RESULT OK [{\"Marca\":\"STAR\",\"id\":\"\",\"name\":\"USB:1-2\",\"address\":\"USB:1-2\","
                + "\"macAddress\":\"\",\"model\":\"TSP143\",\"portType\":3}]"), app.call("Impresora", "Listar", "[\"STAR\",3]"));
    }

    @Test
    public void aTcpSearchReportsTheDeviceThatAnswersUntilDetenerBusquedaEpson() throws Exception {
        DatagramPacket request = new DatagramPacket(new byte[64], 64);
        try (DatagramSocket device = new DatagramSocket(Discovery.DISCOVERY_PORT, InetAddress.getLoopbackAddress())) {
            CompletableFuture<Void> answered = CompletableFuture.runAsync(() -> {
                try {
                    device.receive(request);
                    device.send(new DatagramPacket("TM-T88V".getBytes(StandardCharsets.UTF_8), 7, request.getSocketAddress()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals(Collections.singletonList("RESULT OK [{\"name\":\"TM-T88V\",\"id\":\"\",\"Marca\":\"EPSON\",\"address\":\"TCP:127.0.0.1\","
                    + "\"type\":0,\"macAddress\":\"\",\"portType\":1}]"), app.call("Impresora", "Listar", "[\"EPSON\",1]", 2000));
            answered.get(1, TimeUnit.SECONDS);
        }
        assertEquals(Collections.emptyList(), app.call("Impresora", "DetenerBusquedaEpson", "[]", 200));
        // The search's socket is closed: its port can be bound again.
        new DatagramSocket(request.getPort()).close();
    }

    @Test
    public void estadoAndImprimirReachTheEpsonPrinter() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> checked = printer(server, false);
            assertEquals(Collections.singletonList("RESULT OK Conectada"), app.call("Impresora", "Estado", "[\"TCP:127.0.0.1\",\"EPSON\",\"TM-T20\"]"));
            assertEquals(0, checked.get(5, TimeUnit.SECONDS).length);
            CompletableFuture<byte[]> received = printer(server, false);
            assertEquals(Collections.singletonList("RESULT OK Impresión iniciada"),
                    app.call("Impresora", "Imprimir", "[\"TCP:127.0.0.1\",\"EPSON\",\"TM-T20\",\"Hola\\\\nÑandú\",\"B\",\"1\",\"80\",\"true\"]"));
            // The stand-in calls back onPtrReceive; DocumentoEpson then clears the buffer and disconnects.
            while (!received.isDone()) {
                app.call("Impresora", "Modelos", "[\"ACME\"]", 0);
            }
            assertEquals("\u001bM\u0001Hola\nÑandú\n\u001dV\u0001", new String(received.get(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void printerErrorsAnswerTheCodesMessageOrTheEpos2Code() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("epos2.port", "" + closed.getLocalPort());
        }
        assertEquals("RESULT ERROR Error al consultar el estado:" + NOT_AVAILABLE, app.call("Impresora", "Estado", "[\"TCP:127.0.0.1\",\"EPSON\",\"TM-T20\"]").get(0));
        assertEquals("RESULT ERROR Error al imprimir: " + NOT_AVAILABLE,
                app.call("Impresora", "Imprimir", "[\"TCP:127.0.0.1\",\"EPSON\",\"TM-T20\",\"Hola\",\"A\",\"1\",\"80\",\"false\"]").get(0));
        assertEquals("RESULT ERROR Error al consultar el estado:No se reconoce el modelo de la impresora",
                app.call("Impresora", "Estado", "[\"TCP:127.0.0.1\",\"EPSON\",\"00:01:90:AA:BB:CC\"]").get(0));
        // A printer that resets the connection: SendData fails and the answer carries the epos2 code.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            printer(server, true);
            assertEquals(Collections.singletonList("RESULT ERROR Error al imprimir: 2"), app.call("Impresora", "Imprimir",
                    "[\"TCP:127.0.0.1\",\"EPSON\",\"TM-T20\",\"" + "x".repeat(8 << 20) + "\",\"A\",\"1\",\"80\",\"false\"]"));
        }
    }

    @Test
    public void starEstadoAndImprimirAnswerAtTheTcpPortAndForUnknownAndRasterModels() throws Exception {
        // The Star TCP port dies on its blank discovery datagram (README.md).
        assertEquals(Collections.singletonList("RESULT ERROR Error al consultar el estado:" + NOT_AVAILABLE),
                app.call("Impresora", "Estado", "[\"TCP:127.0.0.1\",\"STAR\",\"TSP650\"]"));
        String print = "[\"TCP:127.0.0.1\",\"STAR\",\"%s\",\"Hola\",\"A\",\"1\",\"DOS\",\"TRUE\"]";
        assertEquals(Collections.singletonList("RESULT ERROR Error al imprimir: " + NOT_AVAILABLE), app.call("Impresora", "Imprimir", String.format(print, "TSP650")));
        String unknown = "No se reconoce el modelo de la impresora";
        assertEquals(Collections.singletonList("RESULT ERROR Error al consultar el estado:" + unknown),
                app.call("Impresora", "Estado", "[\"TCP:127.0.0.1\",\"STAR\",\"TM-T20\"]"));
        assertEquals(Collections.singletonList("RESULT ERROR Error al imprimir: " + unknown), app.call("Impresora", "Imprimir", String.format(print, "TM-T20")));
        // Raster mode stops at the raster commands, which are not in the project (README.md).
        assertEquals(Collections.singletonList("RESULT ERROR Error al imprimir: Los comandos raster no están disponibles"),
                app.call("Impresora", "Imprimir", String.format(print, "TSP100")));
    }

    @Test
    public void compatibilityPermissionsAndGps() throws Exception {
        assertEquals(Collections.singletonList("RESULT OK {\"LIST\":\"[\\\"armeabi-v7a\\\"]\",\"SUPPORTED_ABIS\":true,\"SDK_INT\":\"21\"}"),
                app.call("Impresora", "verificarCompatibilidad", "[]"));
        assertEquals(Collections.singletonList("RESULT ERROR {\"CODIGO\":95,\"MENSAJE\":\"GPS Apagado.\"}"), app.call("Impresora", "verificaGPS", "[]"));
        List<String> granted = Collections.singletonList("RESULT OK {\"CODIGO\":0,\"MENSAJE\":\"Permiso Aceptado.\"}");
        assertEquals(granted, app.call("Impresora", "verificaPermisos", "[]", 1000));
        System.setProperty("impresora.permiso", "deny");
        List<String> refused = Collections.singletonList("RESULT ERROR {\"CODIGO\":92,\"MENSAJE\":\"Permiso Rechazado.\"}");
        assertEquals(refused, app.call("Impresora", "verificaPermisos", "[]"));
        // A dismissed dialog grants nothing either.
        System.setProperty("impresora.permiso", "dismiss");
        assertEquals(refused, app.call("Impresora", "verificaPermisos", "[]"));
        LocationManager location = (LocationManager) app.activity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(refused, app.call("Impresora", "verificaGPS", "[]"));
    }
}
