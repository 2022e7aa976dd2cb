package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenrelor.device.SdkImpl;
import com.priretra.powapos.TSeriesMcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The runner: starts MainActivity under Robolectric and sends each line of the file that -Dcalls names,
 * {@code <feature> <action> <JSON array>}, through Cordova's bridge as the page's JavaScript does. Prints
 * {@code RESULT <status> <message>} for each plugin result and {@code JS <statement>} for each statement a
 * plugin sends to the page; a line {@code wait <ms>} lets the app run that long and prints what reaches the page. Run
 * with {@code mvn -q test -Dtest=AppRun -Dcalls=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        installEcLineService();
        attachPowaPOS();
        PageBridge app = PageBridge.start();
        emailHost(app.activity(), System.getProperty("email.app", ""), System.getProperty("email.account", ""),
                System.getProperty("email.grant", ""));
        impresoraHost(app.activity());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            if (call[0].equals("wait")) {
                app.events(Long.parseLong(call[1])).forEach(System.out::println);
                continue;
            }
            System.out.println("CALL " + line.trim());
            for (String answer : app.call(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println(answer);
            }
        }
    }

    /**
     * The host's part for EmailComposer: installs the mail app {@code mailApp} (a package handling mailto:, send and
     * send-multiple; none when empty) and adds the account {@code account} (none when empty). While calls wait, it
     * answers, printing each (action, data, extras), the plugin's permission requests as the permission controller does
     * (granting those in the comma list {@code granted}) and the intents the mail app handles as a mail app does
     * (RESULT_CANCELED, no data); a mail intent that no installed app handles is left unanswered. It leaves any other
     * activity to another host. Returns the intents the mail app got.
     */
    public static List<Intent> emailHost(Activity activity, String mailApp, String account, String granted) throws Exception {
        PackageManager packages = activity.getPackageManager();
        if (!mailApp.isEmpty()) {
            ComponentName composer = new ComponentName(mailApp, mailApp + ".Compose");
            shadowOf(packages).addActivityIfNotPresent(composer);
            for (String action : MAIL_ACTIONS) {
                IntentFilter filter = new IntentFilter(action);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                if (action.equals(Intent.ACTION_SENDTO)) {
                    filter.addDataScheme("mailto");
                } else {
                    filter.addDataType("*/*");
                }
                shadowOf(packages).addIntentFilterForActivity(composer, filter);
            }
        }
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(activity)).addAccount(new Account(account, mailApp.isEmpty() ? "mail" : mailApp));
        }
        List<String> grants = Arrays.asList(granted.split(","));
        List<String> own = Arrays.asList("", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS");
        List<Intent> mailed = new ArrayList<>();
        answerStarted(activity, intent -> {
            Intent result = permissionAnswer(activity, intent, own, permission -> !permission.isEmpty() && grants.contains(permission));
            if (result != null || !Arrays.asList(MAIL_ACTIONS).contains(intent.getAction())) {
                return result;
            }
            if (!mailApp.isEmpty() && (intent.getPackage() == null || intent.getPackage().equals(mailApp))
                    && !packages.queryIntentActivities(new Intent(intent).setPackage(mailApp), 0).isEmpty()) {
                mailed.add(intent);
                return CANCELED;
            }
            return UNANSWERED;
        });
        return mailed;
    }

    private static final String[] MAIL_ACTIONS = {Intent.ACTION_SENDTO, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE};
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** A host's answers besides a permission result: RESULT_CANCELED with no data, and none. */
    private static final Intent CANCELED = new Intent(), UNANSWERED = new Intent();

    /**
     * The permission controller's answer to a permission request that asks only for permissions in {@code own},
     * granting those that {@code grant} accepts; null for any other intent.
     */
    private static Intent permissionAnswer(Activity activity, Intent intent, List<String> own, Predicate<String> grant) {
        String[] permissions = intent.getStringArrayExtra(NAMES);
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) || !own.containsAll(Arrays.asList(permissions))) {
            return null;
        }
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean granted = grant.test(permissions[i]);
            if (granted) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return new Intent().putExtra(NAMES, permissions).putExtra(RESULTS, results);
    }

    /**
     * One host's part: while calls wait, on the main looper, it hands {@code host} the activity the app started for
     * result that is next in line, in order. The host answers with a permission result (RESULT_OK), CANCELED or
     * UNANSWERED, each printed as {@code ACTIVITY <action> <data> <extra>=<value>…} and taken from the line; with null
     * the intent is another host's and stays in line.
     */
    private static void answerStarted(Activity activity, Function<Intent, Intent> host) {
        AtomicBoolean posted = new AtomicBoolean();
        Runnable answer = () -> {
            posted.set(false);
            if (RuntimeEnvironment.getApplication() != activity.getApplication()) {
                return;
            }
            ShadowActivity shadow = shadowOf(activity);
            for (ShadowActivity.IntentForResult next; (next = shadow.peekNextStartedActivityForResult()) != null; ) {
                Intent intent = next.intent;
                Intent result = host.apply(intent);
                if (result == null) {
                    return;
                }
                StringBuilder line = new StringBuilder("ACTIVITY " + intent.getAction() + " " + intent.getData());
                Bundle extras = intent.getExtras();
                for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
                    Object value = extras.get(key);
                    line.append(" ").append(key).append("=").append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
                }
                System.out.println(line + (result.hasExtra(RESULTS) ? " -> " + Arrays.toString(result.getIntArrayExtra(RESULTS)) : ""));
                shadow.getNextStartedActivityForResult();
                if (result == CANCELED) {
                    shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
                } else if (result != UNANSWERED) {
                    shadow.receiveResult(intent, Activity.RESULT_OK, result);
                }
            }
        };
        Handler main = new Handler(Looper.getMainLooper());
        Thread poller = new Thread(() -> {
            while (RuntimeEnvironment.getApplication() == activity.getApplication()) {
                if (posted.compareAndSet(false, true)) {
                    main.post(answer);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * ecLine's host: with -DecLine.device=<file> set, the terminal's service app com.posin.device is installed,
     * its code being the folder that holds the stand-in SdkImpl, which writes to that file.
     */
    public static void installEcLineService() throws Exception {
        if (System.getProperty("ecLine.device") == null) {
            return;
        }
        PackageInfo service = new PackageInfo();
        service.packageName = "com.posin.device";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        String code = SdkImpl.class.getName().replace('.', '/') + ".class";
        String path = new File(AppRun.class.getClassLoader().getResource(code).toURI()).getPath();
        service.applicationInfo.sourceDir = path.substring(0, path.length() - code.length());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
    }

    /**
     * The host's part for the Impresora plugin: GPS on, or off with -Dimpresora.gps=off; a paired Bluetooth
     * device with -Dimpresora.bt=<name>,<address>; an attached USB device with -Dimpresora.usb=<device name>,<product
     * name>[,<vendor id>[,<serial>]], one printer interface, its use permitted; and the user's answer to the plugin's
     * location permission requests, granted, refused with -Dimpresora.permiso=deny, or the dialog dismissed with
     * -Dimpresora.permiso=dismiss (read at each request).
     */
    public static void impresoraHost(Activity activity) {
        Context context = activity.getApplicationContext();
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, !"off".equals(System.getProperty("impresora.gps")));
        String bt = System.getProperty("impresora.bt");
        if (bt != null) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(bt.split(",")[1]);
            shadowOf(device).setName(bt.split(",")[0]);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            shadowOf(adapter).setEnabled(true);
        }
        String usb = System.getProperty("impresora.usb");
        if (usb != null) {
            String[] parts = usb.split(",");
            attachUsb(parts[0], parts.length > 2 ? Integer.parseInt(parts[2]) : 0, 0, parts[1], parts.length > 3 ? parts[3] : null,
                    new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2));
        }
        List<String> own = Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        answerStarted(activity, intent -> {
            Intent answer = permissionAnswer(activity, intent, own, permission -> !"deny".equals(System.getProperty("impresora.permiso")));
            return answer != null && "dismiss".equals(System.getProperty("impresora.permiso")) ? CANCELED : answer;
        });
    }

    /**
     * Attaches a USB device, its use permitted: the device name, ids, product name and serial number (null for none) as
     * the system lists them, and one configuration holding {@code usbInterface}.
     */
    private static void attachUsb(String name, int vendor, int product, String productName, String serial, UsbInterface usbInterface) {
        UsbConfiguration configuration = new UsbConfiguration(1, productName, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder(name, vendor, product, 0, 0, 0, null, productName, "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    /**
     * PowaPOS's host: with -Dpowa.mcu set, the T-series MCU stand-in is attached as a USB device (permission granted),
     * writing each frame it is sent as a hex line to the file the setting names ("" for none); -Dpowa.drawer=OPEN starts
     * its cash drawer open. With -Dpowa.scanner=<name>, a Bluetooth device of that name is paired.
     */
    public static TSeriesMcu attachPowaPOS() {
        TSeriesMcu.attached = null;
        String record = System.getProperty("powa.mcu");
        if (record != null) {
            TSeriesMcu.attached = new TSeriesMcu("OPEN".equals(System.getProperty("powa.drawer")), record.isEmpty() ? null : record);
            UsbInterface usbIf = new UsbInterface(0, 0, "mcu", 0xFF, 0, 0);
            usbIf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, TSeriesMcu.PACKET_SIZE, 0),
                    new UsbEndpoint(0x01, 2, TSeriesMcu.PACKET_SIZE, 0)});
            attachUsb("/dev/bus/usb/001/003", TSeriesMcu.VENDOR_ID, TSeriesMcu.PRODUCT_ID, "mcu", "T25MCU000001", usbIf);
        }
        String scanner = System.getProperty("powa.scanner");
        if (scanner != null) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:06:66:00:00:01");
            shadowOf(device).setName(scanner);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        }
        return TSeriesMcu.attached;
    }
}
