/*
 * Opens and drives a Star printer through the Android USB host APIs. The constructor calls open(),
 * which turns the port name into either a 1-based index or a serial or location string. It then
 * finds a matching device with vendor ID 1305, claims interface 0 and keeps that interface's bulk
 * IN and OUT endpoints. readPort, writePort and retreiveStatus each call open() first, so after
 * close() the next I/O reconnects. Status and checked-block methods branch on the protocol chosen
 * from the emulation string and poll the printer under millisecond deadlines. Lookup on API 24 and
 * later uses UsbDevice serials and device paths; older releases read sysfs attributes through
 * listUsbDevices and readFileText.
 */
package com.starmicronics.stario;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class StarUsbPort extends StarIOPort {
    /**
     * Static, so all instances share it: each constructor overwrites it, and open(),
     * findDeviceBySerial and hasDuplicateSerial then use whichever context was passed last.
     */
    private static Context appContext;
    private static Context listingContext;

    /**
     * Used as the timeout of every USB bulk and control transfer. Raised to at least
     * DEFAULT_TIMEOUT_MILLIS, it is also the polling deadline in beginCheckedBlock and
     * retrieveFirmwareInfo.
     */
    private int timeoutMillis;
    /**
     * Deadline for endCheckedBlock's polling. Values at or below DEFAULT_TIMEOUT_MILLIS are
     * replaced by 10000 there, so setting 3000 still waits up to 10 s.
     */
    private int endCheckedBlockTimeout;
    /**
     * Only read in beginCheckedBlock's StarLine loop. It limits how long paper may stay present
     * before that loop throws with code -3.
     */
    private int holdPrintTimeout;
    private UsbInterface usbInterface;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbManager usbManager;
    /**
     * Set by open() from the port-name prefix, and read by both find methods to pick which
     * product-ID tables to search.
     */
    private ConnectionMode mode;
    /**
     * Set by the find methods as they return a device; true means the match came from
     * VENDOR_PRODUCT_IDS. It decides whether claimInterface forces, and whether readPort first
     * issues a control request.
     */
    private boolean vendorInterface;

    private static final int STAR_VENDOR_ID = 1305;
    private static final int DESCRIPTOR_LENGTH = 18;
    private static final int DEVICE_VERSION_OFFSET = 12;
    private static final int STATUS_BUFFER_SIZE = 64;
    /**
     * Floor for the polling deadlines, and the permission wait on API 26 and later;
     * LEGACY_TIMEOUT_MILLIS is the permission wait below API 26.
     */
    private static final int DEFAULT_TIMEOUT_MILLIS = 10000;
    private static final int LEGACY_TIMEOUT_MILLIS = 20000;
    /**
     * Largest number of bytes handed to one bulkTransfer in writePort; longer writes loop over the
     * remainder.
     */
    private static final int MAX_WRITE_CHUNK = 16384;
    private static final String STAR_LINE = "StarLine";
    private static final String ESC_POS = "ESCPOS";
    private static final String DEV_BUS_USB_PATH = "/dev/bus/usb/";
    private static final String SYS_USB_DEVICES_PATH = "/sys/bus/usb/devices/";

    private String portName;
    private String emulation;
    private String protocol;
    private String modelName;
    private String firmwareVersion;
    /**
     * Set in open() for product IDs 3 to 6 whose device descriptor reports a matching release
     * number. When true, getFirmwareInformation returns empty strings instead of querying the
     * printer.
     */
    private boolean noFirmwareInfo;

    /**
     * Star product IDs treated as vendor-class devices. A device found through this table is
     * claimed without force and read through readPort's control-request path.
     */
    private static final int[] VENDOR_PRODUCT_IDS = {
            0x02, 0x04, 0x06, 0x0A, 0x0C, 0x0E
    };

    private static final int[] PRINTER_PRODUCT_IDS = {
    };

    /**
     * Constructing connects, because open() runs at the end. A missing device, denied permission
     * or failed claim therefore surfaces as a StarIOPortException from the constructor. All three
     * timeouts start at timeoutMillis until a setter changes them.
     */
    public StarUsbPort(String portName, String emulation,
                       int timeoutMillis, Context context) throws StarIOPortException {
        protocol = STAR_LINE;
        modelName = "";
        firmwareVersion = "";
        noFirmwareInfo = false;

        this.portName = portName;
        this.emulation = emulation;
        this.timeoutMillis = timeoutMillis;
        endCheckedBlockTimeout = timeoutMillis;
        holdPrintTimeout = timeoutMillis;
        StarUsbPort.appContext = context;
        device = null;

        open();
    }

    /**
     * Takes the three characters after the last slash of the device path and parses them. For
     * example, "/dev/bus/usb/001/005" gives "005" and so 5; this relies on that zero-padded
     * three-digit form.
     */
    private static int getDeviceNumber(UsbDevice device) {
        int index = device.getDeviceName().lastIndexOf("/") + 1;
        String deviceNumber = device.getDeviceName().substring(index, index + 3);
        return Integer.parseInt(deviceNumber);
    }

    /**
     * Scans for the header 0x1B 0x1D 0x03 and returns the byte six positions after its start. It
     * returns -1 when no header starts early enough for that byte to exist; the bound length - 6
     * keeps i + 6 inside the buffer.
     */
    private int findStatusByte(byte[] buffer) {
        for (int i = 0; i < buffer.length - 6; ++i) {
            if (buffer[i] == 0x1B &&
                    buffer[i + 1] == 0x1D &&
                    buffer[i + 2] == 0x03) {
                return buffer[i + 6];
            }
        }
        return -1;
    }

    // Reads from the port and drops 4-byte automatic status blocks from the data.
    private int readFilteredPort(byte[] buffer, int offset, int size)
            throws StarIOPortException {
        byte[] bytes = new byte[size];
        int count = readPort(bytes, offset, bytes.length);
        int filteredIndex = 0;
        // Each 4-byte window whose bits match the masks is skipped whole; anything else is copied
        // one byte at a time. For example, bytes 10 00 00 00 41 yield just 41 and a return of 1. A
        // matching pattern in the last three bytes is kept, because fewer than four bytes remain.
        for (int i = 0; i < count; ) {
            if (count - i < 4 ||
                    (bytes[i] & 0x93) != 0x10 ||
                    (bytes[i + 1] & 0x90) != 0x00 ||
                    (bytes[i + 2] & 0x90) != 0x00 ||
                    (bytes[i + 3] & 0x90) != 0x00) {
                buffer[offset + filteredIndex++] = bytes[i++];
            } else {
                i += 4;
            }
        }
        return filteredIndex;
    }

    /**
     * Walks the device names in the map's key-set order, checking the printer table before the
     * vendor table for each device. It counts Star devices whose product ID is in the tables mode
     * allows, and returns the device that brings the count to the 1-based index. For example,
     * USB:2 with two vendor-class printers returns the second one met in that order. Returns null
     * when fewer devices match.
     */
    private UsbDevice findDeviceByIndex(int index, String[] names, HashMap devices) {
        int count = 0;
        for (int deviceIndex = 0; deviceIndex < names.length; ++deviceIndex) {
            UsbDevice device = (UsbDevice) devices.get(names[deviceIndex]);
            if (device.getVendorId() != STAR_VENDOR_ID) {
                continue;
            }
            if (mode == ConnectionMode.EITHER || mode == ConnectionMode.PRINTER) {
                for (int i = 0; i < PRINTER_PRODUCT_IDS.length; ++i) {
                    if (PRINTER_PRODUCT_IDS[i] == device.getProductId()) {
                        ++count;
                    }
                    if (count == index) {
                        vendorInterface = false;
                        return device;
                    }
                }
            }
            if (mode == ConnectionMode.EITHER || mode == ConnectionMode.VENDOR) {
                for (int i = 0; i < VENDOR_PRODUCT_IDS.length; ++i) {
                    if (VENDOR_PRODUCT_IDS[i] == device.getProductId()) {
                        ++count;
                    }
                    if (count == index) {
                        vendorInterface = true;
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries each Star device that mode allows, that has an interface and for which checkPermission
     * returns true. It returns the first whose identifiers match the text after the port name's
     * first colon, and vendorInterface records which table matched. Permission is requested device
     * by device as the search goes on. Returns null when nothing matches.
     */
    private UsbDevice findDeviceBySerial(String serial, String[] names, HashMap devices) {
        for (String name : names) {
            UsbDevice device = (UsbDevice) devices.get(name);
            if (device.getVendorId() != STAR_VENDOR_ID) {
                continue;
            }
            if (mode == ConnectionMode.EITHER || mode == ConnectionMode.PRINTER) {
                for (int i = 0; i < PRINTER_PRODUCT_IDS.length; ++i) {
                    if (PRINTER_PRODUCT_IDS[i] == device.getProductId() &&
                            checkPermission(appContext, device) &&
                            device.getInterfaceCount() > 0) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            String deviceSerial = device.getSerialNumber();
                            String location = getUsbLocation(device.getDeviceName());
                            // Port names from getPortList look like "USB:SN:ABC123", and open()
                            // passes "SN:ABC123". Dropping three characters leaves "ABC123" to
                            // compare with the device's serial number.
                            if (serial.substring(3).equals(deviceSerial)) {
                                vendorInterface = false;
                                return device;
                            }
                            if (serial.equals(deviceSerial)) {
                                vendorInterface = false;
                                return device;
                            }
                            // Matches the "USB:<bus>-<device>" names that getPortList emits for
                            // devices without a serial, e.g. "1-5", against getUsbLocation.
                            if (serial.equals(location)) {
                                vendorInterface = false;
                                return device;
                            }
                        } else {
                            // Below API 24 the serial is read from the device itself. The
                            // interface is claimed only for one 200 ms control transfer, and
                            // released before the sysfs checks below.
                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = usbManager.openDevice(device);
                            connection.claimInterface(iface, true);
                            byte[] buffer = new byte[257];
                            int length = connection.controlTransfer(0xA1, 0, 0, 0, buffer, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();
                            String stringSerial = "";
                            // The reply's first two bytes are skipped, and the rest up to the
                            // returned length become characters; a negative length leaves the
                            // string empty.
                            for (int i2 = 2; i2 < length; ++i2) {
                                stringSerial += (char) buffer[i2];
                            }
                            // Accepts when a sysfs entry's non-empty serial occurs inside the
                            // requested text, so sysfs serial "ABC123" matches "SN:ABC123".
                            HashMap infoMap = listUsbDevices();
                            int deviceNumber = getDeviceNumber(device);
                            String serialNum;
                            for (Iterator keys = infoMap.keySet().iterator(); keys.hasNext(); ) {
                                String key = (String) keys.next();
                                HashMap deviceInfo = (HashMap) infoMap.get(key);
                                if (deviceNumber == Integer.parseInt((String) deviceInfo.get(""))) {
                                    serialNum = (String) deviceInfo.get("serial");
                                    if (serialNum.length() != 0 && serial.contains(serialNum)) {
                                        vendorInterface = false;
                                        return device;
                                    }
                                }
                            }
                            if (!serial.startsWith("") && stringSerial.contains(serial)) {
                                vendorInterface = false;
                                return device;
                            }
                            try {
                                if (getDeviceNumber(device) == Integer.parseInt((String) ((HashMap) listUsbDevices().get(serial)).get(""))) {
                                    vendorInterface = false;
                                    return device;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            // Same matching steps as the printer-table section above, but a hit sets
            // vendorInterface to true.
            if (mode == ConnectionMode.EITHER || mode == ConnectionMode.VENDOR) {
                for (int i = 0; i < VENDOR_PRODUCT_IDS.length; ++i) {
                    if (VENDOR_PRODUCT_IDS[i] == device.getProductId() &&
                            checkPermission(appContext, device) &&
                            device.getInterfaceCount() > 0) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            String deviceSerial = device.getSerialNumber();
                            String location = getUsbLocation(device.getDeviceName());
                            if (serial.substring(3).equals(deviceSerial)) {
                                vendorInterface = true;
                                return device;
                            }
                            if (serial.equals(deviceSerial)) {
                                vendorInterface = true;
                                return device;
                            }
                            if (serial.equals(location)) {
                                vendorInterface = true;
                                return device;
                            }
                        } else {
                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = usbManager.openDevice(device);
                            connection.claimInterface(iface, true);
                            byte[] buffer = new byte[257];
                            int length = connection.controlTransfer(0xC0, 0, 0, 0, buffer, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();
                            String stringSerial = "";
                            for (int i2 = 2; i2 < length; ++i2) {
                                stringSerial += (char) buffer[i2];
                            }
                            HashMap infoMap = listUsbDevices();
                            int deviceNumber = getDeviceNumber(device);
                            for (Iterator keys = infoMap.keySet().iterator(); keys.hasNext(); ) {
                                String key = (String) keys.next();
                                HashMap deviceInfo = (HashMap) infoMap.get(key);
                                if (deviceNumber == Integer.parseInt((String) deviceInfo.get("")) &&
                                        ((String) deviceInfo.get("serial")).length() != 0 &&
                                        serial.contains((String) deviceInfo.get("serial"))) {
                                    vendorInterface = true;
                                    return device;
                                }
                            }
                            if (!serial.startsWith("") && stringSerial.contains(serial)) {
                                vendorInterface = true;
                                return device;
                            }
                            try {
                                if (getDeviceNumber(device) == Integer.parseInt((String) ((HashMap) listUsbDevices().get(serial)).get(""))) {
                                    vendorInterface = true;
                                    return device;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists each Star device that has an interface as a PortInfo whose name open() can parse back.
     * The name is "USB:SN:<serial>" when a serial is known, otherwise "USB:<bus>-<device>" on API
     * 24 and later. Throws when serials collide or no USB device at all is attached; an empty list
     * means devices exist but none qualifies.
     */
    public static ArrayList getPortList(Context context) throws StarIOPortException {
        // Two identical serials would give identical port names, and findDeviceBySerial would only
        // ever return the first of them.
        if (hasDuplicateSerial(context)) {
            throw new StarIOPortException("USB serial number is duplicated.");
        }
        ArrayList<PortInfo> portList = new ArrayList<>();
        listingContext = context;
        HashMap devices = ((UsbManager) context.getSystemService("usb")).getDeviceList();
        if (devices.isEmpty()) {
            throw new StarIOPortException("Cannot find printer");
        }
        Iterator iterator = devices.values().iterator();
        if (Build.VERSION.SDK_INT >= 24) {
            while (iterator.hasNext()) {
                UsbDevice device = (UsbDevice) iterator.next();
                if (device.getInterfaceCount() == 0 || device.getVendorId() != STAR_VENDOR_ID) {
                    continue;
                }
                if (device.getSerialNumber() != null) {
                    portList.add(new PortInfo("USB:SN:" + device.getSerialNumber(), "", device.getProductName(), "" + device.getSerialNumber()));
                } else {
                    // Without a serial the device's location is used instead. getUsbLocation
                    // returns null for paths outside /dev/bus/usb/, and such devices are left out
                    // of the list.
                    String location = getUsbLocation(device.getDeviceName());
                    if (location != null) {
                        portList.add(new PortInfo("USB:" + location, "", device.getProductName(), "" + device.getSerialNumber()));
                    }
                }
            }
        } else {
            // Below API 24 the product name and serial come from the sysfs attributes collected by
            // listUsbDevices, not from UsbDevice.
            HashMap infoMap = listUsbDevices();
            while (iterator.hasNext()) {
                UsbDevice device = (UsbDevice) iterator.next();
                if (device.getInterfaceCount() == 0 || device.getVendorId() != STAR_VENDOR_ID) {
                    continue;
                }
                int deviceNumber = getDeviceNumber(device);
                Iterator keys = infoMap.keySet().iterator();
                while (true) {
                    if (!keys.hasNext()) break;
                    String key = (String) keys.next();
                    HashMap deviceInfo = (HashMap) infoMap.get(key);
                    if (deviceNumber == Integer.parseInt((String) deviceInfo.get(""))) {
                        if (!((String) deviceInfo.get("serial")).isEmpty()) {
                            portList.add(new PortInfo("USB:SN:" + ((String) deviceInfo.get("serial")), "", (String) deviceInfo.get("product"), "" + ((String) deviceInfo.get("serial"))));
                        } else {
                            portList.add(new PortInfo("USB:" + ((String) deviceInfo.get("")), "", (String) deviceInfo.get("product"), "" + ((String) deviceInfo.get("serial"))));
                        }
                    }
                }
            }
        }
        return portList;
    }

    /**
     * Starts a UsbPermissionRequest with a 20 s wait below API 26 and 10 s otherwise.
     * findDeviceBySerial uses the returned boolean; open() ignores it and checks hasPermission
     * itself.
     */
    private boolean checkPermission(Context context, UsbDevice device) {
        int timeout = Build.VERSION.SDK_INT < 26 ? LEGACY_TIMEOUT_MILLIS : DEFAULT_TIMEOUT_MILLIS;
        return new UsbPermissionRequest(context, timeout).ask(device);
    }

    /**
     * Prefix tests go through toUpperCase, so "usb:1" and "UsbVen:ABC" are accepted like their
     * upper-case forms.
     */
    public static boolean isUsbPortName(String portName) {
        if (portName.toUpperCase().startsWith("USB:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("USBVEN:")) {
            return true;
        }
        return portName.toUpperCase().startsWith("");
    }

    /**
     * Returns the last byte whose masked bits match the status pattern, after blanking any 0x1B
     * 0x1D 0x03 block, or 0 when none matches. beginCheckedBlock and endCheckedBlock treat 0 as no
     * status seen.
     */
    private byte getLastStatusByte(byte[] buffer) {
        byte[] bytes = buffer.clone();
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0x1B && bytes[i + 1] == 0x1D && bytes[i + 2] == 0x03) {
                // The header and the five bytes after it are zeroed, so bytes inside that block
                // cannot be picked up by the backward scan; i then jumps past the block.
                for (int j = i; j < i + 8; ++j) {
                    bytes[j] = 0;
                }
                i += 8;
            }
        }
        for (int i3 = bytes.length - 1; i3 >= 0; --i3) {
            if ((bytes[i3] & 0x93) == 0x12) {
                return bytes[i3];
            }
        }
        return 0;
    }

    /**
     * Resolves the port name to a device and opens it. On success device, usbInterface, both
     * endpoints, connection and vendorInterface are set, and readPort, writePort and
     * retreiveStatus call this before each use.
     */
    private void open() throws StarIOPortException {
        // A non-null device means an open connection, so repeated calls return at once; close()
        // clears device so the next call reconnects.
        if (device != null) {
            return;
        }
        // USB: searches both product tables, and USBVEN: only the vendor table.
        if (portName.toUpperCase().startsWith("USB:")) {
            mode = ConnectionMode.EITHER;
        } else if (portName.toUpperCase().startsWith("USBVEN:")) {
            mode = ConnectionMode.VENDOR;
        } else if (portName.toUpperCase().startsWith("")) {
            mode = ConnectionMode.PRINTER;
        }
        if (hasDuplicateSerial(appContext)) {
            throw new StarIOPortException("USB serial number is duplicated.");
        }
        int index = 1;
        String serial = "";
        // The text after the first colon selects the device. All digits give a 1-based index
        // ("USB:2" → 2); anything else gives index 0 and a serial or location string ("USB:SN:ABC"
        // → "SN:ABC"). "USB:" with nothing after the colon means index 1.
        int indexOfColon = portName.indexOf(":");
        if (portName.length() > indexOfColon + 1) {
            String stringIndex = portName.substring(indexOfColon + 1);
            try {
                if (isNumeric(stringIndex)) {
                    index = Integer.parseInt(stringIndex);
                } else {
                    index = 0;
                }
                if (index == 0) {
                    serial = stringIndex;
                }
            } catch (NumberFormatException e) {
                index = 1;
            }
        } else {
            index = 1;
        }
        // The emulation name is matched case-insensitively with a fixed locale, so "EscPos"
        // selects ESC/POS; every other value selects StarLine.
        protocol = emulation.toUpperCase(Locale.US).contains(ESC_POS) ? ESC_POS : STAR_LINE;
        usbManager = (UsbManager) appContext.getSystemService("usb");
        HashMap devices = usbManager.getDeviceList();
        if (devices.isEmpty()) {
            throw new StarIOPortException("Cannot find printer");
        }
        Set keys = devices.keySet();
        String[] array = new String[keys.size()];
        keys.toArray(array);
        // Index 0 signals serial lookup, and is set above only for non-numeric text.
        device = index > 0 ? findDeviceByIndex(index, array, devices) : findDeviceBySerial(serial, array, devices);
        if (device == null) {
            throw new StarIOPortException("Cannot find star micronics printer");
        }
        if (device.getInterfaceCount() == 0) {
            throw new StarIOPortException("Cannot find printer");
        }
        // Only interface 0 is used. The direction values are UsbConstants.USB_DIR_IN (128) and
        // USB_DIR_OUT (0), and when one direction has several endpoints the last one wins.
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == 128) {
                inEndpoint = endpoint;
            } else if (endpoint.getDirection() == 0) {
                outEndpoint = endpoint;
            }
        }
        if (inEndpoint == null || outEndpoint == null) {
            throw new StarIOPortException("Missing usb endpiont");
        }
        // The request's result is not used; hasPermission decides. Clearing device keeps a later
        // open() from treating this attempt as connected.
        checkPermission(appContext, device);
        if (!usbManager.hasPermission(device)) {
            device = null;
            throw new StarIOPortException("Permission denied");
        }
        connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new StarIOPortException("unable to connect to printer");
        }
        // Printer-class devices are claimed with force, which lets Android detach a kernel driver
        // bound to the interface; vendor-class devices are claimed without it.
        if (!connection.claimInterface(usbInterface, !vendorInterface)) {
            throw new StarIOPortException("unable to claim interface");
        }
        // Product IDs 3 to 6 get a standard GET_DESCRIPTOR request for the 18-byte device
        // descriptor, and a short reply aborts the open.
        if (device.getProductId() == 3 || device.getProductId() == 4 ||
                device.getProductId() == 5 || device.getProductId() == 6) {
            boolean legacyDevice = true;
            byte[] descriptorBuffer = new byte[DESCRIPTOR_LENGTH];
            if (connection.controlTransfer(128, 6, 256, 0,
                    descriptorBuffer, DESCRIPTOR_LENGTH, 200) != DESCRIPTOR_LENGTH) {
                throw new StarIOPortException("unable to get device descriptor");
            }
            // Bytes 12 and 13 are bcdDevice, low byte first. A value of 0x0001 or 0x0100 keeps
            // legacyDevice true and so sets noFirmwareInfo; for example, bytes 00 01 give 0x0100.
            int version = descriptorBuffer[13] << 8;
            if (descriptorBuffer[12] + version != 1 && descriptorBuffer[12] + version != 256) {
                legacyDevice = false;
            }
            noFirmwareInfo = legacyDevice;
        }
    }

    /**
     * Collects the serial of each Star device, from UsbDevice on API 24 and later and from sysfs
     * before that. Returns true when a non-empty serial appears twice; empty serials never count
     * as duplicates.
     */
    private static boolean hasDuplicateSerial(Context context) throws StarIOPortException {
        ArrayList<String> serials = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24) {
            HashMap devices = ((UsbManager) context.getSystemService("usb")).getDeviceList();
            Iterator iterator = devices.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice device = (UsbDevice) iterator.next();
                if (device.getVendorId() == STAR_VENDOR_ID) {
                    // From API 29, reading a USB serial number needs permission. Each Star device
                    // is asked first, and a refusal aborts with Permission denied.
                    if (Build.VERSION.SDK_INT >= 29 &&
                            !new UsbPermissionRequest(context, DEFAULT_TIMEOUT_MILLIS).ask(device)) {
                        throw new StarIOPortException("Permission denied");
                    }
                    String serial = device.getSerialNumber();
                    if (serial != null) {
                        serials.add(serial);
                    }
                }
            }
        } else {
            HashMap infoMap = listUsbDevices();
            Iterator iterator = infoMap.values().iterator();
            while (iterator.hasNext()) {
                HashMap deviceInfo = (HashMap) iterator.next();
                serials.add((String) deviceInfo.get("serial"));
            }
        }
        for (int i = 0; i < serials.size(); ++i) {
            if (!serials.get(i).isEmpty()) {
                for (int j = i + 1; j < serials.size(); ++j) {
                    if (serials.get(i).equals(serials.get(j))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty string counts as numeric; open() only calls this with at least one character.
     */
    private boolean isNumeric(String value) {
        for (int i = 0; i < value.length(); ++i) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a /dev/bus/usb path into "<bus>-<device>" with leading zeros removed, and returns null
     * for other paths.
     */
    private static String getUsbLocation(String deviceName) {
        if (!deviceName.startsWith(DEV_BUS_USB_PATH)) {
            return null;
        }
        // The prefix is 13 characters, so "/dev/bus/usb/001/005" leaves "001/005" and becomes
        // "1-5".
        String[] parts = deviceName.substring(13).split("/");
        String bus = parts[0];
        String port = parts[1];
        bus = bus.replaceFirst("^0+", "");
        port = port.replaceFirst("^0+", "");
        if (bus != null && port != null) {
            return bus + "-" + port;
        }
        return null;
    }

    /**
     * After the request write, polls the input every 100 ms and appends each reply into a 128-byte
     * buffer. It stops once a block ending in 0x0A 0x00 can be extracted. The parsed model name
     * and firmware version go into the fields that getFirmwareInformation returns.
     */
    private void retrieveFirmwareInfo() throws StarIOPortException {
        byte[] payload = new byte[0];
        try {
            writePort(payload, 0, 5);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }
        // The deadline is never below 10 s: timeoutMillis 3000 gives 10000, while 15000 stays
        // 15000.
        int timeout = timeoutMillis <= DEFAULT_TIMEOUT_MILLIS ? DEFAULT_TIMEOUT_MILLIS : timeoutMillis;
        long startTime = System.currentTimeMillis();
        byte[] responseBuffer = new byte[128];
        byte[] receivedBuffer = new byte[128];
        byte[] startMarker = new byte[0];
        byte[] endMarker = new byte[]{0x0A, 0x00};
        byte[] parsed = null;
        int totalLength = 0;
        while (totalLength < 128) {
            try {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    throw new StarIOPortException("Interrupt occurred in retieveFwInfo");
                }
                int receivedLength = readPort(receivedBuffer, 0, 128);
                // StarPrinterParser.decodeModeCode turns the reply's first byte into a count of
                // leading bytes to skip; a reply no longer than that adds nothing.
                int offset = StarPrinterParser.decodeModeCode(receivedBuffer[0]);
                if (offset < receivedLength) {
                    // Rejects a reply that would carry the total past 128 bytes, e.g. 120 held
                    // plus 10 new, rather than overflowing responseBuffer.
                    if (128 < totalLength + receivedLength - offset) {
                        throw new StarIOPortException("FirmwareInfo data length was too long");
                    }
                    int copyLength = receivedLength - offset;
                    System.arraycopy(receivedBuffer, offset, responseBuffer, totalLength, copyLength);
                    totalLength += copyLength;
                }
                // Parsing waits for at least 6 bytes, then retries on every later pass over all
                // data gathered so far, so a reply split across reads is still found.
                if (6 <= totalLength) {
                    byte[] trimmed = new byte[totalLength];
                    System.arraycopy(responseBuffer, 0, trimmed, 0, totalLength);
                    parsed = StarPrinterParser.extractBetween(trimmed, startMarker, endMarker);
                }
                // With no complete block yet, polling continues until the deadline, then fails
                // with a TimeoutException that the catch below rewraps; a parsed block reaches the
                // break.
                if (parsed == null) {
                    if (System.currentTimeMillis() - startTime > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                    continue;
                }
            } catch (TimeoutException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (StarIOPortException e) {
                throw new StarIOPortException(e.getMessage());
            }
            break;
        }
        // Reached when exactly 128 bytes were gathered without a parsable block.
        if (parsed == null) {
            throw new StarIOPortException("Failed to parse model and version");
        }
        Map infoMap = StarPrinterParser.parseModelInfoFromBytes(parsed);
        modelName = (String) infoMap.get(StarPrinterParser.ModelInfoKey.MODEL_NAME.toString());
        firmwareVersion = (String) infoMap.get(StarPrinterParser.ModelInfoKey.FW_VERSION.toString());
    }

    /**
     * Returns a file's whole text trimmed, or an empty string when the path is missing, is a
     * directory or cannot be read.
     */
    private static String readFileText(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        if (file.isDirectory()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(1000);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            while (true) {
                char[] chars = new char[1024];
                int length = reader.read(chars);
                if (length == -1) {
                    break;
                }
                buffer.append(String.valueOf(chars, 0, length));
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        String result = buffer.toString();
        if (result == null) {
            result = "";
        }
        // Trimming drops the trailing newline that sysfs attribute files end with, so values
        // compare equal to plain strings.
        return result.trim();
    }

    /**
     * Reads attribute files from each entry under /sys/bus/usb/devices/, and keeps entries whose
     * idVendor text contains 0519, the hexadecimal form of STAR_VENDOR_ID. Entries are keyed by
     * directory name, and a fresh map is built on each call.
     */
    private static HashMap listUsbDevices() {
        HashMap<String, HashMap<String, String>> deviceMap = new HashMap<>();
        deviceMap.clear();
        File[] files = new File(SYS_USB_DEVICES_PATH).listFiles();
        for (File file : files) {
            HashMap deviceInfo = new HashMap();
            if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
                String filePath = file.getAbsolutePath() + File.separator;
                String busNum = readFileText(filePath + "busnum");
                String devNum = readFileText(filePath + "");
                String idProduct = readFileText(filePath + "idProduct");
                String product = readFileText(filePath + "product");
                String serial = readFileText(filePath + "serial");
                String idVendor = readFileText(filePath + "idVendor");
                // Entries without an idVendor file, such as interface directories, read as empty
                // text and are skipped here.
                if (idVendor.contains("0519")) {
                    String fileName = file.getName();
                    deviceInfo.put("busnum", busNum);
                    deviceInfo.put("", devNum);
                    deviceInfo.put("serial", serial);
                    deviceInfo.put("idProduct", idProduct);
                    deviceInfo.put("idVendor", idVendor);
                    deviceInfo.put("product", product);
                    deviceInfo.put("parentPath", filePath);
                    deviceInfo.put("", fileName);
                    deviceMap.put(fileName, deviceInfo);
                }
            }
        }
        return deviceMap;
    }

    // Releases the claimed interface and closes the USB connection.
    @Override
    public void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        // Clearing device makes the next readPort, writePort or retreiveStatus call open() and
        // reconnect, so the port stays usable after close().
        device = null;
        usbInterface = null;
        connection = null;
    }

    @Override
    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        try {
            StarPrinterStatus status = retreiveStatus();
            if (status.offline) {
                throw new StarIOPortException("Printer is offline");
            }
            if (STAR_LINE.equals(protocol) && !status.etbAvailable) {
                throw new StarIOPortException("Checked block is not available for this printer");
            }
            byte[] beginCommand = STAR_LINE.equals(protocol) ? new byte[]{} : new byte[]{};
            writePort(beginCommand, 0, beginCommand.length);
            byte[] etbvCommand;
            if (STAR_LINE.equals(protocol)) {
                etbvCommand = new byte[]{};
            } else if (ESC_POS.equals(protocol)) {
                etbvCommand = new byte[]{};
            } else {
                etbvCommand = null;
            }
            writePort(etbvCommand, 0, etbvCommand.length);
            int timeout = timeoutMillis <= DEFAULT_TIMEOUT_MILLIS ? DEFAULT_TIMEOUT_MILLIS : timeoutMillis;
            long startTime = System.currentTimeMillis();
            StarPrinterStatus statusResult;
            if (STAR_LINE.equals(protocol)) {
                writePort(new byte[]{}, 0, 1);
                // Polls status every 500 ms until etbCounter is 1 and no paper is present. While
                // paper is present the limit is holdPrintTimeout, and the failure carries code -3;
                // otherwise the 10 s-or-more deadline applies.
                while (true) {
                    statusResult = retreiveStatus();
                    if (statusResult.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }
                    if (statusResult.etbCounter == 1 && !statusResult.paperPresent) {
                        break;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (statusResult.paperPresent) {
                        if (elapsed > (long) holdPrintTimeout) {
                            throw new StarIOPortException("Paper was not removed.", -3);
                        }
                    } else if (elapsed > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                }
            } else {
                writePort(new byte[]{}, 0, 6);
                boolean receivedStatus = false;
                // Each pass sends a status query and reads filtered replies. A reply of 8 or more
                // bytes with a zero at header offset six marks the block. Shorter replies are
                // checked for bit 3, which this method reports as offline.
                while (true) {
                    byte[] buffer = new byte[STATUS_BUFFER_SIZE];
                    writePort(new byte[]{}, 0, 3);
                    int length = 0;
                    // Replies can be empty, so reading repeats every 10 ms against the same
                    // overall deadline.
                    while (length == 0) {
                        length = readFilteredPort(buffer, 0, STATUS_BUFFER_SIZE);
                        if (System.currentTimeMillis() - startTime > timeout) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // With 9 or more bytes, the trailing status decides: none found means keep
                    // polling, while a status byte ends the wait at once. With exactly 8, another
                    // read is awaited before the block counts as received.
                    if (length >= 8 && findStatusByte(buffer) == 0) {
                        if (length >= 9) {
                            byte lastStatus = getLastStatusByte(buffer);
                            if (lastStatus == 0) {
                                receivedStatus = true;
                            } else {
                                break;
                            }
                        } else {
                            length = 0;
                            while (length == 0) {
                                buffer = new byte[STATUS_BUFFER_SIZE];
                                length = readFilteredPort(buffer, 0, STATUS_BUFFER_SIZE);
                                if (System.currentTimeMillis() - startTime > timeout) {
                                    throw new TimeoutException("There was no response of the printer within the timeout period.");
                                }
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        receivedStatus = true;
                    }
                    // A short reply after the block was seen ends the wait, but bit 3 in it throws
                    // first; a short reply before the block only checks that bit.
                    if (length >= 1 && length < 8) {
                        byte lastStatus = getLastStatusByte(buffer);
                        if (lastStatus != 0 && (lastStatus & 8) == 8) {
                            throw new StarIOPortException("Printer is offline");
                        }
                        if (receivedStatus) {
                            break;
                        }
                    }
                    if (System.currentTimeMillis() - startTime > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ignored) {
                    }
                }
                // The returned status is a fresh full read taken after the acknowledgement.
                statusResult = retreiveStatus();
            }
            writePort(new byte[]{}, 0, 6);
            return statusResult;
        } catch (TimeoutException timeoutException) {
            throw new StarIOPortException(timeoutException.getMessage());
        }
    }

    @Override
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        try {
            if (STAR_LINE.equals(protocol)) {
                writePort(new byte[]{}, 0, 4);
            }
            byte[] endCommand = null;
            if (STAR_LINE.equals(protocol)) {
                endCommand = new byte[]{0x17};
            } else if (ESC_POS.equals(protocol)) {
                endCommand = new byte[]{};
            }
            writePort(endCommand, 0, endCommand.length);
            writePort(new byte[]{}, 0, 6);
            int timeout = endCheckedBlockTimeout <= DEFAULT_TIMEOUT_MILLIS ? DEFAULT_TIMEOUT_MILLIS : endCheckedBlockTimeout;
            long startTime = System.currentTimeMillis();
            if (STAR_LINE.equals(protocol)) {
                retreiveStatus();
                // The first retreiveStatus result is discarded. Polling every 500 ms then returns
                // once etbCounter reaches 2 or the printer reports offline.
                while (true) {
                    StarPrinterStatus status = retreiveStatus();
                    if (status.offline) {
                        return status;
                    }
                    if (status.etbCounter == 2) {
                        return status;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startTime > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                }
            } else {
                boolean receivedStatus = false;
                while (true) {
                    byte[] buffer = new byte[STATUS_BUFFER_SIZE];
                    writePort(new byte[]{}, 0, 3);
                    int length = 0;
                    while (length == 0) {
                        length = readFilteredPort(buffer, 0, STATUS_BUFFER_SIZE);
                        if (System.currentTimeMillis() - startTime > timeout) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Mirrors beginCheckedBlock's ESC/POS loop, except that the block reply needs
                    // a positive byte at header offset six. Also, the extra read after an 8-byte
                    // reply checks the deadline after sleeping.
                    if (length >= 8 && findStatusByte(buffer) > 0) {
                        if (length >= 9) {
                            byte lastStatus = getLastStatusByte(buffer);
                            if (lastStatus == 0) {
                                receivedStatus = true;
                            } else {
                                break;
                            }
                        } else {
                            length = 0;
                            while (length == 0) {
                                buffer = new byte[STATUS_BUFFER_SIZE];
                                length = readFilteredPort(buffer, 0, STATUS_BUFFER_SIZE);
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException ignored) {
                                }
                                if (System.currentTimeMillis() - startTime > timeout) {
                                    throw new TimeoutException("There was no response of the printer within the timeout period.");
                                }
                            }
                        }
                        receivedStatus = true;
                    }
                    // A short reply ends the wait when the block was seen, or at once when bit 3
                    // is set. Here that bit breaks the loop instead of throwing, so the final
                    // status read reports the printer's state.
                    if (length >= 1 && length < 8) {
                        byte lastStatus = getLastStatusByte(buffer);
                        if (lastStatus == 0) {
                            if (receivedStatus) {
                                break;
                            }
                        } else if ((lastStatus & 8) == 8 || receivedStatus) {
                            break;
                        }
                    }
                    if (System.currentTimeMillis() - startTime > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException ignored) {
                    }
                }
                return retreiveStatus();
            }
        } catch (TimeoutException timeoutException) {
            throw new StarIOPortException(timeoutException.getMessage());
        } catch (StarIOPortException e) {
            throw new StarIOPortException("can not write to printer");
        }
    }

    @Override
    public Map getDipSwitchInformation() throws StarIOPortException {
        throw new StarIOPortException("This model is not supported this method.");
    }

    @Override
    public Map getFirmwareInformation() throws StarIOPortException {
        StarPrinterStatus status = retreiveStatus();
        if (status.offline) {
            throw new StarIOPortException("printer is offline.");
        }
        HashMap infoMap = new HashMap();
        if (noFirmwareInfo) {
            modelName = "";
            firmwareVersion = "";
        } else {
            retrieveFirmwareInfo();
        }
        infoMap.put("ModelName", modelName);
        infoMap.put("FirmwareVersion", firmwareVersion);
        return infoMap;
    }

    @Override
    public int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        int length;
        open();
        byte[] controlBuffer = new byte[2];
        // Vendor-class devices are asked first with a control transfer. A two-byte reply of zeros
        // is taken as no pending data, and the bulk read is skipped.
        if (vendorInterface) {
            connection.controlTransfer(192, 3, size, 0, controlBuffer, 2, timeoutMillis);
            if (controlBuffer[0] == 0 && controlBuffer[1] == 0) {
                return 0;
            }
        }
        // A failed bulk read returns a negative length, clamped to 0 here so polling loops treat
        // it as no data.
        if (offset == 0) {
            length = connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeoutMillis);
            if (length < 0) {
                length = 0;
            }
        } else {
            // For a non-zero offset, data is read into a temporary buffer and copied into place,
            // since this bulkTransfer overload writes from index 0.
            byte[] bulkBuffer = new byte[buffer.length - offset];
            length = connection.bulkTransfer(inEndpoint, bulkBuffer, bulkBuffer.length, timeoutMillis);
            for (int i = 0; i < length; ++i) {
                buffer[offset + i] = bulkBuffer[i];
            }
        }
        return length;
    }

    @Override
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        open();
        StarPrinterStatus status = new StarPrinterStatus();
        boolean isStarLine = STAR_LINE.equals(protocol);
        if (isStarLine) {
            // The first read drains up to 100 waiting bytes, so the next read sees a current
            // status; 7 bytes or more are enough to parse.
            readPort(new byte[100], 0, 100);
            status.rawLength = readPort(status.raw, 0, status.raw.length);
            if (status.rawLength >= 7) {
                StarPrinterParser.parseExtendedStatus(status);
            } else {
                writePort(new byte[]{}, 0, 4);
                long startTime = System.currentTimeMillis();
                boolean isFirst = true;
                // After asking again, the first complete reply is skipped and the second is
                // parsed. This loop reads back to back, without sleeping, until the 3 s limit.
                while (true) {
                    status.rawLength = readPort(status.raw, 0, status.raw.length);
                    if (status.rawLength >= 7) {
                        if (!isFirst) {
                            StarPrinterParser.parseExtendedStatus(status);
                            break;
                        }
                        isFirst = false;
                        continue;
                    }
                    if (3000L < System.currentTimeMillis() - startTime) {
                        throw new StarIOPortException("unable to read status");
                    }
                }
            }
        } else if (ESC_POS.equals(protocol)) {
            // One start time covers all three questions, so the 3 s limit is shared rather than
            // per question. Each stage retries every 10 ms until a byte matching the status mask
            // arrives.
            long startTime = System.currentTimeMillis();
            writePort(new byte[]{}, 0, 6);
            writePort(new byte[]{}, 0, 3);
            while (true) {
                status.rawLength = readFilteredPort(status.raw, 0, status.raw.length);
                if (status.rawLength >= 1 && (status.raw[0] & 0x93) == 0x12) {
                    StarPrinterParser.parseStatusByType(status, "Online/CashDrawer");
                    // Each parseStatusByType call rewrites status, so fields from earlier answers
                    // are saved in locals and restored after the last one.
                    boolean online = status.compulsionSwitch;
                    boolean onlineOffline = status.offline;
                    writePort(new byte[]{}, 0, 3);
                    while (true) {
                        status.rawLength = readFilteredPort(status.raw, 0, status.raw.length);
                        if (status.rawLength >= 1 && (status.raw[0] & 0x93) == 0x12) {
                            StarPrinterParser.parseStatusByType(status, "CoverOpen");
                            boolean coverOpen = status.coverOpen;
                            boolean coverOffline = status.offline;
                            writePort(new byte[]{}, 0, 3);
                            while (true) {
                                status.rawLength = readFilteredPort(status.raw, 0, status.raw.length);
                                if (status.rawLength >= 1 && (status.raw[0] & 0x93) == 0x12) {
                                    StarPrinterParser.parseStatusByType(status, "PaperEmpty");
                                    boolean paperOffline = status.offline;
                                    status.compulsionSwitch = online;
                                    status.coverOpen = coverOpen;
                                    // The printer counts as offline if any of the three answers
                                    // reported it.
                                    status.offline = onlineOffline || coverOffline || paperOffline;
                                    break;
                                }
                                if (3000L < System.currentTimeMillis() - startTime) {
                                    throw new StarIOPortException("There was no response of the printer within the timeout period.");
                                }
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            break;
                        }
                        if (3000L < System.currentTimeMillis() - startTime) {
                            throw new StarIOPortException("There was no response of the printer within the timeout period.");
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    break;
                }
                if (3000L < System.currentTimeMillis() - startTime) {
                    throw new StarIOPortException("There was no response of the printer within the timeout period.");
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
            }
        }
        return status;
    }

    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeout) {
        endCheckedBlockTimeout = timeout;
    }

    @Override
    public void setHoldPrintTimeoutMillis(int timeout) {
        holdPrintTimeout = timeout;
    }

    @Override
    public void writePort(byte[] buffer, int offset, int size) throws StarIOPortException {
        open();
        byte[] chunk = new byte[size];
        System.arraycopy(buffer, offset, chunk, 0, size);
        int sent = 0;
        while (sent < size) {
            int chunkSize = MAX_WRITE_CHUNK >= chunk.length ? chunk.length : MAX_WRITE_CHUNK;
            int result = connection.bulkTransfer(outEndpoint, chunk, chunkSize, timeoutMillis);
            // A transfer that sends nothing ends the write quietly, leaving the rest unsent; a
            // negative result throws.
            if (result == 0) {
                return;
            }
            if (result < 0) {
                throw new StarIOPortException("unable to claim write");
            }
            sent += result;
            chunk = new byte[size - sent];
            System.arraycopy(buffer, offset + sent, chunk, 0, chunk.length);
        }
    }
}
