/*
 * Drives the EmailComposer plugin under Robolectric: each test starts an app through PageBridge,
 * calls a plugin action with a JSON argument array and checks the first string of the returned
 * list, RESULT followed by OK or ERROR and the value. AppRun.emailHost sets up a mail handler for
 * the given package and returns the list that the intents the plugin starts are read from, in
 * order. Shared attachments are checked by querying the content resolver for each URI's display
 * name and size.
 */
package de.garderel.cordova.emailcomposer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.priretra.ADMTienda.AppRun;
import com.priretra.ADMTienda.PageBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailComposerTest {
    private PageBridge app;

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test begins on a PageBridge of its own.
        app = PageBridge.start();
    }

    @Test
    public void openStartsTheMailIntentWithTheFieldsAndSharesTheAttachmentThroughTheProvider() throws Exception {
        // Index 0 of this list is the intent from the first open below, index 1 the one from the
        // second.
        List<Intent> mailed = AppRun.emailHost(app.activity(), "com.mail.app", "", "");
        File file = File.createTempFile("factura", ".txt");
        Files.write(file.toPath(), "Factura 7".getBytes(StandardCharsets.UTF_8));
        // A plain path is used as it is: neither cut at '#' nor '%' decoded.
        File plain = new File(file.getParentFile(), "pedido#12 %41.txt");
        Files.write(plain.toPath(), "Pedido".getBytes(StandardCharsets.UTF_8));
        // An attachment of the same name from another folder is shared beside the first, not over it.
        File twin = new File(Files.createTempDirectory("otra").toFile(), file.getName());
        Files.write(twin.toPath(), "Factura 7 bis".getBytes(StandardCharsets.UTF_8));
        assertEquals(Collections.singletonList("RESULT OK OK"), app.call("EmailComposer", "open", "[{\"to\":[\"ana@example.org\"],"
                + "\"cc\":[\"cc@example.org\"],\"bcc\":[\"bcc@example.org\"],\"subject\":\"Pedido\",\"body\":\"<b>Total</b> 10\","
                + "\"isHtml\":true,\"attachments\":[\"file://" + file + "\",\"" + plain + "\",\"" + twin + "\"],\"app\":\"com.mail.app\"}]"));
        Intent intent = mailed.get(0);
        // With attachments the intent is ACTION_SEND_MULTIPLE; the second open below, which has
        // none, gets ACTION_SENDTO with a mailto: data URI instead.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("com.mail.app", intent.getPackage());
        assertArrayEquals(new String[]{"ana@example.org"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"cc@example.org"}, intent.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[]{"bcc@example.org"}, intent.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Pedido", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // With isHtml the body reaches EXTRA_TEXT as a CharSequence whose text drops the markup,
        // so "<b>Total</b> 10" reads "Total 10"; without isHtml, as in the second open, the tags
        // stay in a plain string.
        assertEquals("Total 10", intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // The receiving app needs this grant to read the provider URIs placed in EXTRA_STREAM.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File[] attached = {file, plain, twin};
        for (int i = 0; i < 3; i++) {
            // Each URI, in the order the attachments were given, must come from the plugin's
            // provider rather than point at the file itself.
            assertEquals("com.priretra.ADMTienda.emailcomposer.provider", uris.get(i).getAuthority());
            try (Cursor shared = app.activity().getContentResolver().query(uris.get(i), null, null, null, null)) {
                assertTrue(shared.moveToFirst());
                assertEquals(attached[i].getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                // Sizes tell the twins apart: the first file holds "Factura 7" (9 bytes) and the
                // twin "Factura 7 bis" (13), so a twin shared over the first would report 13 at
                // index 0.
                assertEquals(attached[i].length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
            }
        }

        assertEquals(Collections.singletonList("RESULT OK OK"),
                app.call("EmailComposer", "open", "[{\"to\":[\"ana@example.org\"],\"body\":\"<b>x</b>\"}]"));
        assertEquals(Intent.ACTION_SENDTO, mailed.get(1).getAction());
        assertEquals("mailto:", mailed.get(1).getDataString());
        assertEquals("<b>x</b>", mailed.get(1).getStringExtra(Intent.EXTRA_TEXT));
        // A missing attachment turns the whole call into an ERROR result carrying the exception's
        // class and its message, the path.
        assertTrue(app.call("EmailComposer", "open", "[{\"attachments\":[\"/no/such/file\"]}]").get(0)
                .startsWith("RESULT ERROR java.io.FileNotFoundException: /no/such/file"));
    }

    @Test
    public void clientsAndClientAnswerTheAppsThatHandleMail() throws Exception {
        AppRun.emailHost(app.activity(), "com.mail.app", "", "");
        // clients answers a JSON array of the packages that handle mail, here only the one set up
        // above; client answers true for that package and false for one never set up.
        assertEquals("RESULT OK [\"com.mail.app\"]", app.call("EmailComposer", "clients", "[]").get(0));
        assertEquals("RESULT OK true", app.call("EmailComposer", "client", "[\"com.mail.app\"]").get(0));
        assertEquals("RESULT OK false", app.call("EmailComposer", "client", "[\"com.absent\"]").get(0));
    }

    @Test
    public void checkAndRequestAnswerEachPermissionType() throws Exception {
        // As in the runner, the Impresora host answers only its own requests.
        AppRun.impresoraHost(app.activity());
        // Only GET_ACCOUNTS is passed to this host, and of types 0, 1 and 2 only type 2 comes back
        // granted.
        AppRun.emailHost(app.activity(), "", "", "android.permission.GET_ACCOUNTS");
        assertEquals("RESULT OK false", app.call("EmailComposer", "check", "[1]").get(0));
        assertEquals("RESULT OK false", app.call("EmailComposer", "check", "[2]").get(0));
        // request answers the grant result followed by the type asked for; once granted, check on
        // type 2 turns true.
        assertEquals("RESULT OK true 2", app.call("EmailComposer", "request", "[2]").get(0));
        assertEquals("RESULT OK true", app.call("EmailComposer", "check", "[2]").get(0));
        assertEquals("RESULT OK false 1", app.call("EmailComposer", "request", "[1]").get(0));
        assertEquals("RESULT OK false 0", app.call("EmailComposer", "request", "[0]").get(0));
        assertEquals("RESULT OK false", app.call("EmailComposer", "check", "[0]").get(0));
    }

    @Test
    public void accountAnswersWhetherAMailAccountIsThere() throws Exception {
        assertEquals("RESULT OK false", app.call("EmailComposer", "account", "[]").get(0));
        shadowOf(AccountManager.get(app.activity())).addAccount(new Account("ana", "com.chat"));
        assertEquals("RESULT OK false", app.call("EmailComposer", "account", "[]").get(0));
        shadowOf(AccountManager.get(app.activity())).addAccount(new Account("ana@example.org", "com.mail.app"));
        assertEquals("RESULT OK true", app.call("EmailComposer", "account", "[]").get(0));
    }
}
