/*
 * Base type for printer ports, plus the static registry that hands them out. getPort picks a
 * concrete port class from the name prefix and keywords in the settings text, then registers it in
 * a shared list. Later callers asking for the same name and settings get the same instance back,
 * with its reference count raised. releasePort closes a port and drops it from the list, and all
 * registry access is serialized on the class lock. compressRasterData turns raw raster bytes into
 * band-framed run-length data for MINI or portable ESCPOS settings, and searchPrinter dispatches
 * discovery by target prefix.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public abstract class StarIOPort {
    /**
     * Upper bound on a run or literal block, matching the literal 58 used in compressRasterData;
     * for a full run, 58 | 0xC0 gives the count byte 0xFA.
     */
    private static final int maxRunLength = 58;
    /**
     * Empty until getPort assigns the name it was requested under; registry lookups compare
     * against this value.
     */
    private String portName = "";
    private String portSettings = "";
    /**
     * Number of getPort calls sharing this instance: 1 on creation, plus one per matching lookup,
     * and reset to 0 by releasePort.
     */
    private int referenceCount = 0;
    /**
     * Registry of handed-out ports, read and changed only while the StarIOPort class lock is held.
     */
    private static final Vector openPorts = new Vector();

    /**
     * Forwards only to BluetoothMiniPort; it takes no port argument and leaves the registry
     * untouched.
     */
    public static void InterruptOpen() throws StarIOPortException {
        BluetoothMiniPort.InterruptOpen();
    }

    /**
     * Returns null, without validating anything, unless the upper-cased settings contain MINI or
     * contain both PORTABLE and ESCPOS: "portable;escpos" is compressed, while "portable" alone
     * yields null. imageData is read as width bytes per line for height lines, so it needs at
     * least width * height bytes or indexing fails. Upper-casing here uses the default locale,
     * whereas getPort uses Locale.US.
     */
    public static byte[] compressRasterData(int width, int height, byte[] imageData, String portSettings) throws StarIOPortException {
        int bandHeight;
        if (!portSettings.toUpperCase().contains("MINI") && (!portSettings.toUpperCase().contains(StarIOPort$PrinterFamily.PORTABLE.toString().toUpperCase()) || !portSettings.toUpperCase().contains(StarIOPort$EmulationType.ESCPOS.toString().toUpperCase()))) {
            return null;
        }
        if (width <= 0) {
            throw new StarIOPortException("The specified width is invalid. - The current width is 0 or less than 0");
        }
        if (height <= 0) {
            throw new StarIOPortException("The specified height is invalid. - The current width is 0 or less than 0");
        }
        if (imageData == null) {
            throw new StarIOPortException("The specified imageData is invalid. - The current imageData is null.");
        }
        ArrayList output = new ArrayList();
        int position = 0;
        // Run-length encode the image in bands of at most 255 lines each.
        while (height > 0) {
            // A height of 600 becomes bands of 255, 255 and 90 lines, each framed by its own start
            // and end command.
            if (height > 255) {
                bandHeight = 255;
                height -= 255;
            } else {
                bandHeight = height;
                height = 0;
            }
            byte[] startCommand = {27, 88, 51, 0, 0};
            // Each value is cast to a single byte, so only the low 8 bits of width are kept;
            // bandHeight never exceeds 255.
            startCommand[4] = (byte) bandHeight;
            startCommand[3] = (byte) width;
            for (int j = 0; j < 5; j++) {
                output.add(Byte.valueOf(startCommand[j]));
            }
            // Byte count for this band; position is not reset, so the next band continues from
            // where this one stopped.
            int remaining = width * bandHeight;
            while (remaining > 0) {
                if (remaining < 2) {
                    // Single trailing byte written as a literal block of one.
                    output.add((byte) -127);
                    output.add(Byte.valueOf(imageData[position]));
                    position++;
                    remaining--;
                } else if (imageData[position] == imageData[position + 1]) {
                    // Repeated bytes: 0xC0 | count, followed by the value.
                    byte value = imageData[position];
                    // For AA AA AA BB the run absorbs all three AA bytes and emits 0xC3 then AA,
                    // leaving BB for the next pass.
                    int runLength = 2;
                    position += 2;
                    remaining -= 2;
                    // A run stops at 58 bytes, at the end of the band, or at the first differing
                    // byte.
                    while (remaining > 0 && runLength < 58 && value == imageData[position]) {
                        runLength++;
                        position++;
                        remaining--;
                    }
                    output.add(Byte.valueOf((byte) (runLength | 192)));
                    output.add(Byte.valueOf(value));
                } else {
                    // Differing bytes: 0x80 | count, followed by the literal bytes.
                    ArrayList literalBytes = new ArrayList();
                    literalBytes.add(Byte.valueOf(imageData[position]));
                    // Counts bytes consumed by this block; literalBytes already holds the first
                    // one, and each later byte is added only while the block continues.
                    int literalCount = 0;
                    // Trace of 01 02 03 03: 01 is taken and 02 is added, then the 03 03 pair stops
                    // the block at count 2. That gives 0x82 01 02, and the pair is then encoded as
                    // the run 0xC2 03.
                    while (true) {
                        if (remaining <= 0 || literalCount >= 58) {
                            break;
                        }
                        literalCount++;
                        position++;
                        remaining--;
                        // Breaking here leaves position on the first byte of an equal pair, so the
                        // outer loop encodes that pair as a run.
                        if (remaining > 1 && imageData[position] == imageData[position + 1]) {
                            break;
                        } else if (remaining > 0 && position < imageData.length && literalCount < 58) {
                            literalBytes.add(Byte.valueOf(imageData[position]));
                        }
                    }
                    // The count is at most 58, so 0x80 | count tops out at 0xBA and never reaches
                    // the run flag 0xC0.
                    output.add(Byte.valueOf((byte) (literalCount | 128)));
                    for (int j = 0; j < literalBytes.size(); j++) {
                        output.add(literalBytes.get(j));
                    }
                }
            }
            // Four-byte closing command for each band, carrying that band's height in its last
            // byte.
            byte[] endCommand = {27, 88, 50, 0};
            endCommand[3] = (byte) bandHeight;
            for (int j = 0; j < 4; j++) {
                output.add(Byte.valueOf(endCommand[j]));
            }
        }
        // Boxed bytes are copied into a primitive array only at the end, so the total size never
        // has to be known in advance.
        byte[] result = new byte[output.size()];
        for (int j = 0; j < output.size(); j++) {
            result[j] = ((Byte) output.get(j)).byteValue();
        }
        return result;
    }

    @Deprecated
    public static byte[] generateBitImageCommand(int width, int height, byte[] imageData, String portSettings) throws StarIOPortException {
        return compressRasterData(width, height, imageData, portSettings);
    }

    /**
     * The static synchronized modifier and the inner block use the same class monitor. A null
     * portName fails with "Invalid port name.", and null settings are treated as "". Names are
     * compared exactly, case included: a match with equal settings gets its count raised and the
     * same object is returned, while a match with other settings is refused. A new port is
     * registered only after its constructor returns without throwing.
     */
    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        StarIOPort port;
        synchronized (StarIOPort.class) {
            if (portName != null) {
                if (portSettings == null) {
                    portSettings = "";
                }
                int index = 0;
                while (true) {
                    if (index >= openPorts.size()) {
                        port = null;
                        break;
                    }
                    StarIOPort openPort = (StarIOPort) openPorts.get(index);
                    if (openPort.getPortName().equals(portName)) {
                        if (openPort.portSettings.equals(portSettings)) {
                            synchronized (openPort) {
                                openPort.referenceCount++;
                            }
                            return openPort;
                        }
                        throw new StarIOPortException("This port is already opened and is configured with different settings.");
                    }
                    index++;
                }
                if (TCPPort.isTcpPort(portName)) {
                    // For TCP names, settings with MINI, or with both PORTABLE and ESCPOS, select
                    // WTCPPort. Otherwise any settings containing WL, even inside a longer word,
                    // select WirelessLanPort, and all others get TCPPort.
                    if (!portSettings.toUpperCase(Locale.US).contains("MINI") && (!portSettings.toUpperCase(Locale.US).contains("PORTABLE") || !portSettings.toUpperCase(Locale.US).contains("ESCPOS"))) {
                        if (portSettings.toUpperCase(Locale.US).contains("WL")) {
                            port = new WirelessLanPort(portName, portSettings, timeoutMillis);
                        } else {
                            port = new TCPPort(portName, portSettings, timeoutMillis);
                        }
                    } else {
                        port = new WTCPPort(portName, portSettings, timeoutMillis);
                    }
                } else if (BluetoothStarIOPort.hasBluetoothPrefix(portName)) {
                    if (!portSettings.toUpperCase(Locale.US).contains("MINI") && (!portSettings.toUpperCase(Locale.US).contains("PORTABLE") || !portSettings.toUpperCase(Locale.US).contains("ESCPOS"))) {
                        port = new BluetoothStarIOPort(portName, portSettings, timeoutMillis);
                    } else {
                        port = new BluetoothMiniPort(portName, portSettings, timeoutMillis);
                    }
                } else {
                    // Names matching neither the TCP nor the Bluetooth check are refused here;
                    // this overload has no USB branch.
                    throw new StarIOPortException("Failed to open port");
                }
                // Name and settings are set after the add but still under the class lock, so no
                // other lookup can see the entry with its empty initial name.
                port.referenceCount = 1;
                openPorts.add(port);
                port.portName = portName;
                port.portSettings = portSettings;
                return port;
            }
            throw new StarIOPortException("Invalid port name.");
        }
    }

    /**
     * Same lookup and class selection as the three-argument getPort, with a USB branch tried after
     * the TCP and Bluetooth checks; only StarUsbPort receives the Context.
     */
    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        StarIOPort port;
        synchronized (StarIOPort.class) {
            if (portName != null) {
                if (portSettings == null) {
                    portSettings = "";
                }
                int index = 0;
                while (true) {
                    if (index >= openPorts.size()) {
                        port = null;
                        break;
                    }
                    StarIOPort openPort = (StarIOPort) openPorts.get(index);
                    if (openPort.getPortName().equals(portName)) {
                        if (openPort.portSettings.equals(portSettings)) {
                            synchronized (openPort) {
                                openPort.referenceCount++;
                            }
                            return openPort;
                        }
                        throw new StarIOPortException("This port is already opened and is configured with different settings.");
                    }
                    index++;
                }
                if (TCPPort.isTcpPort(portName)) {
                    if (!portSettings.toUpperCase(Locale.US).contains("MINI") && (!portSettings.toUpperCase(Locale.US).contains("PORTABLE") || !portSettings.toUpperCase(Locale.US).contains("ESCPOS"))) {
                        if (portSettings.toUpperCase(Locale.US).contains("WL")) {
                            port = new WirelessLanPort(portName, portSettings, timeoutMillis);
                        } else {
                            port = new TCPPort(portName, portSettings, timeoutMillis);
                        }
                    } else {
                        port = new WTCPPort(portName, portSettings, timeoutMillis);
                    }
                } else if (BluetoothStarIOPort.hasBluetoothPrefix(portName)) {
                    if (!portSettings.toUpperCase(Locale.US).contains("MINI") && (!portSettings.toUpperCase(Locale.US).contains("PORTABLE") || !portSettings.toUpperCase(Locale.US).contains("ESCPOS"))) {
                        port = new BluetoothStarIOPort(portName, portSettings, timeoutMillis);
                    } else {
                        port = new BluetoothMiniPort(portName, portSettings, timeoutMillis);
                    }
                } else if (StarUsbPort.isUsbPortName(portName)) {
                    port = new StarUsbPort(portName, portSettings, timeoutMillis, context);
                } else {
                    throw new StarIOPortException("Failed to open port");
                }
                port.referenceCount = 1;
                openPorts.add(port);
                port.portName = portName;
                port.portSettings = portSettings;
                return port;
            }
            throw new StarIOPortException("Invalid port name.");
        }
    }

    public static synchronized String getStarIOVersion() {
        String version;
        synchronized (StarIOPort.class) {
            version = "2.7.0";
        }
        return version;
    }

    /**
     * One call closes and unregisters the port regardless of its reference count, so every holder
     * that obtained it through getPort loses it. Close failures are swallowed and the removal
     * still happens. A null argument is ignored, and for a port not in the registry the removal
     * does nothing.
     */
    public static synchronized void releasePort(StarIOPort starIOPort) {
        synchronized (StarIOPort.class) {
            if (starIOPort == null) {
                return;
            }
            synchronized (starIOPort) {
                try {
                    starIOPort.close();
                } catch (StarIOPortException ignored) {
                }
                starIOPort.referenceCount = 0;
                openPorts.remove(starIOPort);
            }
        }
    }

    /**
     * Upper-cases target with the default locale, so prefixes match in any case, and the Bluetooth
     * search receives the upper-cased target. A STARIOVER: target ends in a StarIOPortException
     * whose message is the version string, and any other unknown prefix throws "Invalid
     * argument.". Both of these, and the NullPointerException from a null target, leave through
     * rethrow even though no checked exception is declared.
     */
    public static synchronized ArrayList searchPrinter(String target) {
        synchronized (StarIOPort.class) {
            try {
                String upperCase = target.toUpperCase();
                ArrayList arrayList = new ArrayList();
                if (upperCase.startsWith("TCP:")) {
                    arrayList.addAll(TCPPort.discoverPorts());
                } else if (upperCase.startsWith("BT:")) {
                    arrayList.addAll(BluetoothStarIOPort.searchPrinter(upperCase));
                } else if (upperCase.startsWith("STARIOVER:")) {
                    throw new StarIOPortException(getStarIOVersion());
                } else {
                    throw new StarIOPortException("Invalid argument.");
                }
                return arrayList;
            } catch (Throwable throwable) {
                // This method declares no checked exceptions, so they are rethrown unchecked.
                throw rethrow(throwable);
            }
        }
    }

    /**
     * Declares StarIOPortException and throws it directly. Compared with the one-argument form, it
     * adds USB: through StarUsbPort.getPortList and has no STARIOVER: branch.
     */
    public static synchronized ArrayList searchPrinter(String target, Context context) throws StarIOPortException {
        ArrayList arrayList;
        synchronized (StarIOPort.class) {
            String upperCase = target.toUpperCase();
            arrayList = new ArrayList();
            if (upperCase.startsWith("TCP:")) {
                arrayList.addAll(TCPPort.discoverPorts());
            } else if (upperCase.startsWith("BT:")) {
                arrayList.addAll(BluetoothStarIOPort.searchPrinter(upperCase));
            } else if (upperCase.startsWith("USB:")) {
                arrayList.addAll(StarUsbPort.getPortList(context));
            } else {
                throw new StarIOPortException("Invalid argument.");
            }
        }
        return arrayList;
    }

    public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

    public abstract void close() throws StarIOPortException;

    public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;

    public abstract Map getDipSwitchInformation() throws StarIOPortException;

    public abstract Map getFirmwareInformation() throws StarIOPortException;

    /**
     * Locks this instance rather than the class; returns "" for a port that getPort has not yet
     * named.
     */
    public synchronized String getPortName() {
        return this.portName;
    }

    public synchronized String getPortSettings() {
        return this.portSettings;
    }

    public abstract int readPort(byte[] buffer, int offset, int size) throws StarIOPortException;

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

    public abstract void setEndCheckedBlockTimeoutMillis(int timeoutMillis);

    public abstract void setHoldPrintTimeoutMillis(int timeoutMillis);

    public abstract void writePort(byte[] buffer, int offset, int size) throws StarIOPortException;

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
