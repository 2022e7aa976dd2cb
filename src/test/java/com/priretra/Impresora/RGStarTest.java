package com.priretra.Impresora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.starmicronics.starioextension.ICommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * RGStar's Imprimir as Impresora calls it, with the application context: the builder commands of a line document.
 */
@RunWith(RobolectricTestRunner.class)
public class RGStarTest {
    private final RGStar star = new RGStar(RuntimeEnvironment.getApplication());

    private static String failure(ThrowingCall call) {
        try {
            call.run();
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("no exception");
        return null;
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aLineModelBuildsCodePageFontTextAndCutInItsEmulation() throws Exception {
        // The TCP port dies on its blank discovery datagram, so the print itself fails (README.md).
        assertEquals("La impresora no está disponible o está apagada", failure(() ->
                star.Imprimir("TCP:127.0.0.1", "TSP650", "Hola", "A", 10, "DOS", "TRUE")));
        ICommandBuilder builder = (ICommandBuilder) field(field(star, "oDocumentoLine"), "FoComandosLine");
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x74, (byte) 0x80, 0x1b, 0x1e, 0x46, 0x00,
                'H', 'o', 'l', 'a', '\n', 0x0a, 0x1b, 0x64, 0x33}, builder.getCommands());
    }
}
