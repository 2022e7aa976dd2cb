/*
 * Talks to a printer over an RFCOMM socket to a bonded Bluetooth device, writing raw command bytes
 * and polling for replies. Every read and write first calls connect(), which creates the socket
 * once and reuses it until close() clears it. Status queries write a request and gather reply
 * bytes until a whole status frame is found, with a deadline of at least 10 seconds.
 * beginCheckedBlock and endCheckedBlock bracket a print job: they send commands, then poll status
 * until counters or header matches show the job has started or finished. The port settings string,
 * read by parseSettings, chooses a secure or insecure socket, auto-flush, an ETB count and whether
 * connecting retries until a time limit.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.starmicronics.stario.StarPrinterParser.ModelInfoKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothStarIOPort extends StarIOPort {
    private static final String emptyConstantA = "";
    private static final String emptyConstantB = "";
    private static final String emptyConstantC = "";
    private static final String emptyConstantD = "";
    private static final String emptyConstantE = "";

    private static final String protocolStarLine = "StarLine";
    private static final String protocolEscPos = "ESCPOS";

    /**
     * Shared by all instances; InterruptOpen locks on it while it empties it.
     */
    private static Vector openSockets = new Vector();
    private BluetoothSocket socket = null;
    private final String label = "";
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Set by readStatusBytes when a reply contains byte 27. The checked-block polling loops read
     * it and then clear it, so a reply caught while reading status is not lost.
     */
    private byte[] cachedResponse = null;

    private String portName;
    private String portSettings;
    private int timeoutMillis;
    /**
     * Both of these timeouts start equal to timeoutMillis in the constructor and can be changed
     * through their setters.
     */
    private int endCheckedBlockTimeoutMillis;
    /**
     * Only beginCheckedBlock reads this, as its wait limit while paper is still present.
     */
    private int holdPrintTimeoutMillis;
    private boolean portable = false;
    private boolean autoFlush;
    private String protocol = protocolStarLine;
    private String modelName = "";
    private String firmwareVersion = "";
    private boolean directConnect = false;
    /**
     * Set by parseSettings; a value of -1 makes connect try only once instead of retrying.
     */
    private int connectTimeoutMillis = 0;
    /**
     * Stays -1 unless the settings supply a number. endCheckedBlock uses it as 3000 + etbCount *
     * 1000 ms, so -1 gives 2000 ms.
     */
    private int etbCount = -1;

    public BluetoothStarIOPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.endCheckedBlockTimeoutMillis = this.timeoutMillis;
        this.holdPrintTimeoutMillis = this.timeoutMillis;
        // Connecting here makes a missing adapter or printer fail when the port is constructed,
        // not at the first write.
        connect();
    }

    /**
     * Closes every socket in the shared list. A failed close does not stop the loop; it is
     * remembered and reported as a single exception once all sockets have been tried.
     */
    public static void InterruptOpen() throws StarIOPortException {
        synchronized (openSockets) {
            boolean anyFailed = false;

            while (openSockets.size() > 0) {
                BluetoothSocket sock = (BluetoothSocket)openSockets.elementAt(0);
                // Each socket is removed before it is closed, so the loop finishes even when a
                // close throws.
                openSockets.remove(sock);

                try {
                    sock.close();
                } catch (IOException e) {
                    anyFailed = true;
                }
            }

            if (anyFailed) {
                throw new StarIOPortException("Interup incomplete");
            }
        }
    }

    /**
     * Compares the first three characters without regard to case; a name shorter than three
     * characters never matches.
     */
    public static boolean hasBluetoothPrefix(String portName) {
        if (portName.length() < 3) {
            return false;
        }

        String prefix = portName.substring(0, 3);
        if (prefix.equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    /**
     * Works in two passes: it first adds up the lengths, then copies each array at a running
     * offset. For example, arrays of lengths 2 and 3 give 5 bytes, with the second array starting
     * at index 2. An empty list gives a zero-length array.
     */
    private static byte[] concat(List<byte[]> buffers) {
        int totalLength = 0;

        for (int i = 0; i < buffers.size(); i++) {
            totalLength += buffers.get(i).length;
        }

        byte[] result = new byte[totalLength];
        int offset = 0;

        for (int i = 0; i < buffers.size(); i++) {
            System.arraycopy(buffers.get(i), 0, result, offset, buffers.get(i).length);
            offset += buffers.get(i).length;
        }

        return result;
    }

    /**
     * Sends preamble followed by terminator as one request. It then fills a 128-byte buffer until
     * extractBetween finds a reply framed by those same two markers. It fails if the deadline
     * passes or the buffer fills without a match.
     */
    private byte[] sendAndRead(byte[] preamble, byte[] terminator) throws StarIOPortException {
        int preambleLength = preamble.length;
        int terminatorLength = terminator.length;
        int totalLength = preambleLength + terminatorLength;
        byte[] request = new byte[totalLength];
        System.arraycopy(preamble, 0, request, 0, preambleLength);
        System.arraycopy(terminator, 0, request, preambleLength, terminatorLength);

        try {
            writePort(request, 0, totalLength);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        // The deadline is never below 10 seconds. For example, timeoutMillis 3000 gives 10000 and
        // 15000 stays 15000.
        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long startedAt = System.currentTimeMillis();
        byte[] response = new byte[128];
        byte[] parsed = null;
        int received = 0;

        while (received < 128) {
            try {
                received += readPort(response, received, response.length - received);

                // A reply is looked for only once enough bytes have arrived to hold both markers.
                if (preamble.length + terminator.length <= received) {
                    byte[] trimmed = new byte[received];
                    System.arraycopy(response, 0, trimmed, 0, trimmed.length);
                    parsed = StarPrinterParser.extractBetween(trimmed, preamble, terminator);
                }

                // Waits 50 ms between reads when no reply has been found yet; an interrupt is
                // ignored.
                if (parsed == null) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }

                if (System.currentTimeMillis() - startedAt > timeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }
            } catch (TimeoutException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (StarIOPortException e) {
                throw new StarIOPortException(e.getMessage());
            }
        }

        // Reached only when all 128 bytes arrived without a framed reply.
        if (parsed == null) {
            throw new StarIOPortException("Failed to parse dip-switch1 condition.");
        }

        return parsed;
    }

    /**
     * Takes the first run of decimal digits inside the first match and returns it when it is 255
     * or less, otherwise -1. For example, 12 gives 12 and 300 gives -1. A digit run too long for
     * an int makes parseInt throw NumberFormatException.
     */
    private static int parseId(String text) {
        Matcher m = Pattern.compile("").matcher(text);
        if (m.find()) {
            String digits = m.group();
            m = Pattern.compile("[0-9]+").matcher(digits);
            if (m.find()) {
                int value = Integer.parseInt(m.group());
                if (255 >= value) {
                    return value;
                }
            }
        }

        return -1;
    }

    /**
     * Picks the first bonded device, in the set's iteration order, whose address passes
     * isPrinterAddress, and rewrites portName from that address. It throws if there is none.
     */
    private void findPairedPrinter() throws StarIOPortException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
        BluetoothDevice[] devices = (BluetoothDevice[])deviceSet.toArray(new BluetoothDevice[deviceSet.toArray().length]);

        for (int i = 0; i < devices.length; i++) {
            String address = devices[i].getAddress();
            if (isPrinterAddress(address)) {
                this.portName = "" + address;
                return;
            }
        }

        throw new StarIOPortException("Cannot find bluetooth printer");
    }

    /**
     * Reads the model and firmware. Only when the model-name comparison holds and the firmware is
     * at least 2.0 does it also query DIP switch 1, which may change endCheckedBlockTimeoutMillis.
     * The version is the first three characters read as a number, so a version beginning 2.1
     * qualifies.
     */
    private void initDeviceInfo() throws StarIOPortException {
        try {
            readModelAndVersion();

            if (this.modelName.equals("")) {
                try {
                    double version = Float.parseFloat(this.firmwareVersion.substring(0, 3));
                    if (version >= 2.0D) {
                        readDipSwitch1();
                    }
                } catch (NumberFormatException e) {
                    throw new StarIOPortException(e.getMessage());
                }
            }
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Uppercases the address first, so the prefix tests ignore case.
     */
    private static boolean isPrinterAddress(String address) {
        String normalized = address.toUpperCase();
        return normalized.startsWith("")
            || normalized.startsWith("")
            || normalized.startsWith("")
            || normalized.startsWith("")
            || normalized.startsWith("");
    }

    /**
     * Connects if needed and then reads status in the way the protocol field selects. The status
     * stays null if the protocol matches neither branch.
     */
    private StarPrinterStatus fetchStatus() throws StarIOPortException {
        try {
            connect();
            StarPrinterStatus status = null;

            if ("StarLine".equals(this.protocol)) {
                byte[] poll = new byte[]{};
                writePort(poll, 0, 9);

                // The deadline is never below 10 seconds, the same as in the other polling loops.
                int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
                long startedAt = System.currentTimeMillis();
                status = new StarPrinterStatus();

                int capacity = status.raw.length;
                byte[] buffer = new byte[capacity];
                int expectedLength = 0;
                int offset = 0;
                boolean progressedBefore = false;

                do {
                    Thread.sleep(100L);
                    int read = readPort(buffer, offset, capacity - offset);
                    // available is the total number of bytes held in the buffer after this read.
                    int available = offset + read;
                    boolean progressed = offset != available;
                    if (available != 0) {
                        // The first byte decides the expected frame length; 0 means the length is
                        // not known yet.
                        expectedLength = StarPrinterParser.decodeModeCode(buffer[0]);
                    }

                    int width = 15;
                    // While no frame start is known, only the newest 15 bytes are kept. For
                    // example, with 40 bytes held, bytes 25 to 39 move to the front and available
                    // becomes 15.
                    if (expectedLength == 0 && width < available) {
                        System.arraycopy(buffer, available - width, buffer, 0, width);
                        available = width;
                    }

                    offset = available;

                    // Once the data stops arriving, look for a status header near the end of the buffer
                    if (expectedLength == 0 && !progressed && progressedBefore) {
                        // Tries widths from 15 down to 1. A width is accepted when the byte that
                        // many places from the end decodes to that same width, meaning a frame
                        // reaches exactly to the end of the buffer. For example, with available 15
                        // and width 9, buffer[6] must decode to 9, and bytes 6 to 14 then move to
                        // the front.
                        while (width > 0) {
                            int end = available - width;
                            if (0 <= end) {
                                int tag = StarPrinterParser.decodeModeCode(buffer[end]);
                                if (width == tag) {
                                    expectedLength = tag;
                                    System.arraycopy(buffer, end, buffer, 0, expectedLength);
                                    offset = width;
                                    break;
                                }
                            }
                            width--;
                        }
                    }

                    // The frame is complete once as many bytes as its decoded length are held;
                    // only that many are copied into status.raw.
                    if (expectedLength != 0 && expectedLength <= offset) {
                        System.arraycopy(buffer, 0, status.raw, 0, expectedLength);
                        status.rawLength = expectedLength;
                        break;
                    }

                    if (System.currentTimeMillis() - startedAt > timeout) {
                        throw new StarIOPortException("There was no response of the device within the timeout period.");
                    }

                    // The trailing-header search above runs only after one read that added bytes
                    // is followed by one that added none.
                    progressedBefore = progressed;
                } while (true);

                // Frames of 7 or more bytes also get extended parsing.
                if (expectedLength >= 7) {
                    StarPrinterParser.parseExtendedStatus(status);
                }
            } else if ("ESCPOS".equals(this.protocol)) {
                byte[] poll = new byte[]{};
                boolean coverOpen = false;
                boolean paperEmpty = false;

                writePort(poll, 0, 9);
                StarPrinterStatus rawStatus = readStatusBytes();
                if (rawStatus.rawLength >= 1) {
                    StarPrinterParser.parseStatusByType(rawStatus, "CoverOpen");
                    coverOpen = rawStatus.coverOpen;
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }

                writePort(poll, 0, 9);
                rawStatus = readStatusBytes();
                if (rawStatus.rawLength >= 1) {
                    StarPrinterParser.parseStatusByType(rawStatus, "PaperEmpty");
                    paperEmpty = rawStatus.receiptPaperEmpty;
                    if (coverOpen) {
                        rawStatus.coverOpen = true;
                    }
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }

                writePort(poll, 0, 9);
                status = readStatusBytes();
                if (status.rawLength >= 1) {
                    StarPrinterParser.parseStatusByType(status, "Online/CashDrawer");

                    // The first two branches cover every case where paper is empty. The third is
                    // therefore reached only when neither flag is set, and the last only when the
                    // cover is open and paper is present.
                    if (coverOpen && paperEmpty) {
                        status.coverOpen = true;
                        status.receiptPaperEmpty = true;
                    } else if (!coverOpen && paperEmpty) {
                        status.coverOpen = false;
                        status.receiptPaperEmpty = true;
                    } else if (!coverOpen || paperEmpty) {
                        status.coverOpen = false;
                        status.receiptPaperEmpty = false;
                    } else {
                        status.coverOpen = true;
                        status.receiptPaperEmpty = false;
                    }
                }
            }

            return status;
        } catch (InterruptedException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Returns at once while a socket exists, which keeps the calls from readPort and writePort
     * cheap. Without a connect timeout it makes a single attempt. With one, it retries every 500
     * ms until that time has passed.
     */
    private void connect() throws StarIOPortException {
        if (this.socket != null) {
            return;
        }

        try {
            // The settings are parsed again each time a socket is about to be created.
            parseSettings();

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                throw new StarIOPortException("No bluetooth adapter found");
            }

            if (!this.directConnect) {
                if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                    throw new StarIOPortException("bluetooth adapter is off");
                }

                // A port name of exactly three characters means using the first bonded printer,
                // found by findPairedPrinter.
                if (this.portName.length() == 3) {
                    findPairedPrinter();
                }

                Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
                BluetoothDevice[] devices = (BluetoothDevice[])deviceSet.toArray(new BluetoothDevice[deviceSet.toArray().length]);
                BluetoothDevice chosen = null;

                // The device is found first by name and, failing that, by address, in both cases
                // comparing the text after the first three characters of portName.
                for (int i = 0; i < devices.length; ++i) {
                    if (devices[i].getName().equals(this.portName.substring(3)) && isPrinterAddress(devices[i].getAddress())) {
                        chosen = devices[i];
                        break;
                    }
                }

                if (null == chosen && BluetoothAdapter.checkBluetoothAddress(this.portName.substring(3))) {
                    for (int i = 0; i < devices.length; ++i) {
                        if (devices[i].getAddress().equals(this.portName.substring(3)) && isPrinterAddress(devices[i].getAddress())) {
                            chosen = devices[i];
                            break;
                        }
                    }
                }

                if (chosen == null) {
                    throw new StarIOPortException("Cannot find printer");
                }

                // Portable printers get the secure socket call. The others get the insecure one
                // through reflection, which is why NoSuchMethodException is reported as needing a
                // newer Android version.
                if (this.portable) {
                    this.socket = chosen.createRfcommSocketToServiceRecord(UUID.fromString(""));
                } else {
                    Method method = chosen.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
                    this.socket = (BluetoothSocket)method.invoke(chosen, new Object[]{UUID.fromString("")});
                }

                // Discovery is cancelled before connecting because a running discovery slows down
                // RFCOMM connections.
                if (adapter.isDiscovering()) {
                    adapter.cancelDiscovery();
                }

                this.socket.connect();
                Thread.sleep(100L);
                this.outputStream = this.socket.getOutputStream();
                this.inputStream = this.socket.getInputStream();
                return;
            }

            // The retry path: each pass repeats the lookup and connect, and only the exceptions
            // caught inside the loop lead to another try.
            long startedAt = System.currentTimeMillis();
            do {
                String errorType = "";
                String errorMessage = "";

                try {
                    if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                        // Adapter problems are thrown as AdapterException so the catch inside the
                        // loop handles them and the attempt is retried instead of failing.
                        AdapterException ex = new AdapterException(this, "Adapter failed: code 001");
                        throw ex;
                    }

                    if (!adapter.isEnabled()) {
                        AdapterException ex = new AdapterException(this, "Adapter failed: code 002");
                        throw ex;
                    }

                    if (this.portName.length() == 3) {
                        findPairedPrinter();
                    }

                    Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
                    BluetoothDevice[] devices = (BluetoothDevice[])deviceSet.toArray(new BluetoothDevice[deviceSet.toArray().length]);
                    BluetoothDevice chosen = null;

                    for (int i = 0; i < devices.length; ++i) {
                        if (devices[i].getName().equals(this.portName.substring(3)) && isPrinterAddress(devices[i].getAddress())) {
                            chosen = devices[i];
                            break;
                        }
                    }

                    if (null == chosen && BluetoothAdapter.checkBluetoothAddress(this.portName.substring(3))) {
                        for (int i = 0; i < devices.length; ++i) {
                            if (devices[i].getAddress().equals(this.portName.substring(3)) && isPrinterAddress(devices[i].getAddress())) {
                                chosen = devices[i];
                                break;
                            }
                        }
                    }

                    if (chosen == null) {
                        throw new StarIOPortException("Cannot find printer");
                    }

                    if (this.portable) {
                        this.socket = chosen.createRfcommSocketToServiceRecord(UUID.fromString(""));
                    } else {
                        Method method = chosen.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
                        this.socket = (BluetoothSocket)method.invoke(chosen, new Object[]{UUID.fromString("")});
                    }

                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }

                    this.socket.connect();
                    Thread.sleep(100L);
                    this.outputStream = this.socket.getOutputStream();
                    this.inputStream = this.socket.getInputStream();
                    return;
                } catch (AdapterException e) {
                    errorType = e.getClass().toString();
                    errorMessage = e.getMessage();
                } catch (IOException e) {
                    // After an I/O failure the socket and streams are cleared so the next pass
                    // builds a fresh socket.
                    errorType = e.getClass().toString();
                    errorMessage = e.getMessage();

                    this.socket.close();
                    this.socket = null;
                    this.outputStream = null;
                    this.inputStream = null;
                }

                // The deadline is checked after each failed attempt, and the message carries the
                // type and text of the last failure.
                if (System.currentTimeMillis() - startedAt > (long)this.connectTimeoutMillis) {
                    throw new StarIOPortException("Failed to connect port within the timeout period." + errorType + " : " + errorMessage);
                }

                Thread.sleep(500L);
            } while (true);
        } catch (SecurityException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        } catch (NoSuchMethodException e) {
            this.socket = null;
            throw new StarIOPortException("Need android version 3.1 to use unsecure method");
        } catch (IllegalArgumentException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        } catch (IllegalAccessException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        } catch (InvocationTargetException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        } catch (InterruptedException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        } catch (IOException e) {
            this.socket = null;
            e.printStackTrace();
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Uppercases with Locale.US so the keyword test does not depend on the device locale. With the
     * keyword, single-character fields separated by ';' switch flags. Without it, options are
     * searched in the text after the first ';'. Both forms then compute the connect time limit.
     */
    private void parseSettings() {
        String settings = this.portSettings.toUpperCase(Locale.US);
        if (settings.contains("PORTABLE")) {
            this.portable = true;
            String[] flags = this.portSettings.split(";");

            for (int i = 0; i < flags.length; ++i) {
                if (flags[i].length() == 1) {
                    if (flags[i].equals(""))
                        this.autoFlush = true;
                    else if (flags[i].equals(""))
                        this.portable = false;
                }
            }
        } else if (this.portSettings.contains(";")) {
            // For example, settings abc;xyz give options xyz.
            int optionStart = this.portSettings.indexOf(';') + 1;
            String options = this.portSettings.substring(optionStart);

            if (options.contains(""))
                this.autoFlush = true;
            if (options.contains(""))
                this.portable = true;
            if (options.contains(""))
                this.etbCount = parseId(options);
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        // The default given to parseLineLimit is the timeout raised to at least 10 seconds.
        this.connectTimeoutMillis = StarPrinterParser.parseLineLimit(this.portSettings, timeout);
        // Any value other than -1 turns on the retrying connect path.
        this.directConnect = -1 != this.connectTimeoutMillis;
    }

    /**
     * Waits 100 ms, then makes a single read that does not block. Replies shorter than 8 bytes are
     * returned as they are.
     */
    private StarPrinterStatus readStatusBytes() throws StarIOPortException {
        StarPrinterStatus status = new StarPrinterStatus();

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

        status.rawLength = readPort(status.raw, 0, status.raw.length);

        if (status.rawLength < 8) {
            return status;
        }

        for (int i = 0; i < status.rawLength; ++i) {
            if (27 == status.raw[i]) {
                // The cache keeps the whole original array; status.raw may be replaced below, but
                // the cached reply stays intact.
                cachedResponse = status.raw;
                break;
            }
        }

        if (status.rawLength > 8) {
            for (int i = 0; i < status.rawLength; ++i) {
                if (27 == status.raw[i]) {
                    // Together with the loop's ++i, this skips 8 bytes, stepping over a sequence
                    // that starts with byte 27.
                    i += 7;
                } else if (18 == (status.raw[i] & 18)) {
                    status.raw = new byte[]{status.raw[i]};
                    status.rawLength = status.raw.length;
                    break;
                }
            }
        }

        return status;
    }

    /**
     * Sends the request and then checks available() every 100 ms until at least 7 bytes are in a
     * 100-byte buffer or the deadline passes. It then searches for a 7-byte pattern and uses its
     * fifth byte to possibly set the end-of-block timeout.
     */
    private void readDipSwitch1() throws StarIOPortException {
        byte[] request = new byte[]{};

        try {
            writePort(request, 0, 6);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long startedAt = System.currentTimeMillis();
        byte[] response = new byte[100];
        int received = 0;
        int read;

        do {
            try {
                if (this.inputStream.available() > 0) {
                    read = this.inputStream.read(response, received, response.length - received);
                    received += read;

                    if (received >= 7) {
                        break;
                    }
                }
            } catch (IOException e) {
                throw new StarIOPortException(e.getMessage());
            }

            if (System.currentTimeMillis() - startedAt > timeout) {
                try {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                } catch (TimeoutException e) {
                    throw new StarIOPortException(e.getMessage());
                }
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        } while (true);

        boolean matched;
        int offset;

        // Each step lowers received so that at least 7 bytes remain from offset. For example, 10
        // bytes received lets offsets 0 to 3 be tested.
        for (matched = false, offset = 0; received >= 7; --received) {
            if (27 == response[offset] && 35 == response[offset + 1] && 44 == response[offset + 2] && 49 == response[offset + 3] && 10 == response[offset + 5] && 0 == response[offset + 6]) {
                matched = true;
                break;
            }

            ++offset;
        }

        if (matched != true) {
            throw new StarIOPortException("Failed to parse dip-switch1 condition.");
        }

        byte[] temp = new byte[1];
        // Moves to the fifth byte of the matched pattern, the one byte the match leaves free.
        offset += 4;
        temp[0] = response[offset];
        int endCheckDbl = StarPrinterParser.computeLengthOffset(temp, this.timeoutMillis);
        // A result of 0 keeps the end-of-block timeout as it was.
        if (endCheckDbl != 0) {
            endCheckedBlockTimeoutMillis = endCheckDbl;
        }
    }

    /**
     * Works like sendAndRead, except the request is sent apart from the framing markers. The reply
     * is searched once 6 bytes have arrived and must end with 10, 0. The parsed map then replaces
     * modelName and firmwareVersion.
     */
    private void readModelAndVersion() throws StarIOPortException {
        byte[] request = new byte[]{};

        try {
            writePort(request, 0, 5);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long startedAt = System.currentTimeMillis();
        byte[] response = new byte[128];
        byte[] preamble = new byte[]{};
        byte[] terminator = new byte[]{10, 0};
        byte[] parsed = null;
        int received = 0;

        while (received < 128) {
            try {
                received += readPort(response, received, response.length - received);

                if (6 <= received) {
                    byte[] trimmed = new byte[received];
                    System.arraycopy(response, 0, trimmed, 0, trimmed.length);
                    parsed = StarPrinterParser.extractBetween(trimmed, preamble, terminator);
                }

                if (parsed == null) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }

                if (System.currentTimeMillis() - startedAt > timeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }
            } catch (TimeoutException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (StarIOPortException e) {
                throw new StarIOPortException(e.getMessage());
            }
        }

        if (parsed == null) {
            throw new StarIOPortException("Failed to parse model and version");
        }

        Map<String, String> modelInfo = StarPrinterParser.parseModelInfoFromBytes(parsed);
        this.modelName = modelInfo.get(ModelInfoKey.MODEL_NAME.toString());
        this.firmwareVersion = modelInfo.get(ModelInfoKey.FW_VERSION.toString());
    }

    /**
     * Lists bonded devices whose addresses pass isPrinterAddress, but only when an adapter exists
     * and is enabled; otherwise the list is empty.
     */
    public static ArrayList searchPrinter(String portName) {
        ArrayList list = new ArrayList();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> boundDevices = adapter.getBondedDevices();
            if (boundDevices.size() > 0) {
                for (BluetoothDevice device : boundDevices) {
                    if (isPrinterAddress(device.getAddress())) {
                        list.add(new PortInfo("" + device.getName(), device.getAddress(), "", ""));
                    }
                }
            }
        }

        // Filtering compares the text after the first three characters of both names, uppercased,
        // as a prefix test.
        if (!portName.equals("")) {
            ArrayList filtered = new ArrayList();
            String filter = portName.substring(3).toUpperCase();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                PortInfo portInfo = (PortInfo)iterator.next();
                String candidate = portInfo.getPortName().substring(3).toUpperCase();
                if (candidate.startsWith(filter)) {
                    filtered.add(portInfo);
                }
            }

            return filtered;
        }

        return list;
    }

    @Override
    public void close() throws StarIOPortException {
        try {
            this.outputStream.close();
            this.inputStream.close();
            this.socket.close();
        } catch (IOException e) {
            this.socket = null;
            throw new StarIOPortException(e.getMessage());
        }

        try {
            // The socket is cleared only after a 500 ms pause.
            Thread.sleep(500L);
            this.socket = null;
        } catch (InterruptedException e) {
        }
    }

    @Override
    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        try {
            StarPrinterStatus status = retreiveStatus();
            ArrayList buffers;

            if (status.offline) {
                throw new StarIOPortException("Printer is offline");
            }

            if ("StarLine".equals(this.protocol) && !status.etbAvailable) {
                throw new StarIOPortException("Checked block is not available for this printer");
            }

            try {
                initDeviceInfo();
            } catch (StarIOPortException e) {
                throw new StarIOPortException(e.getMessage());
            }

            buffers = new ArrayList();
            // The ETB-count command is added only when the settings supplied a count.
            if (this.etbCount != -1) {
                buffers.add(new byte[]{});
            }

            byte[] command = "StarLine".equals(this.protocol) ? new byte[]{} : new byte[]{};
            buffers.add(command);

            byte[] reportCommand = "StarLine".equals(this.protocol) ? new byte[]{} : ("ESCPOS".equals(this.protocol) ? new byte[]{} : null);
            buffers.add(reportCommand);

            int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
            long startedAt = System.currentTimeMillis();

            if ("StarLine".equals(this.protocol)) {
                buffers.add(new byte[]{});
                // All command parts go out in a single write.
                byte[] payload = concat(buffers);
                writePort(payload, 0, payload.length);

                do {
                    status = retreiveStatus();

                    if (status.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }

                    // Done when the counter reads 1 and no paper is present.
                    if (status.etbCounter == 1 && !status.paperPresent) {
                        break;
                    }

                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long now = System.currentTimeMillis();
                    // While paper is still present the hold timeout applies instead of the general
                    // one. For example, with a 10 s timeout and a 30 s hold, paper still present
                    // at 12 s keeps the loop waiting until 30 s, then it fails with code -3.
                    if (status.paperPresent) {
                        long finalLimit = (long)this.holdPrintTimeoutMillis;
                        if (now - startedAt > finalLimit) {
                            throw new StarIOPortException("Paper was not removed.", -3);
                        }
                    } else if (now - startedAt > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                } while (true);
            } else {
                buffers.add(new byte[]{});
                byte[] payload = concat(buffers);
                byte[] buffer = new byte[10];
                writePort(payload, 0, payload.length);

                do {
                    status = retreiveStatus();

                    if (status.offline) {
                        throw new StarIOPortException("Printer is offline");
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A response captured while reading the status is used before reading the port again
                    byte[] candidate = cachedResponse;
                    int readLength;
                    if (candidate != null) {
                        readLength = candidate.length;
                    } else {
                        readLength = readPort(buffer, 0, buffer.length);
                        candidate = buffer;
                    }

                    // Only replies of 8 or more bytes are checked. The cache is cleared after use;
                    // state 0 ends the wait, and any other state sends a new request.
                    if (readLength >= 8) {
                        int state = StarPrinterParser.matchesStatusHeader(candidate);
                        cachedResponse = null;
                        if (state == 0) {
                            break;
                        }

                        byte[] poll = new byte[]{};
                        writePort(poll, 0, 6);
                    }

                    if (System.currentTimeMillis() - startedAt > timeout) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }

                    // A cached reply array becomes the buffer that the next direct read fills.
                    buffer = candidate;
                } while (true);
            }

            byte[] poll = new byte[]{};
            // A final request is sent after the printer reports ready and before the status is
            // returned.
            writePort(poll, 0, 6);
            return status;
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    @Override
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        try {
            byte[] command = null;

            if ("StarLine".equals(this.protocol)) {
                command = new byte[]{23};
            } else if ("ESCPOS".equals(this.protocol)) {
                command = new byte[]{};
            }

            writePort(command, 0, command.length);

            byte[] reportCommand = new byte[]{};
            writePort(reportCommand, 0, 6);

            // The wait is the largest of 10 s, endCheckedBlockTimeoutMillis and 3000 + etbCount *
            // 1000. For example, etbCount -1 gives 2000, so 10 s applies, while etbCount 20 gives
            // 23 s.
            int timeout = this.endCheckedBlockTimeoutMillis > 10000 ? this.endCheckedBlockTimeoutMillis : 10000;
            int endCheckTimeout = 3000 + this.etbCount * 1000;
            if (endCheckTimeout > timeout) {
                timeout = endCheckTimeout;
            }

            long startedAt = System.currentTimeMillis();
            // One status reply is read and discarded before polling starts.
            retreiveStatus();

            if ("StarLine".equals(this.protocol)) {
                do {
                    StarPrinterStatus status = retreiveStatus();
                    if (status.offline) {
                        return status;
                    } else if (status.etbCounter == 2) {
                        return status;
                    }

                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (System.currentTimeMillis() - startedAt <= (long)timeout);
                throw new TimeoutException("There was no response of the printer within the timeout period.");
            }

            byte[] poll = new byte[]{};
            byte[] buffer = new byte[10];
            writePort(poll, 0, 6);

            do {
                // readBuffer keeps the array used in the previous pass, which may be a cached
                // reply.
                byte[] readBuffer = buffer;
                StarPrinterStatus status = retreiveStatus();

                if (status.offline) {
                    throw new StarIOPortException("Printer is offline");
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                buffer = cachedResponse;
                int readLength;
                if (buffer != null) {
                    readLength = buffer.length;
                } else {
                    readLength = readPort(readBuffer, 0, readBuffer.length);
                    buffer = readBuffer;
                }

                if (readLength >= 8) {
                    int state = StarPrinterParser.matchesStatusHeader(buffer);
                    cachedResponse = null;
                    // Here state 1 means the block is finished; beginCheckedBlock waits for state
                    // 0 instead.
                    if (state == 1) {
                        return status;
                    }

                    writePort(poll, 0, 6);
                }

                if (System.currentTimeMillis() - startedAt > (long)timeout) {
                    throw new TimeoutException("There was no response of the printer within the timeout period.");
                }
            } while (true);
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    @Override
    public Map getDipSwitchInformation() throws StarIOPortException {
        StarPrinterStatus status = this.fetchStatus();
        if (status.offline) {
            throw new StarIOPortException("printer is offline.");
        }

        readModelAndVersion();

        if (!this.modelName.equals("")) {
            throw new StarIOPortException("This model is not supported this method.");
        }

        byte[] dipSwitch1 = new byte[]{};
        byte[] dipSwitch2 = new byte[]{};
        byte[] suffix = new byte[]{10, 0};
        if (this.firmwareVersion.equals("1.0")) {
            dipSwitch1 = new byte[]{};
            dipSwitch2 = new byte[]{};
        }

        byte[] switch1Data = sendAndRead(dipSwitch1, suffix);
        byte[] switch2Data = sendAndRead(dipSwitch2, suffix);
        return StarPrinterParser.parseDipSwitches(switch1Data, switch2Data);
    }

    @Override
    public Map getFirmwareInformation() throws StarIOPortException {
        StarPrinterStatus status = this.fetchStatus();
        if (status.offline) {
            throw new StarIOPortException("printer is offline.");
        }

        HashMap info = new HashMap();
        readModelAndVersion();
        info.put("ModelName", this.modelName);
        info.put("FirmwareVersion", this.firmwareVersion);
        return info;
    }

    @Override
    public int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        try {
            connect();
            if (this.inputStream.available() == 0) {
                return 0;
            }

            int read = this.inputStream.read(buffer, offset, size);
            return read == -1 ? 0 : read;
        } catch (IOException e) {
            throw new StarIOPortException("Failed to read");
        }
    }

    @Override
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return this.fetchStatus();
    }

    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
        this.endCheckedBlockTimeoutMillis = timeoutMillis;
    }

    @Override
    public void setHoldPrintTimeoutMillis(int timeoutMillis) {
        this.holdPrintTimeoutMillis = timeoutMillis;
    }

    @Override
    public void writePort(byte[] buffer, int offset, int length) throws StarIOPortException {
        try {
            connect();

            if (1024 < length) {
                int chunkSize = 1024;
                int written = 0;

                while (written < length) {
                    this.outputStream.write(buffer, offset, chunkSize);
                    written += chunkSize;
                    offset += chunkSize;
                    int remaining = length - written;
                    // For example, with 2048 bytes the remainder after the first chunk is still
                    // 1024, so the second chunk stays full size.
                    if (remaining < 1024) {
                        chunkSize = remaining;
                    }

                    try {
                        Thread.sleep(0L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.outputStream.write(buffer, offset, length);
            }

            if (this.autoFlush) {
                this.outputStream.flush();
            }
        } catch (IOException e) {
            throw new StarIOPortException("failed to write");
        }
    }
}
