/*
 * Drives a Bluetooth barcode scanner: it lists bonded devices whose name contains "PowaPOS", opens
 * an RFCOMM connection to the selected one and reports progress through PowaPOSCallbackIntMgr.
 * Once the socket is bound, it wakes the device and sends a fixed list of requests one at a time,
 * each reply filling a field of the shared PowaScannerInfo and triggering the next request. The
 * selected device's connection state decides where incoming bytes go: while CONNECTING they go to
 * the pending request, while CONNECTED they are parsed as scan frames. getAvailableScanners must
 * run before selectScanner.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums.ConnectionState;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaBluetoothSocketConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.InitializedResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaScannerBeep;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaScanner;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PowaS10Scanner implements PowaScanner, PowaDriver {
    //region Fields
    private Context context;

    /**
     * Result of the latest getAvailableScanners call; null until that runs, and selectScanner only
     * accepts entries of it.
     */
    private List devices;

    @SuppressWarnings("WeakerAccess")
    PowaBluetoothSocketConn connection;

    static String TAG = "PowaS10Scanner";

    public String MY_UUID = "";

    private BluetoothAdapter bluetoothAdapter;

    @SuppressWarnings("WeakerAccess")
    PowaScannerInfo information;

    private int loadingCurrentMessagePosition;

    /**
     * Request sent most recently during loading; while the device is CONNECTING, every received
     * chunk is handed to it.
     */
    @SuppressWarnings("WeakerAccess")
    PowaReqMsg loadingCurrentMessage;

    private List loadingMessages;

    @SuppressWarnings("WeakerAccess")
    PowaDeviceObject selectedDevice;

    /**
     * Last received frame, trimmed to its header length; emptied once the frame is rejected or
     * delivered as a read.
     */
    @SuppressWarnings("WeakerAccess")
    byte[] currentData = new byte[0];

    private S10ImageCaptured imageCaptured;

    private TimeoutThread timeoutThread;
    //endregion

    //region Public methods
    public PowaS10Scanner(Context context) {
        this.context = context;
        information = new PowaScannerInfo();
        imageCaptured = null;
    }

    /**
     * Resets per-connection state: it empties the receive buffer, reports DISCONNECTED, drops
     * loaded information and rewinds the loading index. It leaves the connection bound and
     * selectedDevice set, so callers that need those gone handle them.
     */
    @SuppressWarnings("WeakerAccess")
    final void clear() {
        currentData = new byte[0];
        setDeviceConnectionState(ConnectionState.DISCONNECTED);
        information = new PowaScannerInfo();
        loadingCurrentMessagePosition = 0;
    }

    /**
     * Marks the device CONNECTING, releases any previous connection and binds a new insecure
     * RFCOMM socket built from MY_UUID; the events callbacks take over from binding. Any
     * exception, such as UUID.fromString rejecting a malformed string, clears state, unbinds, logs
     * the message and reports ERROR.
     */
    private void createConnection(PowaDeviceObject device) {
        setDeviceConnectionState(ConnectionState.CONNECTING);

        BluetoothDevice bt = (BluetoothDevice) device.getDevice();

        try {
            if (connection != null) {
                connection.unbind();
            }

            // Fresh information, so fields from a previous device do not carry over; only the
            // Bluetooth name is known before loading.
            information = new PowaScannerInfo();
            information.bluetoothName = bt.getName();

            BluetoothSocket socket = bt.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));

            connection = new PowaBluetoothSocketConn(context, socket, events);
            connection.bind();
        }
        catch (Exception er) {
            clear();

            if (connection != null) {
                connection.unbind();
            }

            PowaLog.getInstance().log(TAG, er.getMessage());
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(InitializedResult.ERROR);
        }
    }

    /**
     * Steps the loading sequence. The previous timeout is stopped first, so it cannot fire after
     * its reply has arrived. Once the index passes the last message, auto-scan is switched off,
     * the device becomes CONNECTED and SUCCESSFUL is reported. Otherwise a timeout whose expiry
     * clears state and reports ERROR is started before sending. With eleven messages the index
     * runs from 0 to 10, and the call made at 11 completes the sequence.
     */
    @SuppressWarnings("WeakerAccess")
    final void sendNextLoadingMessage() {
        if (timeoutThread != null) {
            timeoutThread.stop();
        }

        if (loadingCurrentMessagePosition >= loadingMessages.size()) {
            setScannerAutoScan(false);

            setDeviceConnectionState(ConnectionState.CONNECTED);
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(InitializedResult.SUCCESSFUL);
        }
        else {
            timeoutThread = new TimeoutThread(1000, "sendNextLoadingMessage", new TimeoutThread.Action() {
                @Override
                public void onKilled() {}

                @Override
                public void onTimeout() {
                    clear();
                    PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(InitializedResult.ERROR);
                }
            });

            timeoutThread.start();

            PowaReqMsg msg = (PowaReqMsg) loadingMessages.get(loadingCurrentMessagePosition);
            loadingCurrentMessage = msg;

            // Advanced before sending, so that if the reply re-enters this method through
            // receiver, the index already points at the following message.
            loadingCurrentMessagePosition++;

            msg.send();
        }
    }

    /**
     * Notifies listeners only when the state differs from the stored one, so repeated calls such
     * as clear after clear raise a single event; with no selected device nothing happens.
     */
    @SuppressWarnings("WeakerAccess")
    final void setDeviceConnectionState(ConnectionState state) {
        if (selectedDevice != null) {
            boolean raise = !state.equals(selectedDevice.getConnectionState());

            selectedDevice.setConnectionState(state);

            if (raise)
                PowaPOSCallbackIntMgr.getInstance().onScannerConnectionStateChanged(state);
        }
    }

    @Override
    public void connect() {


    }

    /**
     * clear runs before selectedDevice is nulled, so the DISCONNECTED change is still reported.
     * Emptying the list makes selectScanner fail until getAvailableScanners runs again.
     */
    @Override
    public void disconnect() {
        clear();

        if (connection != null) {
            connection.unbind();
        }

        if (devices != null) {
            devices.clear();
        }

        selectedDevice = null;
    }

    /**
     * Rebuilds the list on every call from the bonded devices, returning it empty when there is no
     * adapter. The index counts every bonded device, matched or not: with devices iterated as
     * Printer, PowaPOS S10, the scanner gets index 1.
     */
    @Override
    public List getAvailableScanners() {
        devices = new ArrayList();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            return devices;
        }

        int i = 0;
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bt : pairedDevices) {
                String name = bt.getName();

                if (name.contains("PowaPOS")) {
                    PowaDeviceObject device = new PowaDeviceObject(bt.getName(), bt.getAddress(), i, bt);

                    devices.add(device);
                }
                i++;
            }
        }
        return devices;
    }

    @Override
    public PowaScannerInfo getScannerInformation() {
        return information;
    }

    @Override
    public PowaDeviceObject getSelectedScanner() {
        return selectedDevice;
    }

    /**
     * Also reports DISCONNECTED when there is no bound connection, so polling keeps the selected
     * device's state in step with the socket.
     */
    @Override
    public boolean isDriverConnected() {
        boolean connected = connection != null && connection.isBound();

        if (!connected) {
            setDeviceConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }

        return connected;
    }

    @Override
    public void scannerBeep(PowaScannerBeep beepPattern) {
        new S10BeepMsg(connection, beepPattern).send();
    }

    @Override
    public void selectScanner(PowaDeviceObject scanner) {
        if (devices == null) {
            throw new PowaException(TAG, "getAvailableScanners method has to be called first.");
        }

        if (!devices.contains(scanner)) {
            throw new PowaException(TAG, "The device to select does not exist in the devices list.");
        }

        selectedDevice = scanner;

        createConnection(scanner);
    }

    @Override
    public void setScannerAutoScan(boolean enabled) {
        new S10SetAutoScanMsg(connection, enabled).send();
    }
    //endregion

    //region private attribute/method region
    private PowaDriverConn.ConnectionEvents events = new PowaDriverConn.ConnectionEvents() {
        // After binding, sends the wake-up message, blocks the calling thread for one second, then
        // builds the request list and sends the first request.
        @Override
        public void onBound() {
            setDeviceConnectionState(ConnectionState.CONNECTING);

            new S10WakeUpMsg(connection).send();

            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            setupLoadingMessages();

            sendNextLoadingMessage();
        }

        @Override
        public void onError(PowaDriverConn.Error error) {
            clear();
            PowaPOSCallbackIntMgr.getInstance().onScannerInitialized(InitializedResult.ERROR);
        }

        // CONNECTED data is parsed as one framed message, CONNECTING data goes to the pending
        // request, and data in any other state is dropped.
        @Override
        public void onReceive(byte[] data) {
            if (selectedDevice == null) {
                return;
            }

            if (selectedDevice.getConnectionState().equals(ConnectionState.CONNECTED)) {
                currentData = data;

                PowaMsgHeader header = new PowaMsgHeader(currentData);

                // Each chunk is handled as one frame, with no buffering across chunks: a claimed
                // length under 5 or a shorter chunk is discarded, and extra bytes are cut off.
                // With a claimed length of 12, a 10-byte chunk is dropped and a 15-byte chunk
                // keeps its first 12 bytes.
                if (header.getLength() < 5) {
                    currentData = new byte[0];
                }
                else if (currentData.length < header.getLength()) {
                    currentData = new byte[0];

                    PowaLog.getInstance().log(TAG, "Uncompleted data.");
                }
                else {
                    if (currentData.length > header.getLength()) {
                        currentData = Arrays.copyOf(currentData, header.getLength());
                    }

                    if (!header.getDeviceType().equals(PowaMsgHeader.DeviceType.SCANNER_BARCODE)) {
                        PowaLog.getInstance().log(TAG, "Wrong package.");

                        currentData = new byte[0];
                    }
                    else {
                        byte[] value = PowaMsg.getOnlyData(currentData);
                        byte[] packageData = value;

                        boolean checksumOk = false;

                        // The payload counts as a framed reply when its first byte L is the body
                        // length and the two bytes after the body hold the checksum, high byte
                        // first. For a 7-byte payload starting with 5, bytes 5 and 6 are compared
                        // with the low 16 bits of ByteUtils.checksum over bytes 0 to 4. Payloads
                        // under 6 bytes never pass.
                        if (value.length >= 6) {
                            int length = value[0] & 0xff;

                            if (value.length >= length + 2) {
                                int ch_high = value[length] & 0xff;
                                int ch_low = value[length + 1] & 0xff;
                                int receivedChecksum = (ch_high << 8 | ch_low);

                                value = Arrays.copyOfRange(value, 0, length);

                                int checksum = ByteUtils.checksum(value);

                                if (receivedChecksum == (checksum & 0xffff)) {
                                    checksumOk = true;
                                }
                            }
                        }

                        // Anything that fails the check is treated as scanned data and delivered
                        // twice, as raw bytes and as a UTF-8 string.
                        if (!checksumOk) {
                            PowaPOSCallbackIntMgr.getInstance().onScannerRead(packageData);

                            String s = new String(packageData, StandardCharsets.UTF_8);

                            PowaPOSCallbackIntMgr.getInstance().onScannerRead(s);
                            currentData = new byte[0];
                        }
                        else {
                            if (packageData[1] == (byte) 0xC6 && packageData[1] == (byte) 0xC6) {
                                if (packageData[4] == (byte) 0xFF) {
                                    byte fragmentCount = packageData[5];
                                }
                            }
                        }
                    }
                }
            }
            else if (selectedDevice.getConnectionState().equals(ConnectionState.CONNECTING)) {
                loadingCurrentMessage.onReceive(data);
            }
        }

        @Override
        public void onUnbound() {
            clear();
        }
    };

    /**
     * Stores each request's parsed value in the field named by the request's key, then sends the
     * next request, which chains the whole sequence.
     */
    private PowaReqMsg.Receiver receiver = new PowaReqMsg.Receiver() {
        @Override
        public void onReceive(PowaReqMsg message, byte[] data, Object value) {
            S10RequestLoadingMsg msg = (S10RequestLoadingMsg) message;

            information.setField(msg.getInformationKey(), value);

            sendNextLoadingMessage();
        }
    };

    /**
     * Resets the index and builds eleven requests in a fixed order, each naming the
     * PowaScannerInfo field its reply fills, with string and number requests matching the String
     * and Integer fields. Each request is built with the connection current at that time.
     */
    public void setupLoadingMessages() {
        loadingCurrentMessagePosition = 0;

        loadingMessages = new ArrayList();

        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "firmwareVersion", (byte) 0x00, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "hardwareVersion", (byte) 0x01, "."));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "friendlyName", (byte) 0x14, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "serialNumber", (byte) 0x11, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "modelNumber", (byte) 0x12, ""));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "manufacturingDate", (byte) 0x13, ""));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "fullChargeThreshold", (byte) 0x15));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "lowBatteryThreshold", (byte) 0x16));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "cutOffThreshold", (byte) 0x17));
        loadingMessages.add(new S10RequestLoadingNumberMsg(connection, receiver, "autoSleepTime", (byte) 0x18));
        loadingMessages.add(new S10RequestLoadingStringMsg(connection, receiver, "macAddress", (byte) 0x19, ""));
    }
    //endregion
}
