package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

/**
 * The runner: starts MainActivity under Robolectric and sends each line of the file that -Dcalls names,
 * {@code <feature> <action> <JSON array>}, through Cordova's bridge as the page's JavaScript does. Prints
 * {@code RESULT <status> <message>} for each plugin result and {@code JS <statement>} for each statement a
 * plugin sends to the page. Run with {@code mvn -q test -Dtest=AppRun -Dcalls=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        PageBridge app = PageBridge.start();
        impresoraHost(app.activity());
        starUsb(System.getProperty("star.usb"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("CALL " + line.trim());
            for (String answer : app.call(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println(answer);
            }
        }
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
