package com.priretra.ecLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenrelor.device.SDK;
import com.priretra.ADMTienda.AppRun;
import com.priretra.ADMTienda.PageBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ecLineTest {
    private static final String EXITO = "RESULT OK {\"CODE\":0,\"MSG\":\"EXITO\"}";
    private File device;

    @Before
    public void start() throws Exception {
        // SDK keeps the implementation it loaded in a static field: each test loads it again.
        Field instance = SDK.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        device = File.createTempFile("ecLine", ".dev");
        device.delete();
        System.setProperty("ecLine.device", device.getPath());
    }

    @After
    public void stop() {
        System.clearProperty("ecLine.device");
        device.delete();
    }

    private String run(String action, String args) throws Exception {
        AppRun.installEcLineService();
        assertEquals(Collections.singletonList(EXITO), PageBridge.start().call("ecLine", action, args));
        return device.exists() ? new String(Files.readAllBytes(device.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void inicializarLoadsTheServiceAndSendsNothing() throws Exception {
        assertEquals("", run("inicializar", "[]"));
    }

    @Test
    public void imprimirPrintsEachText() throws Exception {
        assertEquals("print Hola Ñandú\nprint Total 10\n", run("imprimir", "[\"Hola Ñandú\",\"Total 10\"]"));
    }

    @Test
    public void abrirCajonPin2KicksPin2() throws Exception {
        assertEquals("kickOutPin2 100\n", run("abrirCajonPin2", "[]"));
    }

    @Test
    public void abrirCajonPin5KicksPin5() throws Exception {
        assertEquals("kickOutPin5 100\n", run("abrirCajonPin5", "[]"));
    }

    @Test
    public void cortarCuts() throws Exception {
        assertEquals("cut\n", run("cortar", "[]"));
    }

    @Test
    public void withoutTheServiceAppEachActionAnswersCode1() throws Exception {
        assertEquals(Collections.singletonList("RESULT ERROR {\"CODE\":1,\"MSG\":\"android.content.pm.PackageManager$NameNotFoundException: "
                + "Application package com.posin.device not found\"}"), PageBridge.start().call("ecLine", "imprimir", "[\"Hola\"]"));
        assertFalse(device.exists());
    }
}
