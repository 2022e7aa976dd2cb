package com.priretra.Tcp_impresoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priretra.ADMTienda.PageBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class Tcp_impresorasTest {
    private PageBridge app;

    @Before
    public void start() throws Exception {
        app = PageBridge.start();
    }

    @Test
    public void cordovaHandsOutThePluginAndItPrintsToTheSocket() throws Exception {
        assertTrue(app.activity() != null);
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return e.toString();
                }
            });
            List<String> answer = app.call("Tcp_impresoras", "imprimir", "[\"Hola Ñandú\",\"127.0.0.1\"," + server.getLocalPort() + "]");
            assertEquals(Collections.singletonList("RESULT OK {\"CODE\":0,\"MSG\":\"EXITO\"}"), answer);
            assertEquals("Hola Ñandú", received.get());
        }
    }

    @Test
    public void missingFieldsAndAClosedPortAnswerTheirCodes() throws Exception {
        int closed;
        try (ServerSocket server = new ServerSocket(0)) {
            closed = server.getLocalPort();
        }
        assertEquals("RESULT ERROR {\"CODE\":2,\"MSG\":\"Texto no enconteado.\"}",
                app.call("Tcp_impresoras", "imprimir", "[\"\",\"127.0.0.1\",9100]").get(0));
        assertEquals("RESULT ERROR {\"CODE\":3,\"MSG\":\"Ip no encontrada.\"}",
                app.call("Tcp_impresoras", "imprimir", "[\"Hola\",\"\",9100]").get(0));
        assertEquals("RESULT ERROR {\"CODE\":1,\"MSG\":\"Impresora no encontrada.\"}",
                app.call("Tcp_impresoras", "imprimir", "[\"Hola\",\"127.0.0.1\"," + closed + "]").get(0));
        assertTrue(app.call("Tcp_impresoras", "imprimir", "[\"Hola\",\"127.0.0.1\"]").get(0)
                .startsWith("RESULT ERROR {\"CODE\":1,\"MSG\":\"org.json.JSONException"));
    }

    @Test
    public void aWriteThatFailsAfterTheConnectAnswersCode1() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture.runAsync(() -> {
                try (Socket socket = server.accept()) {
                    socket.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            });
            String text = "x".repeat(8 << 20);
            assertEquals(Collections.singletonList("RESULT ERROR {\"CODE\":1,\"MSG\":\"Impresora no encontrada.\"}"),
                    app.call("Tcp_impresoras", "imprimir", "[\"" + text + "\",\"127.0.0.1\"," + server.getLocalPort() + "]"));
        }
    }
}
