package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The page's side of Cordova's bridge for a started MainActivity: sends calls as cordova.js does and reads
 * what reaches the page, as {@code RESULT <status> <message>} and {@code JS <statement>} lines.
 */
public class PageBridge {
    private static final String[] STATUS = {"NO_RESULT", "OK", "CLASS_NOT_FOUND_EXCEPTION", "ILLEGAL_ACCESS_EXCEPTION",
            "INSTANTIATION_EXCEPTION", "MALFORMED_URL_EXCEPTION", "IO_EXCEPTION", "INVALID_ACTION", "JSON_EXCEPTION", "ERROR"};

    private final CordovaActivity activity;
    private final CordovaBridge bridge;
    private final int secret;
    private int callbacks;

    /** The page's side of a started MainActivity: opens the bridge as cordova.js does at start. */
    public PageBridge(CordovaActivity activity) throws Exception {
        this.activity = activity;
        CordovaWebView webView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        bridge = (CordovaBridge) field(webView.getEngine().getClass(), "bridge").get(webView.getEngine());
        secret = Integer.parseInt(bridge.promptOnJsPrompt("https://localhost/", "", "gap_init:0"));
    }

    public static PageBridge start() throws Exception {
        return new PageBridge(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public CordovaActivity activity() {
        return activity;
    }

    /**
     * Sends one call and returns what reaches the page: RESULT and JS lines, until the call's last result
     * (one that keeps no callback) or until waitMillis pass.
     */
    public List<String> call(String feature, String action, String args, long waitMillis) throws Exception {
        String callbackId = feature + (++callbacks);
        List<String> out = new ArrayList<>();
        boolean answered = decode(bridge.jsExec(secret, feature, action, callbackId, args), callbackId, out);
        long end = System.currentTimeMillis() + waitMillis;
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            answered = decode(bridge.jsRetrieveJsMessages(secret, true), callbackId, out);
            if (!answered) {
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        decode(bridge.jsRetrieveJsMessages(secret, true), callbackId, out);
        return out;
    }

    public List<String> call(String feature, String action, String args) throws Exception {
        return call(feature, action, args, Long.getLong("wait", 5000));
    }

    /** What reaches the page while the app runs for the given time without a call (events of earlier calls). */
    public List<String> events(long millis) throws Exception {
        List<String> out = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            decode(bridge.jsRetrieveJsMessages(secret, true), "", out);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return out;
    }

    /** Decodes NativeToJsMessageQueue's packed messages; true when one ends the given callback. */
    private static boolean decode(String packed, String callbackId, List<String> out) {
        boolean answered = false;
        int i = 0;
        while (packed != null && i < packed.length() && packed.charAt(i) != '*') {
            int space = packed.indexOf(' ', i);
            int length = Integer.parseInt(packed.substring(i, space));
            String message = packed.substring(space + 1, space + 1 + length);
            i = space + 1 + length;
            if (message.charAt(0) == 'J') {
                out.add("JS " + message.substring(1));
                continue;
            }
            int first = message.indexOf(' ');
            int second = message.indexOf(' ', first + 1);
            String id = message.substring(first + 1, second);
            out.add("RESULT " + STATUS[Integer.parseInt(message.substring(2, first))] + " " + value(message.substring(second + 1)));
            answered |= id.equals(callbackId) && message.charAt(1) == '0';
        }
        return answered;
    }

    private static String value(String encoded) {
        switch (encoded.isEmpty() ? ' ' : encoded.charAt(0)) {
            case 's': case 'n': case 'S': case 'A':
                return encoded.substring(1);
            case 't':
                return "true";
            case 'f':
                return "false";
            case 'N':
                return "null";
            case 'M':
                StringBuilder parts = new StringBuilder();
                for (int i = 1; i < encoded.length(); ) {
                    int space = encoded.indexOf(' ', i);
                    int length = Integer.parseInt(encoded.substring(i, space));
                    parts.append(parts.length() > 0 ? " " : "").append(value(encoded.substring(space + 1, space + 1 + length)));
                    i = space + 1 + length;
                }
                return parts.toString();
            default:
                return encoded;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
