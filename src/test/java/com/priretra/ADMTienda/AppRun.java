package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.IBinder;
import android.os.Looper;

import com.fenrelor.device.SdkImpl;
import com.priretra.powapos.TSeriesMcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The runner: starts MainActivity under Robolectric and sends each line of the file that -Dcalls names,
 * {@code <feature> <action> <JSON array>}, through Cordova's bridge as the page's JavaScript does. Prints
 * {@code RESULT <status> <message>} for each plugin result and {@code JS <statement>} for each statement a
 * plugin sends to the page; a line {@code wait <ms>} lets the app run that long and prints what reaches the page. Run
 * with {@code mvn -q test -Dtest=AppRun -Dcalls=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        installEcLineService();
        attachPowaPOS();
        PageBridge app = PageBridge.start();
        emailHost(app.activity(), System.getProperty("email.app", ""), System.getProperty("email.account", ""),
                System.getProperty("email.grant", ""));
        impresoraHost(app.activity());
        starUsb(System.getProperty("star.usb"));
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
     * answers on the main looper, in order, the activities the app starts for the plugin, printing each (action, data,
     * extras): a permission request for the plugin's permissions as the permission controller does (granting those in
     * the comma list {@code granted}), and an intent the mail app handles as a mail app does (RESULT_CANCELED, no
     * data). It stops at any other activity. Returns the intents the mail app got.
     */
    public static List<Intent> emailHost(Activity activity, String mailApp, String account, String granted) throws Exception {
        PackageManager packages = activity.getPackageManager();
        if (!mailApp.isEmpty()) {
            ComponentName composer = new ComponentName(mailApp, mailApp + ".Compose");
            shadowOf(packages).addActivityIfNotPresent(composer);
            for (String action : new String[]{Intent.ACTION_SENDTO, Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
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
        List<String> asked = Arrays.asList("", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS");
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        List<Intent> mailed = new ArrayList<>();
        AtomicBoolean posted = new AtomicBoolean();
        Runnable host = () -> {
            posted.set(false);
            if (RuntimeEnvironment.getApplication() != activity.getApplication()) {
                return;
            }
            ShadowActivity shadow = shadowOf(activity);
            for (ShadowActivity.IntentForResult next; (next = shadow.peekNextStartedActivityForResult()) != null; ) {
                Intent intent = next.intent;
                String[] permissions = intent.getStringArrayExtra(names);
                Intent result = null;
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && asked.containsAll(Arrays.asList(permissions))) {
                    int[] results = new int[permissions.length];
                    for (int i = 0; i < results.length; i++) {
                        boolean grant = !permissions[i].isEmpty() && grants.contains(permissions[i]);
                        if (grant) {
                            shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
                        }
                        results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    }
                    result = new Intent().putExtra(names, permissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                } else if (mailApp.isEmpty() || (intent.getPackage() != null && !intent.getPackage().equals(mailApp))
                        || packages.queryIntentActivities(new Intent(intent).setPackage(mailApp), 0).isEmpty()) {
                    return;
                } else {
                    mailed.add(intent);
                }
                StringBuilder line = new StringBuilder("ACTIVITY " + intent.getAction() + " " + intent.getData());
                Bundle extras = intent.getExtras();
                for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
                    Object value = extras.get(key);
                    line.append(" ").append(key).append("=").append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
                }
                System.out.println(line + (result == null ? "" : " -> " + Arrays.toString(result.getIntArrayExtra(
                        "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"))));
                shadow.getNextStartedActivityForResult();
                shadow.receiveResult(intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            }
        };
        Handler main = new Handler(Looper.getMainLooper());
        Thread poller = new Thread(() -> {
            while (RuntimeEnvironment.getApplication() == activity.getApplication()) {
                if (posted.compareAndSet(false, true)) {
                    main.post(host);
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
        return mailed;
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
     * name>[,<vendor id>[,<serial>]], one printer interface; and the user's answer to each permission request, granted, or refused with -Dimpresora.permiso=deny
     * (read at each request).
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
            UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
            ReflectionHelpers.setField(device, "mName", parts[0]);
            ReflectionHelpers.setField(device, "mProductName", parts[1]);
            ReflectionHelpers.setField(device, "mVendorId", parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
            ReflectionHelpers.setField(device, "mSerialNumberReader", new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return parts.length > 3 ? parts[3] : null;
                }
            });
            ReflectionHelpers.setField(device, "mInterfaces", new UsbInterface[]{new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)});
            shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        }
        Thread user = new Thread(() -> {
            ShadowActivity.PermissionsRequest answered = null;
            while (true) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    boolean grant = !"deny".equals(System.getProperty("impresora.permiso"));
                    int[] results = new int[request.requestedPermissions.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if (grant) {
                        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    }
                    // As the system's answer does, this ends the request in progress.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ReflectionHelpers.setField(Activity.class, activity, "mHasCurrentPermissionsRequest", false);
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    });
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        user.setDaemon(true);
        user.start();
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
            UsbConfiguration configuration = new UsbConfiguration(1, "mcu", 0, 0);
            configuration.setInterfaces(new UsbInterface[]{usbIf});
            UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", TSeriesMcu.VENDOR_ID, TSeriesMcu.PRODUCT_ID,
                    0, 0, 0, "Powa", "mcu", "1.0", new UsbConfiguration[]{configuration}, "T25MCU000001",
                    false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                        public String getSerial(String packageName) {
                            return "T25MCU000001";
                        }
                    });
            UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
        }
        String scanner = System.getProperty("powa.scanner");
        if (scanner != null) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:06:66:00:00:01");
            shadowOf(device).setName(scanner);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        }
        return TSeriesMcu.attached;
    }

    /**
     * Star printers (-Dstar.usb=<serial>): attaches a Star USB printer (vendor 1305) with that serial number, its
     * use permitted, as the user plugging it in and allowing it would.
     */
    public static void starUsb(String serial) {
        if (serial == null) {
            return;
        }
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "", 7, 1, 2)});
        IUsbSerialReader serialReader = new IUsbSerialReader() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 1305),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "Star"),
                ClassParameter.from(String.class, "Star printer"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, serialReader), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }
}
