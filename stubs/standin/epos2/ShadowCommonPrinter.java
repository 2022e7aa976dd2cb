package standin.epos2;

import com.epson.epos2.printer.CommonPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native library epos2 behind CommonPrinter (a Robolectric shadow, named in
 * robolectric.properties): keeps the command buffer that the printer sends on SendData. Text goes in
 * as UTF-8, the font as ESC M font, the cut as GS V type. Natives not written here answer 0.
 */
@Implements(value = CommonPrinter.class, isInAndroidSdk = false)
public class ShadowCommonPrinter {
    protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Implementation
    protected int nativeEpos2AddText(long handle, String data) {
        buffer.writeBytes(data.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Implementation
    protected int nativeEpos2AddTextFont(long handle, int font) {
        buffer.writeBytes(new byte[]{0x1b, 'M', (byte) font});
        return 0;
    }

    @Implementation
    protected int nativeEpos2AddCut(long handle, int type) {
        buffer.writeBytes(new byte[]{0x1d, 'V', (byte) type});
        return 0;
    }

    @Implementation
    protected int nativeEpos2ClearCommandBuffer(long handle) {
        buffer.reset();
        return 0;
    }
}
