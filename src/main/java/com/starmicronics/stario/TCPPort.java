/*
 * Drives a networked printer over one TCP socket whose data streams carry print data and replies,
 * and opens short-lived extra sockets to port 9101 for status requests. The constructor turns the
 * settings string into socket options, a protocol and possibly a port number, then calls connect,
 * which may first probe the host over UDP to choose the port. readPort rebuilds status-wrapped
 * frames into responseBuffer, sharing its cursor fields with readResponse, readPartialFrame and
 * resetReadBuffer. The checked-block methods poll queryStatus until the printer confirms each
 * step, and internalWritePort pairs its writes with an IdleCloseThread through writeLock and
 * lastWriteTime.
 */
package com.starmicronics.stario;

import com.starmicronics.stario.StarPrinterParser.ModelInfoKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class TCPPort extends StarIOPort {
    private static final int BUFFER_SIZE = 200;
    private static final String PROTOCOL_STAR_LINE = "StarLine";
    private static final String PROTOCOL_ESCPOS = "ESCPOS";
    private static final int LENGTH_PREFIX_SIZE = 2;
    private static final int MAX_NAME_LENGTH = 64;
    private static final int MODEL_NAME_OFFSET = 204;
    private static final int RETRY_WAIT_MILLIS = 1000;
    private static final int DISCOVERY_TIMEOUT_MILLIS = 2000;
    /**
     * Main connection created by connect; IdleCloseThread closes output directly when writes
     * stall, so these can be closed underneath an active call.
     */
    public Socket socket;
    public DataInputStream input;
    public DataOutputStream output;
    /**
     * Size of a status header; readPort reads this many bytes first and isStatusFrame accepts a
     * frame only when exactly this many arrived.
     */
    private static final int HEADER_SIZE = 7;
    /**
     * Data readPort hands out: readOffset is the next unread index and bufferedLength the number
     * of bytes left from it.
     */
    private byte[] responseBuffer;
    /**
     * Status connection to port 9101 opened inside queryStatus for one request and closed in its
     * finally blocks; the fields keep the closed objects until the next request replaces them.
     */
    private Socket checkSocket;
    private DataOutputStream checkOutput;
    private DataInputStream checkInput;
    /**
     * Holds PROTOCOL_STAR_LINE or PROTOCOL_ESCPOS and selects the status path in queryStatus and
     * the commands used by the checked-block methods.
     */
    private String protocol;
    private String modelName;
    private String firmwareVersion;
    /**
     * Set by discoverPrinter from the zero-terminated text at offset 36 of the UDP reply, then
     * compared by checkFirmwareVersion, getDipSwitchInformation and getFirmwareInformation to
     * choose model-specific behaviour.
     */
    public String macAddress;
    /**
     * Text copied from offset 53 of the UDP reply; checkFirmwareVersion parses its first three
     * characters as a number and getDipSwitchInformation compares it with "1.0".
     */
    private String discoveryFirmware;
    private boolean isEscposModel;
    /**
     * Counts reads made by the current queryStatus drain when an explicit port is in use, capping
     * that drain at two reads.
     */
    private int idleReadCount;
    /**
     * Zero means unknown and makes connect run UDP discovery; parsePortNumber or discoverPrinter
     * fill it in otherwise.
     */
    private int portNumber;
    public boolean keepAlive;
    public boolean tcpNoDelay;
    private boolean reuseAddress;
    /**
     * True once parsePortNumber read a number from the settings; it fixes the connect port,
     * disables the custom connect limit and changes several model checks.
     */
    private boolean explicitPort;
    /**
     * Set by connect when the settings carry a connect time limit; it switches connect to retrying
     * until that limit runs out.
     */
    private boolean hasCustomTimeout;
    private int readOffset;
    private int bufferedLength;
    /**
     * While partialFrame is true, readResponse is collecting one frame across several
     * status-wrapped packets and remainingFrameBytes counts the bytes still expected.
     */
    private boolean partialFrame;
    private int remainingFrameBytes;
    /**
     * lastWriteTime is stamped under writeLock before each chunk written by internalWritePort and
     * read by IdleCloseThread under the same lock; writing tells that thread whether to keep
     * watching.
     */
    private long lastWriteTime;
    private final Object writeLock;
    private boolean writing;
    /**
     * Port name as given; the code drops its first four characters, the TCP: prefix isTcpPort
     * checks for, to get the host.
     */
    public String portName2;
    public String portSettings2;
    public int timeoutMillis;
    /**
     * Time allowed for endCheckedBlock to see completion, with a 10 s floor there; readDeviceInfo
     * may replace it with a value derived from the printer's reply.
     */
    public int endCheckedBlockTimeoutMillis;

    /**
     * Longest time beginCheckedBlock waits for paper to be removed before failing with error code
     * -3.
     */
    private int holdPrintTimeoutMillis;
    /**
     * Returned by queryStatus and replaced with a clone of each status it parses, so it can
     * reflect an earlier call when nothing new arrived.
     */
    public StarPrinterStatus lastStatus;

    /**
     * Parses portSettings and then connects, so a constructed port has an open socket or the
     * constructor has thrown.
     */
    public TCPPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        protocol = PROTOCOL_STAR_LINE;
        modelName = "";
        firmwareVersion = "";
        macAddress = "";
        discoveryFirmware = "";
        isEscposModel = false;
        idleReadCount = 0;
        portNumber = 0;
        keepAlive = false;
        tcpNoDelay = true;
        reuseAddress = false;
        explicitPort = false;
        hasCustomTimeout = false;
        readOffset = 0;
        bufferedLength = 0;
        partialFrame = false;
        remainingFrameBytes = 0;
        writeLock = new Object();
        writing = false;

        portName2 = portName;
        portSettings2 = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.endCheckedBlockTimeoutMillis = timeoutMillis;
        holdPrintTimeoutMillis = timeoutMillis;
        // Upper-casing with a fixed locale keeps the PORTABLE and ESCPOS tests independent of the
        // device's default locale.
        Locale locale = Locale.US;
        // Settings containing PORTABLE in any case keep the StarLine protocol and set socket
        // options from single-character ;-separated items; other settings set the options by
        // substring tests and may switch to ESCPOS.
        if (portSettings.toUpperCase(locale).contains("PORTABLE")) {
            String[] settings = portSettings.split(";");
            for (String setting : settings) {
                if (setting.length() == 1) {
                    if (setting.equals("")) {
                        keepAlive = true;
                    } else if (setting.equals("")) {
                        tcpNoDelay = false;
                    } else if (setting.equals("")) {
                        reuseAddress = true;
                    }
                }
                // Every item is tried as a port number, so a later item that parses replaces an
                // earlier one.
                parsePortNumber(setting);
            }
        } else {
            keepAlive = portSettings.contains("");
            tcpNoDelay = !portSettings.contains("");
            reuseAddress = portSettings.contains("");
            if (portSettings.toUpperCase(locale).contains(
                    PROTOCOL_ESCPOS)) {
                protocol = PROTOCOL_ESCPOS;
            } else {
                protocol = PROTOCOL_STAR_LINE;
            }
            String[] settings = portSettings.split(";");
            for (String settings1 : settings) {
                parsePortNumber(settings1);
            }
        }

        // queryStatus returns lastStatus even when it reads nothing, so callers see this offline
        // status until a real one is parsed.
        this.lastStatus = new StarPrinterStatus();
        this.lastStatus.offline = true;
        connect();
    }

    /**
     * Drains pending status frames from the main stream and parses each into lastStatus, then, for
     * StarLine on port 9101 without an explicit port or for ESCPOS, requests status over a
     * separate connection to port 9101. The result is lastStatus, not the local status object.
     * setStatusFlg only matters for a 4-byte reply on the StarLine path, and every caller in this
     * class passes false.
     */
    private synchronized StarPrinterStatus queryStatus(boolean setStatusFlg) throws StarIOPortException {
        StarPrinterStatus status = new StarPrinterStatus();
        if (!socket.isConnected()) {
            connect();
        }
        writePort(new byte[]{}, 0, 1);
        try {
            if (PROTOCOL_STAR_LINE.equals(protocol)) {
                while (true) {
                    boolean pollInput = false;
                    if (explicitPort) {
                        // With an explicit port the first pass reads even when nothing is
                        // available, blocking up to the socket timeout, and at most two passes run
                        // before the counter resets; a pass that finds no data also resets it and
                        // ends the drain.
                        if (idleReadCount < 2 && (input.available() != 0 || idleReadCount == 0)) {
                            idleReadCount++;
                            pollInput = true;
                        } else {
                            idleReadCount = 0;
                            pollInput = false;
                        }
                    } else if (input.available() != 0) {
                        pollInput = true;
                    }
                    if (!pollInput) {
                        break;
                    }
                    if (portNumber == 9101 && !explicitPort) {
                        // Discard pending data; the status is queried on port 9101 below
                        input.read(status.raw, 0, status.raw.length);
                        continue;
                    }
                    // The fixed 7-byte part comes first; decodeModeCode on its first byte gives
                    // the full length, for example 9 means two more bytes follow.
                    if (input.read(status.raw, 0, 7) != 7) {
                        throw new StarIOPortException("Failed to get status");
                    }
                    status.rawLength = 7;
                    int statusLength = StarPrinterParser.decodeModeCode(status.raw[0]);
                    // The length must lie between 7 and raw.length so the second read stays inside
                    // status.raw.
                    if (statusLength != 0 && (statusLength < 7 || statusLength > status.raw.length)) {
                        throw new StarIOPortException("Failed to get status");
                    }
                    if (statusLength == 0) {
                        throw new StarIOPortException(String.format(
                                "Failed to get status. The first byte of the status(0x%02x) was an unexpected value.",
                                (Object) status.raw[0]));
                    }
                    int remaining = statusLength - 7;
                    int byteCount = this.input.read(status.raw, status.rawLength, remaining);
                    if (byteCount != remaining) {
                        throw new StarIOPortException("Failed to get status");
                    }
                    status.rawLength += byteCount;
                    // When the high bit of byte 1 is set, a 2-byte big-endian count follows and
                    // that many extra bytes are read and dropped; a count of 0x012C (300) exceeds
                    // 200 and gets a larger buffer.
                    if ((status.raw[1] & 0x80) == 128) {
                        byte[] buffer = new byte[200];
                        if (this.input.read(buffer, 0, 2) != 2) {
                            throw new StarIOPortException("Failed to get status");
                        }
                        int extraLength = (buffer[1] & 255) + ((buffer[0] & 255) << 8);
                        if (extraLength > buffer.length) {
                            buffer = new byte[extraLength];
                        }
                        if (extraLength > 0 && this.input.read(buffer, 0, extraLength) != extraLength) {
                            throw new StarIOPortException("Failed to get status");
                        }
                    }
                    // Each frame read in the drain overwrites lastStatus, so the newest frame
                    // wins.
                    StarPrinterParser.parseExtendedStatus(status);
                    lastStatus = (StarPrinterStatus) status.clone();
                }

                if (portNumber == 9101 && !explicitPort) {
                    String host = portName2.substring(4);

                    try {
                        InetSocketAddress endpoint = new InetSocketAddress(host,
                                9101);
                        checkSocket = new Socket();
                        checkSocket.setSoTimeout(timeoutMillis);
                        checkSocket.connect(endpoint, timeoutMillis);
                        checkOutput = new DataOutputStream(checkSocket.getOutputStream());
                        checkInput = new DataInputStream(checkSocket.getInputStream());

                        // The request is 51 bytes whose first byte is 50 and the rest zero.
                        byte[] cmd = new byte[51];
                        cmd[0] = 50;

                        checkOutput.write(cmd, 0, cmd.length);

                        byte[] result = new byte[264];
                        int resultSize = checkInput.read(result, 0, result.length);

                        // A reply of 7 or more bytes counts only when its masked bits match the
                        // expected pattern; it is copied into status.raw capped at raw.length and
                        // then parsed.
                        if (resultSize >= 7) {
                            if ((result[0] & 0x11) == 1 &&
                                    (result[1] & 0x91) == 0x80 &&
                                    (result[2] & 0x91) == 0 &&
                                    (result[3] & 0x91) == 0 &&
                                    (result[4] & 0x91) == 0 &&
                                    (result[5] & 0x91) == 0 &&
                                    (result[6] & 0x91) == 0) {
                                status.rawLength = resultSize > status.raw.length ? status.raw.length : resultSize;
                                System.arraycopy(result, 0, status.raw, 0, status.rawLength);
                                StarPrinterParser.parseExtendedStatus(status);
                                lastStatus = (StarPrinterStatus) status.clone();
                            }
                        } else if (resultSize == 4) {
                            if (((result[0] & 0x90) == 0x10) &&
                                    ((result[1] & 0x90) == 0x00) &&
                                    ((result[2] & 0x90) == 0x00) &&
                                    ((result[3] & 0x90) == 0x00)) {
                                lastStatus.offline = false;
                            }
                            if (!setStatusFlg) {
                                throw new StarIOPortException("Failed to read status");
                            }
                        } else {
                            throw new StarIOPortException("Failed to read status");
                        }

                    } catch (UnknownHostException e) {
                        throw new StarIOPortException("Cannot connect to printer");

                    } catch (IOException e) {
                        throw new StarIOPortException(e.getMessage());

                    } finally {
                        // Each stream and the socket are closed separately so a failure closing
                        // one does not stop the others from closing.
                        if (checkOutput != null) {
                            try {
                                checkOutput.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (checkInput != null) {
                            try {
                                checkInput.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (checkSocket != null) {
                            try {
                                checkSocket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            } else if (PROTOCOL_ESCPOS.equals(protocol)) {
                // ESCPOS status is read only from port 9101, using a one-byte request with value
                // 51 and expecting a 4-byte reply.
                String host = portName2.substring(4);

                try {
                    InetSocketAddress endpoint = new InetSocketAddress(host,
                            9101);
                    checkSocket = new Socket();
                    checkSocket.setSoTimeout(timeoutMillis);
                    checkSocket.connect(endpoint, timeoutMillis);
                    checkOutput = new DataOutputStream(checkSocket.getOutputStream());
                    checkInput = new DataInputStream(checkSocket.getInputStream());

                    byte[] cmd = new byte[1];
                    cmd[0] = 51;

                    checkOutput.write(cmd, 0, cmd.length);

                    byte[] result = new byte[4];
                    int resultSize = checkInput.read(result, 0, result.length);

                    // Replies of any other size leave lastStatus unchanged and raise no error.
                    if (resultSize == 4) {

                        if (    ((result[0] & 0x90) == 0x10) &&
                                ((result[1] & 0x90) == 0x00) &&
                                ((result[2] & 0x90) == 0x00) &&
                                ((result[3] & 0x90) == 0x00)) {
                            if (resultSize > status.raw.length) {
                                status.rawLength = status.raw.length;
                            } else {
                                status.rawLength = resultSize;
                            }
                        }

                        System.arraycopy(result, 0, status.raw, 0, status.rawLength);
                        StarPrinterParser.parseStatus(status);
                        lastStatus = (StarPrinterStatus) status.clone();
                    }

                } catch (UnknownHostException e) {
                    throw new StarIOPortException("Cannot connect to printer");

                } catch (IOException e) {
                    throw new StarIOPortException(e.getMessage());

                } finally {
                    if (checkOutput != null) {
                        try {
                            checkOutput.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (checkInput != null) {
                        try {
                            checkInput.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (checkSocket != null) {
                        try {
                            checkSocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new StarIOPortException("Failed to get status");
        }
        return lastStatus;
    }


    /**
     * Interruption is swallowed, so the wait may end early and the caller simply carries on.
     */
    private void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Never returns normally: a refused connection yields error code -100, any other failure -1.
     */
    private void throwBusy(boolean connectionRefused, int port) throws StarIOPortException {
        int errorCode = connectionRefused ? -100 : -1;
        throw new StarIOPortException("TCP Port " + port + " is busy.", errorCode);
    }

    /**
     * Strings shorter than four characters are rejected; longer ones must start with TCP: in any
     * case.
     */
    public static boolean isTcpPort(String port) {
        if (port.length() < 4) {
            return false;
        } else {
            String header = port.substring(0, 4);
            return header.equalsIgnoreCase("TCP:") != false;
        }
    }

    /**
     * Probes the host with datagrams to UDP port 22222 in rounds of up to 2000 ms until
     * timeoutMillis elapses, and reads the reply to choose portNumber and fill macAddress,
     * discoveryFirmware and isEscposModel. Any reply returns true; a send failure or a receive
     * error other than a timeout sets portNumber to 9100 and returns false. Running out of time
     * returns false and leaves portNumber unchanged.
     */
    private synchronized boolean discoverPrinter(String ipAddress, int timeoutMillis) throws StarIOPortException {
        long start = System.currentTimeMillis();
        long limit = System.currentTimeMillis() + (long) timeoutMillis;

        InetAddress udpAddress;
        try {
            // A host name that cannot be resolved aborts discovery with an exception instead of
            // returning false.
            udpAddress = InetAddress.getByName(ipAddress);
        } catch (Exception e) {
            throw new StarIOPortException("Failed to find printer");
        }

        byte[] cmd = new byte[512];
        byte[] Bufs1 = new byte[0];

        int timeoutUsed;
        do {
            // Each round waits no longer than the time left: with a 5000 ms limit and 4500 ms
            // used, the socket timeout becomes 500 ms; zero or less ends discovery.
            int i = remainingMillis(timeoutMillis, start);

            timeoutUsed = Math.min(2000, i);

            if (timeoutUsed <= 0) {
                return false;
            }

            DatagramPacket udpPacketA1 = new DatagramPacket(Bufs1, 28, udpAddress, 22222);
            DatagramSocket udpSocket = null;

            try {
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(timeoutUsed);
                udpSocket.send(udpPacketA1);

            } catch (SocketException e) {
                if (udpSocket != null) {
                    udpSocket.close();

                }
                portNumber = 9100;
                return false;

            } catch (IOException ex) {
                if (udpSocket != null) {
                    udpSocket.close();
                }
                portNumber = 9100;
                return false;
            }


            DatagramPacket udpPacketA2 = new DatagramPacket(cmd, cmd.length);
            try {
                udpSocket.receive(udpPacketA2);
                byte[] udpData = udpPacketA2.getData();

                int deviceNameLen;
                // The name is the zero-terminated text at offset 36, capped at 100 bytes.
                for (deviceNameLen = 0; deviceNameLen < 100 && udpData[deviceNameLen + 36] != 0; ++deviceNameLen) {
                }

                byte[] jwt = new byte[deviceNameLen];
                System.arraycopy(udpData, 36, jwt, 0, deviceNameLen);
                macAddress = new String(jwt);
                // The matching branch fixes the port: the first picks 9100 and the rest 9101, with
                // two of them also reading firmware text or the model check.
                if (macAddress.equals("")) {
                    portNumber = 9100;
                } else if (macAddress.equals("")) {
                    portNumber = 9101;

                    int econoSwitchesLen;
                    // The count starts at offset 52 but the copy starts at 53 and takes one byte
                    // fewer, so the byte at 52 is skipped: five non-zero bytes at 52 to 56 give
                    // four characters.
                    for (econoSwitchesLen = 0; econoSwitchesLen < 100 && udpData[econoSwitchesLen + 52] != 0; ++econoSwitchesLen) {
                    }

                    byte[] econoSwitches = new byte[Math.max(econoSwitchesLen - 1, 0)];
                    if (econoSwitchesLen > 0) {
                        System.arraycopy(udpData, 53, econoSwitches, 0, econoSwitchesLen - 1);
                    }
                    discoveryFirmware = new String(econoSwitches);
                } else if (macAddress.equals("")) {
                    portNumber = 9101;

                    isEscposModel = isEscposResponse(udpData);
                } else {
                    portNumber = 9101;
                }
                return true;

            } catch (SocketTimeoutException e) {
                // no reply yet; retry until the time limit
            } catch (IOException e) {
                portNumber = 9100;
                return false;

            } finally {
                // The socket is closed after every round, so each retry sends from a fresh socket.
                udpSocket.close();
            }
        } while (System.currentTimeMillis() < limit);

        return false;
    }

    /**
     * Requires exactly HEADER_SIZE bytes whose bits under the masks 0x11 and 0x91 match the
     * expected header pattern.
     */
    private boolean isStatusFrame(byte[] buffer, int bytesReadUdp) {
        if (bytesReadUdp != HEADER_SIZE) {
            return false;
        }
        return (buffer[0] & 0x11) == 1 &&
                (buffer[1] & 0x91) == 0x80 &&
                (buffer[2] & 0x91) == 0 &&
                (buffer[3] & 0x91) == 0 &&
                (buffer[4] & 0x91) == 0 &&
                (buffer[5] & 0x91) == 0 &&
                (buffer[6] & 0x91) == 0;
    }

    /**
     * Sends start followed by end, then waits for one read of at least 7 bytes and returns what
     * extractBetween finds between the start and end markers in it. The wait lasts timeoutMillis
     * with a 10 s floor, so 3000 becomes 10000 while 15000 stays. A missing match fails with a
     * parse error.
     */
    private byte[] sendAndReceive(byte[] start, byte[] end) throws StarIOPortException {
        byte[] cmd = new byte[start.length + end.length];
        System.arraycopy(start, 0, cmd, 0, start.length);
        System.arraycopy(end, 0, cmd, start.length, end.length);

        try {
            writePort(cmd, 0, cmd.length);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long started = System.currentTimeMillis();
        byte[] data = new byte[100];

        int size;
        try {
            int totalDataSize = 0;

            while (true) {
                if (input.available() > 0) {
                    size = input.read(data, totalDataSize, data.length - totalDataSize);
                    if (size >= 7) {
                        break;
                    }
                    totalDataSize += size;
                }

                if (System.currentTimeMillis() - started > (long) timeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }
            }
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }

        byte[] recData = new byte[size];
        System.arraycopy(data, 0, recData, 0, size);
        byte[] ret = StarPrinterParser.extractBetween(recData, start, end);
        if (ret == null) {
            throw new StarIOPortException("Failed to parse dip-switch condition.");
        } else {
            return ret;
        }
    }

    /**
     * Takes the four characters that begin at the first "910" as the port number; "abc9102" gives
     * 9102 and sets explicitPort. A tail too short, as in "x910", is skipped, and a non-digit such
     * as "910a" resets portNumber to 0 without touching explicitPort.
     */
    private void parsePortNumber(String item) {
        int index;
        int endIndex;
        if (!item.startsWith("")) {
            index = item.indexOf("910");
            if (index != -1) {
                endIndex = index + 4;
                if (item.length() >= endIndex) {
                    String portNumberString = item.substring(index, endIndex);

                    try {
                        portNumber = Integer.parseInt(portNumberString);
                        explicitPort = true;
                    } catch (NumberFormatException ignored) {
                        portNumber = 0;
                    }
                }
            }
        }
    }

    /**
     * Buffers a header that failed isStatusFrame: after a full 7-byte header it reads up to 193
     * more bytes and joins them, so 7 plus a 20-byte read gives a 27-byte responseBuffer; a
     * shorter header is buffered as it came.
     */
    private void readPartialFrame(byte[] cmd0, int readSize) throws IOException {
        byte[] result = new byte[200];
        byte[] cmd = result;
        int readSize2 = 0;

        if (readSize == HEADER_SIZE) {
            readSize2 = this.input.read(result, 0, result.length - readSize);
        }

        byte[] buffer = new byte[readSize + readSize2];
        int i;
        for (i = 0; i < readSize; ++i) {
            buffer[i] = cmd0[i];
        }

        for (i = 0; i < readSize2; ++i) {
            buffer[i + readSize] = cmd[i];
        }

        responseBuffer = buffer;
        bufferedLength = buffer.length;
        readOffset = 0;
    }

    /**
     * Static accessor used by IdleCloseThread to keep watching only while a write is running.
     */
    public static boolean isWriting(TCPPort obj) {
        return obj.writing;
    }

    /**
     * Reads the model name, up to 64 bytes at offset 204 of the UDP reply, and reports whether it
     * equals one of two fixed names.
     */
    private boolean isEscposResponse(byte[] data) {
        int modelNameLen;
        for (modelNameLen = 0; modelNameLen < 64 && data[modelNameLen + 204] != 0; ++modelNameLen) {
        }

        String position = new String(data, 204, modelNameLen);
        return position.equals("") || position.equals("");
    }

    /**
     * Tries the three header kinds in a fixed order and returns the first frame length found, or
     * -1 when the payload starts none of them.
     */
    private int findFrameLength(byte[] packet, int readSize) {
        if (StarPrinterParser.isHeaderCode50(packet, readSize))
            return StarPrinterParser.computeFrameLength(packet, readSize);

        if (StarPrinterParser.isHeaderCode51(packet, readSize))
            return StarPrinterParser.computeRecordLength(packet, readSize);

        if (StarPrinterParser.isHeaderB2(packet, readSize))
            return StarPrinterParser.computePacketLength(packet, readSize);

        return -1;
    }

    public static Object getWriteLock(TCPPort obj) {
        return obj.writeLock;
    }

    /**
     * Sends a discovery datagram to UDP port 22222 in two rounds and builds a PortInfo per reply
     * from the IPv4 address at bytes 88 to 91, six address bytes at 78 to 83 and the model name at
     * offset 204. Each receive waits up to 3000 ms and a timeout ends the round. The first round
     * adds every reply; the second adds only replies whose mac address is not listed yet.
     */
    public static ArrayList discoverPorts() throws StarIOPortException {
        ArrayList result = new ArrayList();
        byte[] sendData = new byte[0];
        DatagramPacket sendPacket = null;
        boolean isReceive = false;


        for (int i = 0; i < 2; ++i) {
            DatagramSocket udpSocket = null;
            boolean doReceive = true;

            try {
                udpSocket = new DatagramSocket();
                InetAddress udpAddress = InetAddress.getByName("");
                sendPacket = new DatagramPacket(sendData, 28, udpAddress, 22222);
                udpSocket.send(sendPacket);

                long start = System.currentTimeMillis();

                while (doReceive) {
                    byte[] cmd = new byte[1024];
                    DatagramPacket udpPacketA2 = new DatagramPacket(cmd, cmd.length);
                    udpSocket.setSoTimeout(3000);

                    try {
                        udpSocket.receive(udpPacketA2);
                        String ipAddress = "";
                        // Masking with 255 turns signed bytes into 0 to 255, so byte -64 prints as
                        // 192.
                        String first = Integer.toString(cmd[88] & 255) + ".";
                        first = first + Integer.toString(cmd[89] & 255) + ".";
                        first = first + Integer.toString(cmd[90] & 255) + ".";
                        first = first + Integer.toString(cmd[91] & 255);
                        ipAddress = "TCP:" + first;

                        // Replies without an address are skipped; after 3 seconds they end the round
                        if (first.equals("0.0.0.0")) {
                            if (System.currentTimeMillis() - start > 3000L) {
                                doReceive = false;
                            }
                            continue;
                        }

                        String macAddress = String.format("", cmd[78] & 255) + ":"
                                + String.format("", cmd[79] & 255) + ":"
                                + String.format("", cmd[80] & 255) + ":"
                                + String.format("", cmd[81] & 255) + ":"
                                + String.format("", cmd[82] & 255) + ":"
                                + String.format("", cmd[83] & 255);

                        int readModelNameSize;
                        for (readModelNameSize = 0; readModelNameSize < 64 && cmd[readModelNameSize + 204] != 0; ++readModelNameSize) {
                        }

                        PortInfo portInfo;
                        if (isReceive) {
                            boolean sameFound = false;

                            // The scan keeps going after a match; it only needs to know whether
                            // any entry matched.
                            for (Iterator iterator = result.iterator(); iterator.hasNext(); ) {
                                PortInfo pi = (PortInfo) iterator.next();
                                if (pi.getMacAddress().equals(macAddress)) {
                                    sameFound = true;
                                }
                            }

                            if (!sameFound) {
                                portInfo = new PortInfo(ipAddress, macAddress, new String(cmd, 204, readModelNameSize), "");
                                result.add(portInfo);
                            }
                        } else {
                            portInfo = new PortInfo(ipAddress, macAddress, new String(cmd, 204, readModelNameSize), "");
                            result.add(portInfo);
                        }
                    } catch (SocketTimeoutException e) {
                        doReceive = false;
                    }
                }
            } catch (SocketException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (UnknownHostException e) {
                throw new StarIOPortException(e.getMessage());
            } catch (IOException e) {
                throw new StarIOPortException(e.getMessage());
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }

            }
            // Marks the first round done so the second round filters duplicates.
            isReceive = true;
        }

        return result;
    }

    /**
     * Clears all reassembly state; used when the buffer is drained, on read errors, on a
     * NoReturnException and on close.
     */
    private void resetReadBuffer() {
        responseBuffer = null;
        bufferedLength = 0;
        readOffset = 0;
        remainingFrameBytes = 0;
        partialFrame = false;
    }

    /**
     * For models matching the name test, parses the first three characters of discoveryFirmware as
     * a number and reads device info when it is 2.0 or higher, as with "2.1"; a non-numeric prefix
     * becomes a StarIOPortException.
     */
    private void checkFirmwareVersion() throws StarIOPortException {
        if (macAddress.equals("")) {
            try {
                String ver1 = discoveryFirmware.substring(0, 3);
                float verNo = Float.parseFloat(ver1);
                if (verNo >= 2.F) {
                    readDeviceInfo();
                }
            } catch (NumberFormatException e) {
                throw new StarIOPortException(e.getMessage());
            }
        }
    }

    /**
     * Sends a request, then polls readPort until one returned chunk holds data between the two
     * markers, and stores the parsed model name and firmware version. The wait lasts timeoutMillis
     * with a 10 s floor; readPort returning 0 just repeats the poll.
     */
    private void readModelInfo() throws StarIOPortException {
        byte[] reportSwitchesCmd = new byte[0];
        byte[] commandEnligh = new byte[2];
        commandEnligh[0] = 10;
        commandEnligh[1] = 0;
        byte[] cmd = new byte[0];
        try {
            writePort(cmd, 0, 5);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long started = System.currentTimeMillis();
        byte[] data = new byte[100];

        try {
            while (true) {
                int size = readPort(data, 0, data.length);
                if (size != 0) {
                    byte[] recData = new byte[size];
                    System.arraycopy(data, 0, recData, 0, size);
                    byte[] ret = StarPrinterParser.extractBetween(recData, reportSwitchesCmd, commandEnligh);
                    if (ret != null) {
                        Map parsed = StarPrinterParser.parseModelInfoFromBytes(ret);
                        this.modelName = (String) parsed.get(ModelInfoKey.MODEL_NAME.toString());
                        this.firmwareVersion = (String) parsed.get(ModelInfoKey.FW_VERSION.toString());
                        break;
                    }
                }

                if (System.currentTimeMillis() - started > (long) timeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }
            }
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Sends a request and collects up to 512 reply bytes, polling every 100 ms, until the 7-byte
     * response header appears. The byte at offset 4 of that header goes with timeoutMillis to
     * computeLengthOffset, and a non-zero result replaces endCheckedBlockTimeoutMillis. No header
     * within the timeout, with a 10 s floor, fails.
     */
    private void readDeviceInfo() throws StarIOPortException {
        byte[] cmd = new byte[0];
        try {
            writePort(cmd, 0, 6);
        } catch (StarIOPortException e) {
            throw new StarIOPortException(e.getMessage());
        }

        int timeout = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
        long started = System.currentTimeMillis();
        byte[] recData = new byte[512];
        int totalDataSize = 0;
        int pendingSize = 0;
        int searchIndex = 0;
        boolean isResponsed = false;

        try {
            while (true) {
                if (this.input.available() > 0) {
                    int size = this.input.read(recData, totalDataSize, recData.length - totalDataSize);
                    totalDataSize += size;
                    pendingSize += size;
                }

                // Look for the response header ESC # , 1 ? LF NUL
                for (; pendingSize >= 7; --pendingSize) {
                    if (recData[searchIndex] == 27 && recData[searchIndex + 1] == 35 && recData[searchIndex + 2] == 44 && recData[searchIndex + 3] == 49 && recData[searchIndex + 5] == 10 && recData[searchIndex + 6] == 0) {
                        isResponsed = true;
                        break;

                    }

                    ++searchIndex;
                }

                if (isResponsed) {
                    byte[] lengthBuffer = new byte[]{recData[searchIndex + 4]};
                    int blockTimeout = StarPrinterParser.computeLengthOffset(lengthBuffer, this.timeoutMillis);
                    if (blockTimeout != 0) {
                        this.endCheckedBlockTimeoutMillis = blockTimeout;
                    }

                    return;
                }

                if (System.currentTimeMillis() - started > (long) timeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Writes in 1024-byte chunks, stamping lastWriteTime before each one, while an IdleCloseThread
     * closes the output if a chunk stalls past timeoutMillis; 2500 bytes go out as 1024, 1024 and
     * 452.
     */
    private synchronized void internalWritePort(byte[] commandsToPrint, int beginIndex, int commandSize, int timeoutMillis) throws StarIOPortException {
        try {
            if (!this.socket.isConnected()) {
                this.connect();
            }
            Thread idleCloseThread = new IdleCloseThread(this, timeoutMillis);
            // writing must be true before the thread starts, otherwise its first isWriting check
            // could see false and it would exit without watching.
            this.writing = true;
            idleCloseThread.start();
            int len = 1024;
            int offset = 0;

            while (offset < commandSize) {
                int available = commandSize - offset;
                int request = len < available ? len : available;
                synchronized (this.writeLock) {
                    this.lastWriteTime = System.currentTimeMillis();
                }

                this.output.write(commandsToPrint, beginIndex + offset, request);
                offset += request;
            }
        } catch (IOException e) {
            throw new StarIOPortException("Failed to write");
        } finally {
            // Clearing writing in finally lets the watcher leave its loop on its next wake, even
            // when the write failed.
            this.writing = false;
        }
    }

    /**
     * Shuts down gracefully before closing: sets a 2 s read timeout, flushes, half-closes output
     * and drains input until end of stream so pending replies are consumed. A timeout or any I/O
     * error skips to the finally, which closes the streams and socket one by one, and read state
     * is cleared first.
     */
    @Override
    public synchronized void close() {
        this.resetReadBuffer();

        try {
            this.socket.setSoTimeout(2000);
            this.output.flush();

            try {
                this.socket.shutdownOutput();
            } catch (IOException ignored) {
            }

            byte[] recData = new byte[200];
            while (this.input.read(recData, 0, recData.length) >= 0) {
            }

            try {
                this.socket.shutdownInput();
            } catch (IOException ignored) {
            }

        } catch (IOException ignored) {
        } finally {
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (IOException ignored) {
                }
            }

            if (this.output != null) {
                try {
                    this.output.close();
                } catch (IOException ignored) {
                }
            }

            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens the main socket, running UDP discovery first when portNumber is still 0 and rejecting
     * explicit ports outside 9100 to 9109. It connects to 9100 unless explicitPort is set,
     * whatever port discovery chose. When parseLineLimit yields a limit and no explicit port was
     * given, that limit replaces timeoutMillis and retries continue until it runs out.
     */
    public synchronized void connect() throws StarIOPortException {
        long connectStart = System.currentTimeMillis();
        int connectTimeout = this.timeoutMillis;
        int limit = StarPrinterParser.parseLineLimit(this.portSettings2, this.timeoutMillis);
        if (limit != -1 && !this.explicitPort) {
            this.hasCustomTimeout = true;
            connectTimeout = limit;
        } else {
            this.hasCustomTimeout = false;
        }

        String ipAddress = this.portName2.substring(4);
        boolean available = true;
        if (this.portNumber == 0) {
            available = this.discoverPrinter(ipAddress, connectTimeout);
        } else if (this.portNumber < 9100 || this.portNumber > 9109) {
            throw new StarIOPortException("Not supported port number");
        }

        int connectPort = 9100;
        if (this.explicitPort) {
            connectPort = this.portNumber;
        }

        if (!available) {
            throw new StarIOPortException("Printer is power off.");
        } else {
            boolean connectionRefused = false;
            // Without a custom limit, failures retry at once until the sixth failed attempt
            // throws, the attempt counter going 5, 4, 3, 2, 1, 0. With a limit, the first five
            // retry at once and later ones wait up to 1000 ms each while time remains.
            int attempt = 5;

            int remaining;
            while (true) {
                // When the time budget is used up, the loop ends and throwBusy reports the last
                // failure.
                remaining = remainingMillis(connectTimeout, connectStart);
                if (remaining <= 0) {
                    break;
                }

                try {
                    InetSocketAddress endpoint = new InetSocketAddress(ipAddress, connectPort);
                    this.socket = new Socket();
                    this.socket.setSoTimeout(this.timeoutMillis);
                    this.socket.setKeepAlive(keepAlive);
                    this.socket.setTcpNoDelay(tcpNoDelay);
                    this.socket.setReuseAddress(true);
                    // Connecting with the remaining time keeps the whole call within its limit:
                    // with 5000 ms and 1200 ms already used, this attempt gets 3800 ms.
                    this.socket.connect(endpoint, remaining);
                    this.output = new DataOutputStream(this.socket.getOutputStream());
                    this.input = new DataInputStream(this.socket.getInputStream());
                    // ESCPOS connections send an initial command at once, and a failed write is
                    // reported as a busy port.
                    if (PROTOCOL_ESCPOS.equals(this.protocol)) {
                        byte[] cmd = new byte[0];

                        try {
                            this.output.write(cmd);
                        } catch (IOException e) {
                            throw new StarIOPortException("TCP Port " + Integer.toString(connectPort) + " is busy.");
                        }
                    }

                    return;
                } catch (UnknownHostException e) {
                    throw new StarIOPortException("Cannot connect to printer");
                } catch (IOException e) {
                    // The kind of the latest failure decides whether throwBusy reports -100 or -1.
                    connectionRefused = e instanceof ConnectException;
                    if (this.hasCustomTimeout || attempt != 0) {
                        if (this.hasCustomTimeout && attempt <= 0) {
                            int retryWait = Math.min(1000, remainingMillis(connectTimeout, connectStart));
                            if (retryWait <= 0) {
                                this.throwBusy(connectionRefused, connectPort);
                                return;
                            }

                            this.sleepMillis((long) retryWait);
                        }

                        --attempt;
                    } else {
                        if (this.explicitPort) {
                            throw new StarIOPortException(e.getMessage());
                        }

                        this.throwBusy(connectionRefused, connectPort);
                        return;
                    }
                }
            }

            this.throwBusy(connectionRefused, connectPort);
        }
    }

    /**
     * Starts a checked block: it refuses an offline printer or a StarLine printer without
     * etbAvailable, may refresh the end-block timeout through checkFirmwareVersion, sends setup
     * commands and waits for the printer to confirm. StarLine waits for etbCounter 1 with no paper
     * present; ESCPOS repeats a 6-byte request until matchesStatusHeader returns 0. The last
     * polled status is returned.
     */
    @Override
    public synchronized StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        try {
            StarPrinterStatus tempSc = this.retreiveStatus();
            if (tempSc.offline) {
                throw new StarIOPortException("Printer is offline");
            } else if (PROTOCOL_STAR_LINE.equals(this.protocol) && !tempSc.etbAvailable) {
                throw new StarIOPortException("Checked block is not available for this printer");
            } else {
                try {
                    this.checkFirmwareVersion();
                } catch (StarIOPortException e) {
                    throw new StarIOPortException(e.getMessage());
                }

                byte[] cmd;
                if (PROTOCOL_STAR_LINE.equals(this.protocol)) {
                    cmd = new byte[]{};
                } else {
                    cmd = new byte[]{};
                }

                this.writePort(cmd, 0, cmd.length);

                byte[] cmd5 = null;
                if (PROTOCOL_STAR_LINE.equals(this.protocol)) {
                    if (!tempSc.etbAvailable) {
                        throw new StarIOPortException("Checked block is not available for this printer");
                    }

                    cmd5 = new byte[]{};
                } else if (PROTOCOL_ESCPOS.equals(this.protocol)) {
                    cmd5 = new byte[]{};
                }

                this.writePort(cmd5, 0, cmd5.length);

                // The general wait uses timeoutMillis with a 10 s floor.
                int max = this.timeoutMillis > 10000 ? this.timeoutMillis : 10000;
                long start = System.currentTimeMillis();
                if (PROTOCOL_STAR_LINE.equals(this.protocol)) {
                    this.writePort(new byte[]{}, 0, 1);

                    while (true) {
                        tempSc = this.queryStatus(false);
                        if (tempSc.offline) {
                            throw new StarIOPortException("Printer is offline");
                        }

                        if (tempSc.etbCounter == 1 && !tempSc.paperPresent) {
                            break;
                        }

                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        long elapsed = System.currentTimeMillis() - start;
                        // While paper is present only holdPrintTimeoutMillis limits the wait: with
                        // a 30000 ms hold and a 10000 ms general limit, paper left for 20 s keeps
                        // waiting without a timeout.
                        if (tempSc.paperPresent) {
                            if (elapsed > (long) this.holdPrintTimeoutMillis) {
                                throw new StarIOPortException("Paper was not removed.", -3);
                            }
                            continue;
                        }

                        if (elapsed > (long) max) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }
                    }
                } else {
                    byte[] data = new byte[10];
                    byte[] cmd4 = new byte[]{};
                    writePort(cmd4, 0, 6);

                    while (true) {
                        // Replies of 8 or more bytes are checked; a non-matching reply triggers a
                        // resend, and each pass also polls status so an offline printer aborts the
                        // wait.
                        int size = readPort(data, 0, data.length);
                        if (size >= 8) {
                            int parseResult = StarPrinterParser.matchesStatusHeader(data);
                            if (parseResult == 0) {
                                break;
                            }

                            writePort(cmd4, 0, 6);
                        }

                        tempSc = this.queryStatus(false);
                        if (tempSc.offline) {
                            throw new StarIOPortException("Printer is offline");
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (System.currentTimeMillis() - start > (long) max) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }
                    }
                }

                this.writePort(new byte[]{}, 0, 6);
                return tempSc;
            }
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Ends the checked block and waits for completion: StarLine sends byte 23 and polls until
     * etbCounter reaches 2, ESCPOS polls replies until matchesStatusHeader returns 1. An offline
     * status is returned rather than thrown, so callers must check its offline flag. The wait uses
     * endCheckedBlockTimeoutMillis with a 10 s floor.
     */
    @Override
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        byte[] cmd;
        if (PROTOCOL_STAR_LINE.equals(this.protocol)) {
            cmd = new byte[]{23};
        } else if (PROTOCOL_ESCPOS.equals(this.protocol)) {
            cmd = new byte[]{};
        } else {
            cmd = null;
        }

        try {
            this.writePort(cmd, 0, cmd.length);
            this.writePort(new byte[]{}, 0, 6);
            int timeout = this.endCheckedBlockTimeoutMillis > 10000 ? this.endCheckedBlockTimeoutMillis : 10000;
            long start = System.currentTimeMillis();
            // This first query is what the ESCPOS branch returns if its first reply already
            // matches.
            StarPrinterStatus sc = this.queryStatus(false);
            byte[] data;
            if (PROTOCOL_STAR_LINE.equals(this.protocol)) {
                do {
                    sc = this.queryStatus(false);
                    if (sc.offline) {
                        return sc;
                    }

                    if (sc.etbCounter == 2) {
                        return sc;
                    }

                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (System.currentTimeMillis() - start <= (long) timeout);

                throw new TimeoutException("There was no response of the printer within the timeout period.");
            } else {
                data = new byte[10];
                byte[] cmd2 = new byte[]{};
                this.writePort(cmd2, 0, 6);

                do {
                    int size = this.readPort(data, 0, data.length);
                    if (size >= 8) {
                        int parseResult = StarPrinterParser.matchesStatusHeader(data);
                        if (parseResult == 1) {
                            return sc;
                        }

                        this.writePort(cmd2, 0, 6);
                    }

                    sc = this.queryStatus(false);
                    if (sc.offline) {
                        return sc;
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (System.currentTimeMillis() - start <= (long) timeout);

                throw new TimeoutException("There was no response of the printer within the timeout period.");
            }
        } catch (TimeoutException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /**
     * Refuses offline printers, explicit ports and models failing the name prefix test, then
     * chooses the command pair by discoveryFirmware. Two request and reply exchanges, each reply
     * ending at bytes 10 and 0, are parsed together into the result map.
     */
    @Override
    public Map getDipSwitchInformation() throws StarIOPortException {
        StarPrinterStatus sc = this.retreiveStatus();
        if (sc.offline) {
            throw new StarIOPortException("printer is offline.");
        } else if (this.explicitPort) {
            throw new StarIOPortException("This model is not supported this method.");
        } else if (!this.macAddress.startsWith("")) {
            throw new StarIOPortException("This model is not supported this method.");
        } else {
            byte[] command;
            byte[] command2;
            if (this.discoveryFirmware.equals("1.0")) {
                command = new byte[]{};
                command2 = new byte[]{};
            } else {
                command = new byte[]{};
                command2 = new byte[]{};
            }

            byte[] end = new byte[]{10, 0};
            return StarPrinterParser.parseDipSwitches(this.sendAndReceive(command, end), this.sendAndReceive(command2, end));
        }
    }

    /**
     * The source of the model name and firmware version depends on the model: fixed values for
     * ESCPOS models and explicit ports, discovery data when the name test matches, and otherwise a
     * query over the connection. The values are also kept in the fields and returned in a new map
     * under ModelName and FirmwareVersion.
     */
    @Override
    public Map getFirmwareInformation() throws StarIOPortException {
        StarPrinterStatus sc = this.retreiveStatus();
        if (sc.offline) {
            throw new StarIOPortException("printer is offline.");
        } else {
            Map result = new HashMap();
            if (this.isEscposModel) {
                this.modelName = "";
                this.firmwareVersion = "";
            } else if (this.macAddress.equals("")) {
                this.modelName = this.macAddress;
                this.firmwareVersion = this.discoveryFirmware;
            } else if (this.explicitPort) {
                this.modelName = "";
                this.firmwareVersion = "";
            } else {
                this.readModelInfo();
            }

            result.put("ModelName", this.modelName);
            result.put("FirmwareVersion", this.firmwareVersion);
            return result;
        }
    }

    @Override
    public synchronized String getPortName() {
        return this.portName2;
    }

    @Override
    public synchronized String getPortSettings() {
        return this.portSettings2;
    }

    /**
     * Serves bytes from responseBuffer first, at most size per call and never spanning a refill.
     * With an empty buffer it reads a 7-byte header and passes status frames to readResponse and
     * anything else to readPartialFrame, looping while remainingFrameBytes is positive so a
     * multi-packet frame is complete before any byte is returned. With no data pending and no
     * frame in progress it returns 0 at once.
     */
    @Override
    public synchronized int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        try {
            if (!this.socket.isConnected()) {
                this.connect();
            }

            int bytesCopied;
            int bi;
            // A non-positive size returns 0 without touching the buffer or the socket.
            if (size <= 0) {
                return 0;
            } else {
                do {
                    if (this.bufferedLength > 0) {
                        int bytesAvailable = this.bufferedLength;
                        int bytesToCopy = bytesAvailable < size ? bytesAvailable : size;

                        // Copies from readOffset: with 27 bytes buffered and size 10, it returns
                        // 10 and leaves 17 starting at offset 10.
                        for (bi = 0; bi < bytesToCopy; ++bi) {
                            buffer[bi + offset] = this.responseBuffer[this.readOffset + bi];
                        }

                        bytesCopied = 0 + bytesToCopy;
                        this.readOffset += bytesToCopy;
                        this.bufferedLength -= bytesToCopy;
                        if (this.bufferedLength == 0) {
                            this.resetReadBuffer();
                        }

                        return bytesCopied;
                    }

                    long start = System.currentTimeMillis();

                    do {
                        byte[] cmd = new byte[200];
                        // The timeout applies only while a frame is in progress, measured from
                        // when this wait began.
                        if (this.input.available() == 0) {
                            if (!this.partialFrame) {
                                return 0;
                            }

                            long now = System.currentTimeMillis();
                            if ((long) this.timeoutMillis < now - start) {
                                throw new IOException("There was no response of the device within the timeout period.");
                            }
                        } else {
                            int readBytes = this.input.read(cmd, 0, HEADER_SIZE);
                            if (isStatusFrame(cmd, readBytes)) {
                                try {
                                    this.readResponse(cmd);
                                } catch (NoReturnException ex) {
                                    this.resetReadBuffer();
                                    return 0;
                                }
                            } else {
                                this.readPartialFrame(cmd, readBytes);
                            }
                        }
                    } while (remainingFrameBytes > 0);
                } while (size > 0);

                return 0;
            }
        } catch (IOException e) {
            this.resetReadBuffer();
            throw new StarIOPortException("Failed to read");
        }
    }

    @Override
    public synchronized StarPrinterStatus retreiveStatus() throws StarIOPortException {
        return this.queryStatus(false);
    }

    /**
     * readDeviceInfo, run by beginCheckedBlock for some models, may overwrite a value set here.
     */
    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
        this.endCheckedBlockTimeoutMillis = timeoutMillis;
    }

    @Override
    public void setHoldPrintTimeoutMillis(int millis) {
        this.holdPrintTimeoutMillis = millis;
    }

    /**
     * Sends sizes above 1024 in 1024-byte chunks with a shorter last chunk, as 2500 gives 1024,
     * 1024 and 452, reconnecting first when the socket is not connected. Unlike internalWritePort,
     * no idle watcher runs here.
     */
    @Override
    public synchronized void writePort(byte[] buffer, int beginIndex, int size) throws StarIOPortException {
        try {
            if (!this.socket.isConnected()) {
                this.connect();
            }

            int maxSend = 1024;
            int sent = 0;
            int remaining;
            if (maxSend < size) {
                int chunkSize = maxSend;

                for (int i = beginIndex; sent < size; i = beginIndex + sent) {
                    this.output.write(buffer, i, chunkSize);
                    sent += chunkSize;
                    remaining = size - sent;
                    if (remaining < 1024) {
                        chunkSize = remaining;
                    }
                }
            } else {
                this.output.write(buffer, beginIndex, size);
            }

        } catch (IOException e) {
            throw new StarIOPortException("Failed to write");
        }
    }

    /**
     * The result goes negative once the time is spent, as 5000 ms with 5200 ms elapsed gives -200,
     * and callers treat zero or less as expired.
     */
    private int remainingMillis(int totalMillis, long startedAt) {
        return totalMillis - (int) (System.currentTimeMillis() - startedAt);
    }

    /**
     * Reads the rest of a status frame whose first 7 bytes are in head, then any wrapped payload
     * it announces, and either stores that payload in responseBuffer or appends it to a frame in
     * progress. Failures throw NoReturnException whose errorCode holds the short read count, or 0
     * for a bad first byte.
     */
    private int readResponse(byte[] head) throws IOException, NoReturnException {
        int decodeCode = StarPrinterParser.decodeModeCode(head[0]);
        if (decodeCode == 0) {
            NoReturnException ex = new NoReturnException(String.format("ABS not found. The first byte of the status(0x%02x) was an unexpected value.", head[0]));
            ex.errorCode = 0;
            throw ex;
        } else if (decodeCode < 7 || decodeCode > head.length) {
            NoReturnException ex = new NoReturnException("ABS not found");
            ex.errorCode = 0;
            throw ex;
        } else {
            int remain = this.input.read(head, 7, decodeCode - 7);
            if (remain != decodeCode - 7) {
                NoReturnException ex = new NoReturnException("ABS not found");
                ex.errorCode = remain;
                throw ex;
            } else if ((head[1] & 0x80) == 128) {
                int bytesRead = this.input.read(head, 0, 2);
                if (bytesRead != 2) {
                    NoReturnException ex = new NoReturnException("ABS not found");
                    ex.errorCode = bytesRead;
                    throw ex;
                } else {
                    int headerBytes = (head[0] & 255) << 8;
                    headerBytes += head[1] & 255;
                    if (headerBytes == 0) {
                        return bytesRead;
                    } else {
                        // Six more bytes follow; bytes 58 and 66 at positions 2 and 3 put the
                        // payload length in bytes 4 and 5, at positions 4 and 5 the length follows
                        // in the next two bytes, and with neither nothing is buffered.
                        bytesRead = this.input.read(head, 0, 6);
                        if (bytesRead != 6) {
                            NoReturnException ex = new NoReturnException("ABS not found");
                            ex.errorCode = bytesRead;
                            throw ex;
                        } else {
                            int payloadLength;
                            if (head[2] == 58 && head[3] == 66) {
                                payloadLength = (head[4] & 255) << 8;
                                payloadLength += head[5] & 255;
                            } else {
                                if (head[4] != 58 || head[5] != 66) {
                                    return bytesRead;
                                }

                                bytesRead = this.input.read(head, 0, 2);
                                if (bytesRead != 2) {
                                    NoReturnException ex = new NoReturnException("ABS not found");
                                    ex.errorCode = bytesRead;
                                    throw ex;
                                }

                                payloadLength = (head[0] & 255) << 8;
                                payloadLength += head[1] & 255;
                            }

                            // One byte beyond payloadLength is read; it stays in payload but is
                            // left out of bufferedLength, so a length of 20 reads 21 bytes and
                            // buffers 20.
                            byte[] payload = new byte[payloadLength + 1];
                            int payloadRead = this.input.read(payload, 0, payload.length);
                            if (payloadRead != payload.length) {
                                NoReturnException ex = new NoReturnException("ABS not found");
                                ex.errorCode = payloadRead;
                                throw ex;
                            } else {
                                // A new response may announce a longer frame that spans several packets
                                if (!this.partialFrame) {
                                    int frameLength = findFrameLength(payload, payloadLength);
                                    if (frameLength >= 0) {
                                        this.responseBuffer = new byte[frameLength + 1];
                                        this.remainingFrameBytes = frameLength;
                                        this.partialFrame = true;
                                    }
                                }

                                // Without a frame in progress the payload becomes the whole
                                // buffer; otherwise it is appended after the bytes already
                                // collected.
                                if (this.remainingFrameBytes <= 0) {
                                    this.responseBuffer = payload;
                                    this.bufferedLength = payloadLength;
                                    this.remainingFrameBytes = 0;
                                } else {
                                    // Rejecting a payload that would not fit keeps the copy inside
                                    // responseBuffer.
                                    if (this.responseBuffer == null || this.bufferedLength < 0
                                            || payloadLength > this.responseBuffer.length - this.bufferedLength) {
                                        NoReturnException ex = new NoReturnException("ABS not found");
                                        ex.errorCode = payloadRead;
                                        throw ex;
                                    }
                                    System.arraycopy(payload, 0, this.responseBuffer, this.bufferedLength, payloadLength);
                                    this.bufferedLength += payloadLength;
                                    // With a 50-byte frame arriving as payloads of 20, 20 and 10,
                                    // the remaining count goes 50, 30, 10, 0, and the frame is
                                    // complete after the third.
                                    if (this.remainingFrameBytes <= payloadLength) {
                                        this.remainingFrameBytes = 0;
                                        this.partialFrame = false;
                                    } else {
                                        this.remainingFrameBytes -= payloadLength;
                                    }
                                }

                                // Resetting readOffset makes readPort serve the buffer from its
                                // start.
                                this.readOffset = 0;
                                return payloadRead;
                            }
                        }
                    }
                }
            } else {
                // Without an extension flag the count of extra header bytes read is returned and
                // nothing is buffered.
                return remain;
            }
        }
    }

    public static long getLastWriteTime(TCPPort obj) {
        return obj.lastWriteTime;
    }

    /**
     * Static setter used by IdleCloseThread to seed the idle clock; it returns the value stored.
     */
    public static long setLastWriteTime(TCPPort obj, long value) {
        return obj.lastWriteTime = value;
    }
}
