package com.priretra.ADMTienda;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.priretra.powapos.TSeriesMcu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * The runner: starts MainActivity under Robolectric and sends each line of the file that -Dcalls names,
 * {@code <feature> <action> <JSON array>}, through Cordova's bridge as the page's JavaScript does. Prints
 * {@code RESULT <status> <message>} for each plugin result and {@code JS <statement>} for each statement a
 * plugin sends to the page; a line {@code wait <ms>} lets the app run that long and prints what reaches the page. Run with {@code mvn -q test -Dtest=AppRun -Dcalls=<file>}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        attachPowaPOS();
        PageBridge app = PageBridge.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("CALL " + line.trim());
            if (call[0].equals("wait")) {
                app.events(Long.parseLong(call[1])).forEach(System.out::println);
                continue;
            }
            for (String answer : app.call(call[0], call[1], call.length > 2 ? call[2] : "[]")) {
                System.out.println(answer);
            }
        }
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
}
