package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.PowaUsbSocket;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaCodePage;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIBaud;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIDataBits;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIParity;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIStopBits;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintBarCodeType;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFont;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFormat;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeErrorCorrection;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMagnification;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMode;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaUSBCOMPort;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSBFTDI;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaDeviceInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;
import com.calbelia.android.sdk.powapos.drivers.tseries.usb.TSeriesFTDI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowaTSeries implements PowaDriver, PowaMCU, PowaPrinter, PowaCashDrawer, PowaUSB, PowaUSBFTDI {

    static String TAG = PowaTSeries.class.getSimpleName();
    private static int GOOD_FIRMWARE = 1002;
    /**
     * The current context
     */
    Context context;
    /**
     * The current Connection class
     */
    private PowaDriverConn connection;
    /**
     * The current firmware version
     */
    String firmwareVersion = "0.0.0.0";
    /**
     * The current hardware version
     */
    String hardwareVersion = "";
    /**
     * The current serial number
     */
    String serialNumber = "";
    private boolean isBootloaderUpdateUnlocked;
    /**
     * State of if application is updating
     */
    boolean isUpdating;
    /**
     * State of if application is updating Boot Code
     */
    boolean isUpdatingBoot;
    /**
     * Current state of the MCU
     */
    MCUState currentState;
    /**
     * MCU update File
     */
    private byte[] updateData;
    /**
     * Option to print a final linefeed
     */
    private boolean printLineFeed;
    /**
     * The current message
     */
    PowaMsg currentMessage;
    /**
     * The current state of the lower layer connection
     */
    private PowaEnums.ConnectionState connectionState;
    /**
     * The control class for currentPrinter
     */
    TSeriesPrinter printer;
    /**
     * The control class for currentCashDrawer
     */
    TSeriesCashDrawer cashDrawer;
    /**
     * The control class for currentUSB
     */
    TSeriesUSB usb;
    /**
     * The control class for currentFTDI
     */
    TSeriesFTDI ftdi;
    /**
     * The control class for currentHID
     */
    TSeriesHID hid;
    /**
     * The MCU Message for Rotation Sensor status
     */
    TSeriesMCURequestRotationSensorStatusMsg requestRotationSensorStatusMsg;

    /**
     * The states of the MCU procedures
     */
    public enum MCUState {
        /**
         * No procedure
         */
        idle,
        /**
         * Reading serial number, hardware and software information.
         */
        loading_info,
        /**
         * Sending a message to the MCU.
         */
        sending,
        /**
         * Starting the firmware update.
         */
        updating_start,
        /**
         * Sending the firmware packages to the MCU.
         */
        updating_send,
        /**
         * Ending the firmware update.
         */
        updating_end,
        /**
         * The MCU is restarting.
         */
        restarting,

    }

    /**
     * <p>
     * The class default constructor.
     * <p>
     * It instantiates the control object of this driver.
     * <p>
     *
     * @param context The context
     */
    public PowaTSeries(Context context) {
        this(context, true);
    }

    /**
     * <p>
     * The class constructor.
     * <p>
     * It instantiates the control object of this driver.
     * <p>
     *
     * @param context        The context
     * @param printLineFeed  Option to print a final linefeed
     */
    public PowaTSeries(Context context, boolean printLineFeed) {
        this.context = context;
        this.printLineFeed = printLineFeed;
        connection = new PowaUsbSocket(context, receiver);
        isUpdating = false;
        isUpdatingBoot = false;
        isBootloaderUpdateUnlocked = false;
        currentState = MCUState.idle;
        connectionState = PowaEnums.ConnectionState.DISCONNECTED;
    }

    /**
     * Bounds this current connection.
     */
    final void bound() {
        // Resets all message sequence
        resetSequence();
        updateConnectionState(PowaEnums.ConnectionState.CONNECTED);
        requestMCURotationSensorStatus();
        if (printer != null) {
            printer.reset();
            printer.enableStatus();
            if (getImagePrintingState() == 1) {
                printer.restartPrinter();
            } else if (printLineFeed) {
                printer.printLineFeed();
            }
        }
        // Notifies callbacks about successful connection
        PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.SUCCESSFUL);
    }

    /**
     * End sending message to MCU
     */
    private void endSending() {
        currentState = MCUState.idle;
    }

    /**
     * Gets current state of image printing.
     */
    private int getImagePrintingState() {
        SharedPreferences prefs = context.getSharedPreferences("printingImageFile", Context.MODE_PRIVATE);
        return prefs.getInt("printingImage", 0);//0 is the default value
    }

    /**
     * Gets the information of a given device by type
     */
    private PowaDeviceInfo getInformationByType(PowaPOSEnums.DeviceInfoType deviceType) {
        for (PowaDeviceInfo deviceInfo : (List<PowaDeviceInfo>) getMCUInformation()) {
            if (deviceInfo.deviceType.equals(deviceType)) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Sends message to the MCU to retrieve its Firmware Version
     */
    final void requestFirmwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestFirmwareVersionMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message to the MCU to retrieve its Hardware Version
     */
    final void requestHardwareVersionMessage() {
        try {
            currentMessage = new TSeriesMCURequestHardwareVersionMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message to the MCU to retrieve its Serial Number
     */
    final void requestSerialNumberMessage() {
        try {
            currentMessage = new TSeriesMCURequestSerialNumberMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Resets this current connection.
     */
    final void reset() {
        endSending();
        updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        isUpdating = false;
        isUpdatingBoot = false;
        if (currentMessage != null) {
            currentMessage.reset();
        }
    }

    /**
     * Sends message to reset the MCU message sequence
     */
    private void resetSequence() {
        try {
            TSeriesMCUResetSequenceMsg message = new TSeriesMCUResetSequenceMsg(connection);
            setupMessage(message);
            PowaMsgHeader.resetAllSequences();
            message.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message to start MCU Boot Code update
     */
    private void sendBootCodeStartData() {
        try {
            currentState = MCUState.updating_start;
            currentMessage = new TSeriesMCURequestUpdateBootCodeStartMsg(connection, updateData, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message to start MCU update
     */
    final void sendStartData() {
        try {
            currentState = MCUState.updating_start;
            currentMessage = new TSeriesMCURequestUpdateStartMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message to start sending MCU update
     */
    final void sendUpdateData() {
        try {
            currentState = MCUState.updating_send;
            currentMessage = new TSeriesMCURequestUpdateDataMsg(connection, messageReceiver, updateData);
            (((TSeriesMCURequestUpdateDataMsg) currentMessage)).isUpdatingBoot = isUpdatingBoot;
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Sends message indicating the MCU update has finished
     */
    final void sendUpdateEnd() {
        try {
            currentState = MCUState.updating_end;
            currentMessage = new TSeriesMCURequestUpdateEndMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Setups the status event of the message
     */
    private void setupMessage(PowaMsg msg) {
        msg.setEventReceiver(event);
    }

    /**
     * Starts sending message to MCU
     */
    private void startSending() {
        currentState = MCUState.sending;
    }

    /**
     * Updates the class connection state and calls notifications for callbacks
     */
    final void updateConnectionState(PowaEnums.ConnectionState state) {
        if (connectionState.equals(state)) return;
        connectionState = state;
        PowaPOSCallbackIntMgr.getInstance().onMCUConnectionStateChanged(connectionState);
    }

    private boolean verifyAll() {
        // No connection yet or not bound
        if (connection == null || !connection.isBound()) return false;
        if (!connectionState.equals(PowaEnums.ConnectionState.CONNECTED)) {
            PowaLog.getInstance().log(TAG, "The MCU is not connected.");
            return false;
        } else if (currentState.equals(MCUState.restarting) || currentState.equals(MCUState.updating_start) || currentState.equals(MCUState.updating_send) || currentState.equals(MCUState.updating_end)) {
            PowaLog.getInstance().log(TAG, "Invalid state. MCU is restarting or updating.");
            return false;
        }
        return true;
    }

    /**
     * Receiver for status changes in connection layer
     */
    private PowaDriverConn.ConnectionEvents receiver = new PowaDriverConn.ConnectionEvents() {

        byte[] currentData;

        {
            currentData = new byte[0];
        }


        @Override
        public void onBound() {
            // If not updating...
            if (!isUpdating)
            {
                // Gets current serial number, firmware and hardware version
                currentState = MCUState.loading_info;
                requestFirmwareVersionMessage();
            } else {
                sendStartData();
            }
        }

        @Override
        public void onError(PowaDriverConn.Error error) {
            if (error.equals(PowaDriverConn.Error.CONNECTION_FAILED)) {
                reset();
                // Notifies callbacks about unsuccessful connection
                PowaPOSCallbackIntMgr.getInstance().onMCUInitialized(PowaPOSEnums.InitializedResult.ERROR);
            } else if (error.equals(PowaDriverConn.Error.USB_READING_FAILED) || error.equals(PowaDriverConn.Error.USB_SENDING_FAILED)) {
                disconnect();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ignored) {
                        }
                        connect();
                    }
                });
                t.start();
            }
        }

        @Override
        public void onReceive(byte[] data) {
            try {
                currentData = data;
                PowaMsgHeader tempHeader = new PowaMsgHeader(currentData);
                if (tempHeader.getLength() < 5) {
                    currentData = new byte[0];
                    return;
                }
                if (currentData.length < 5) {
                    currentData = new byte[0];
                    return;
                }
                if (currentData.length > tempHeader.getLength()) {
                    currentData = Arrays.copyOf(currentData, tempHeader.getLength());
                }
                if (currentData.length < tempHeader.getLength()) {
                    return;
                }
                PowaLog.getInstance().logInternal(TAG, "TSeries received: " + ByteUtils.byteArrayToHexStringPretty(data));

                // Forwards the message to the current printer
                if (tempHeader.getDeviceType().equals(PowaMsgHeader.DeviceType.PRINTER)) {
                    if (tempHeader.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT)) {
                        printer.onReceive(data);
                    } else if (tempHeader.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) {
                        byte[] resultData = PowaMsg.getOnlyData(data);
                        printer.onEvent(resultData);
                    }
                    // Forwards the message to the current cash drawer
                } else if (tempHeader.getDeviceType().equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                    cashDrawer.onReceive(data);
                    // Forwards the message to the current USB
                } else if (usb.isUSB(tempHeader.getDeviceType().getValue())) {
                    usb.onReceive(data);
                    // Forwards the message to the current FTDI
                } else if (ftdi.isFTDI(tempHeader.getDeviceType())) {
                    ftdi.onReceived(tempHeader.getDeviceType(), currentData);
                    // Forwards the message to the current rotation sensor
                } else if (tempHeader.getDeviceType().equals(PowaMsgHeader.DeviceType.ROTATION_SENSOR)) {
                    byte[] resultData = PowaMsg.getOnlyData(data);
                    if (resultData.length > 0) {
                        // Gets current rotation sensor status
                        PowaPOSEnums.RotationSensorStatus reply = PowaPOSEnums.RotationSensorStatus.valueOf(resultData[0]);
                        // Notifies callbacks the new rotation sensor status
                        PowaPOSCallbackIntMgr.getInstance().onRotationSensorStatus(reply);
                        if (requestRotationSensorStatusMsg != null) {
                            requestRotationSensorStatusMsg.onReceive(currentData);
                        }
                    }
                    // Checks for MCU results and forwards the message to the current MCU
                } else if (tempHeader.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU)) {
                    byte[] resultData = PowaMsg.getOnlyData(data);
                    boolean handled = false;
                    if (resultData.length > 0) {
                        // Checks for result about USB inserting
                        if (resultData[0] == 8) {
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);
                            handled = true;
                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                // Notifies callbacks USB cashdrawer has been inserted
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerAttached();
                            } else if (ftdi.isFTDI(deviceType)) {
                                // Notifies callbacks FTDI device has been inserted
                                ftdi.onFTDIAttached(deviceType);
                            } else {
                                // Notifies callbacks USB device has been inserted
                                PowaUSBCOMPort port = PowaUSBCOMPort.valueOf(data[6]);
                                if (port != null) {
                                    usb.onUSBCOMPortAttached(port);
                                }
                            }
                            // Checks for result about USB removing
                        } else if (resultData[0] == 9) {
                            PowaMsgHeader.DeviceType deviceType = PowaMsgHeader.DeviceType.getValueOf(data[6]);
                            handled = true;
                            if (deviceType.equals(PowaMsgHeader.DeviceType.CASH_DRAWER)) {
                                // Notifies callbacks USB cashdrawer has been removed
                                PowaPOSCallbackIntMgr.getInstance().onCashDrawerDetached();
                            } else if (ftdi.isFTDI(deviceType)) {
                                // Notifies callbacks FTDI device has been removed
                                ftdi.onFTDIDetached(deviceType);
                            } else {
                                PowaUSBCOMPort port = PowaUSBCOMPort.valueOf(data[6]);
                                if (port != null) {
                                    // Notifies callbacks USB device has been removed
                                    PowaPOSCallbackIntMgr.getInstance().onUSBDeviceDetached(port);
                                }
                            }
                        }
                    }
                    if (!handled) {
                        if (currentMessage != null) {
                            currentMessage.onReceive(currentData);
                        }
                        usb.onReceive(data);
                    }
                } else if (hid.isHID(tempHeader.getDeviceType())) {
                    byte[] resultData = PowaMsg.getOnlyData(data);
                    hid.onReceived(tempHeader.getDeviceType(), resultData);
                } // Any other message
                else {
                    if (currentMessage != null) {
                        currentMessage.onReceive(currentData);
                    }
                }
                if (currentState.equals(MCUState.sending)) {
                    currentState = MCUState.idle;
                }
                currentData = new byte[0];
            } catch (Exception ex) {
                currentData = new byte[0];
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                PowaLog.getInstance().logError(TAG, sw.toString());
            }
        }

        @Override
        public void onUnbound() {
            if (printer != null) {
                printer.reset();
            }
            updateConnectionState(PowaEnums.ConnectionState.DISCONNECTED);
        }
    };

    /**
     * The received callback for messages
     */
    private PowaReqMsg.Receiver messageReceiver = new PowaReqMsg.Receiver() {

        @Override
        public void onReceive(PowaReqMsg message, final byte[] data, Object result) {
            // Gets current MCU Firmware Version request message
            if (message instanceof TSeriesMCURequestFirmwareVersionMsg) {
                firmwareVersion = result.toString();
                currentMessage = null;
                // Gets current MCU Hardware Version
                requestHardwareVersionMessage();
                // Gets current MCU Serial Number
            } else if (message instanceof TSeriesMCURequestHardwareVersionMsg) {
                hardwareVersion = result.toString();
                currentMessage = null;
                requestSerialNumberMessage();
                // Gets serial number, ending the loading info state
            } else if (message instanceof TSeriesMCURequestSerialNumberMsg) {
                serialNumber = result.toString();
                currentState = MCUState.idle;
                currentMessage = null;
                bound();
                // Starts update procedure
            } else if (message instanceof TSeriesMCURequestUpdateStartMsg) {
                if (data[0] == (byte) 0xF2) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateStarted();
                    sendUpdateData();
                } else {
                    currentMessage = null;
                    isUpdating = false;
                    currentState = MCUState.idle;
                }
            } else if (message instanceof TSeriesMCURequestUpdateBootCodeStartMsg) {
                if (data[0] == (byte) 0x5a) {
                    currentMessage = null;
                    PowaMsgHeader.resetAllSequences();
                    isUpdating = false;
                    isUpdatingBoot = false;
                    currentState = MCUState.idle;
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError.INVALID_IMAGE);
                }
                if (data[0] == (byte) 0xf8) {
                    PowaMsgHeader.resetAllSequences();
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateStarted();
                    sendUpdateData();
                }
                // Sends update data
            } else if (message instanceof TSeriesMCURequestUpdateDataMsg) {
                sendUpdateEnd();
                // Ends update procedure
            } else if (message instanceof TSeriesMCURequestUpdateEndMsg) {
                currentMessage = null;
                PowaMsgHeader.resetAllSequences();
                isUpdating = false;
                currentState = MCUState.idle;
                if (printer != null) {
                    printer.reset();
                }
                if (!isUpdatingBoot) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateFinished();
                } else {
                    PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFinished();
                }
            }
            // Reset message
            else if (message instanceof TSeriesMCURequestResetMsg) {
                currentState = MCUState.restarting;
            }
            // Gets USB device configuration
            else if (message instanceof TSeriesMCURequestUsbConfMsg) {
                PowaUSBDeviceInfo info = null;
                if (data.length > 1) {
                    int vendorID = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
                    int productID = ((data[3] & 0xff) << 8) | (data[4] & 0xff);
                    info = new PowaUSBDeviceInfo(vendorID, productID);
                }
                PowaPOSCallbackIntMgr.getInstance().onUSBDeviceInformation(data[0] == 1, info);
            } else {
                currentMessage = null;
            }
        }
    };

    /**
     * Default event receiver class
     */
    private PowaMsg.Event event = new PowaMsg.Event() {
        @Override
        public void onEvent(PowaMsgHeader header, byte[] data) {

        }

        @Override
        public void onError(String error) {
            if (printer != null) {
                printer.reset();
            }
            if (currentState.equals(MCUState.loading_info)) {
                requestFirmwareVersionMessage();
            } else {
                disconnect();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception ignored) {
                        }
                        connect();
                    }
                });
                t.start();
            }
        }
    };

    /**
     * <p>
     * Checks the MCU Firmware Update source for a firmware version other than the current one.
     * <p>
     * <p>
     * <b>Events:</b> onMCUAvailableFirmwareResult
     * <p>
     *
     * @param source The Source folder for the Firmware Update
     */
    @Override
    public void checkMCUAvailableFirmware(final String source) {
        if (!verifyAll()) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(source + "info.json");
                    URLConnection urlConnection = url.openConnection();
                    try (InputStream is = urlConnection.getInputStream()) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String json = sb.toString();
                    JSONObject jObj = new JSONObject(json);

                    JSONObject jObjLatest = jObj.getJSONObject("latestVersion");

                    PowaFirmwareInfo newInfo = new PowaFirmwareInfo(jObjLatest.getString("version"), jObjLatest.getString("versionInfo"));
                    // Checks if firmware version differs from the current one
                    if (!firmwareVersion.equals(jObjLatest.getString("version"))) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.AVAILABLE, newInfo);
                    } else {
                        PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.NOT_AVAILABLE, newInfo);
                    }

                    }
                } catch (Exception e) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult.CONNECTION_ERROR, null);
                }
            }
        });
        t.start();
    }

    /**
     * <p>
     * Checks the MCU Firmware update source, via FTP, for a firmware version other than the current one.
     * <p>
     * <p>
     * <b>Events:</b> onMCUAvailableFirmwareResult
     * <p>
     *
     * @param host     The host for the FTP server.
     * @param user     The username for the FTP server.
     * @param password The password for the FTP server.
     */
    @Override
    public void checkMCUAvailableFirmware(final String host, String user, String password) {
        String source = String.format("ftp://%s:%s@%s", user, password, host);
        checkMCUAvailableFirmware(source);
    }

    /**
     * <p>
     * Closes a PowaFTDIPort connection on the device.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortClosed
     * <p>
     *
     * @param port The PowaFTDIPort to close.
     */
    @Override
    public void closeFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }
        ftdi.closeFTDIPort(port);
    }

    /**
     * <p>
     * Connects and initializes the MCU with the driver, and must be called before any action can be performed.
     * <p>
     * This method verifies the MCU firmware, hardware and serial number
     * <p>
     * <b>Events:</b> onMCUInitialized, onMCUConnectionStateChanged
     * <p>
     * This method is for internal use only.
     * <p>
     */
    @Override
    public void connect() {
        if (connectionState.equals(PowaEnums.ConnectionState.DISCONNECTED)) {
            // Automatically instantiates its classes
            if (printer == null) {
                printer = new TSeriesPrinter(connection, context, this, printingImage, messageReceiver);
            }
            if (cashDrawer == null) {
                cashDrawer = new TSeriesCashDrawer(connection, context, messageReceiver);
            }
            if (usb == null) {
                usb = new TSeriesUSB(connection, context);
            }
            if (ftdi == null) {
                ftdi = new TSeriesFTDI(connection, context);
            }
            if (hid == null) {
                hid = new TSeriesHID(connection, context);
            }
            updateConnectionState(PowaEnums.ConnectionState.CONNECTING);
            connection.bind();
        }
    }

    /**
     * <p>
     * Disconnects from MCU and frees its resources.
     * <p>
     */
    @Override
    public void disconnect() {
        reset();
        if (connection != null) {
            connection.unbind();
        }
        if (printer != null) {
            printer.dispose();
            printer = null;
        }
        if (cashDrawer != null) {
            cashDrawer.dispose();
            cashDrawer = null;
        }
        if (hid != null) {
            hid.dispose();
            hid = null;
        }
        if (ftdi != null) {
            ftdi.dispose();
        }
    }

    /**
     * <p>
     * Downloads the latest MCU Firmware from update source and notifies callbacks with its data.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareDownloaded
     * <p>
     *
     * @param source The Source folder for the Firmware Update
     */
    @Override
    public void downloadMCUFirmware(String source) {
        downloadMCUFirmware(source, "");
    }

    /**
     * <p>
     * Downloads the MCU Firmware from update source and notifies callbacks with its data.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareDownloaded
     * <p>
     *
     * @param source  The Source folder for the Firmware Update
     * @param version The Firmware Version to be downloaded, empty for the latest one.
     */
    @Override
    public void downloadMCUFirmware(final String source, final String version) {
        if (!verifyAll()) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(source + "info.json");
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    is.close();
                    String json = sb.toString();
                    JSONObject jObj = new JSONObject(json);

                    JSONObject current = null;
                    if (version.isEmpty()) {
                        current = jObj.getJSONObject("latestVersion");
                    } else {
                        JSONArray jsonArray = jObj.getJSONArray("history");
                        for (int i = 0; i < jsonArray.length() && current == null; i++) {
                            if (jsonArray.getJSONObject(i).getString("version").equals(version)) {
                                current = jsonArray.getJSONObject(i);
                            }
                        }
                    }
                    if (current == null) {
                        PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.FAILURE, null, null);
                        is.close();
                        return;
                    }

                    URL url2 = new URL(current.getString("url") + current.getString("update_file"));
                    URLConnection urlConnection2 = url2.openConnection();
                    byte[] data;
                    try (InputStream is2 = urlConnection2.getInputStream()) {
                    data = ByteUtils.toByteArray(is2);
                    }

                    PowaFirmwareInfo newInfo = new PowaFirmwareInfo(current.getString("version"), current.getString("versionInfo"));
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.SUCCESSFUL, newInfo, data);
                } catch (Exception e) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.CONNECTION_ERROR, null, null);
                }
            }
        });
        t.start();
    }

    /**
     * <p>
     * Downloads the latest MCU Firmware from update source, via FTP, and notifies callbacks with its data.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareDownloaded
     * <p>
     *
     * @param host     The host for the FTP server.
     * @param user     The username for the FTP server.
     * @param password The password for the FTP server.
     */
    @Override
    public void downloadMCUFirmware(String host, String user, String password) {
        String oldVersion = "";
        String source = String.format("ftp://%s:%s@%s", user, password, host);
        downloadMCUFirmware(source, oldVersion);
    }

    /**
     * <p>
     * Downloads the MCU Firmware, via FTP
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareDownloaded
     * <p>
     *
     * @param host     The host for the FTP server.
     * @param user     The username for the FTP server.
     * @param password The password for the FTP server.
     * @param version  The Firmware Version to be downloaded.
     */
    @Override
    public void downloadMCUFirmware(String host, String user, String password, String version) {
        String source = String.format("ftp://%s:%s@%s", user, password, host);
        downloadMCUFirmware(source, version);
    }

    /**
     * <p>
     * Downloads the given source and logs its content
     * @param source The source to download
     */
    public void downloadMCUFirmwareTest(final String source){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(source);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    PowaLog.getInstance().log(TAG, sb.toString());
                    is.close();
                } catch (Exception e) {

                    e.printStackTrace();
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult.CONNECTION_ERROR, null, null);
                }
            }
        });
        t.start();
   }



    /**
     * <p>
     * Returns the current MCU connection state.
     * This method is for internal use only.
     * <p>
     *
     * @return The MCU connection state
     */
    public PowaEnums.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * <p>
     * Returns a list of the MCU related hardware information.
     * This method is for internal use only.
     * <p>
     *
     * @return A list of the MCU related hardware information
     */
    public List getMCUInformation() {
        LinkedList<PowaDeviceInfo> list = new LinkedList<>();
        PowaDeviceInfo deviceInfo = new PowaDeviceInfo(PowaPOSEnums.DeviceInfoType.MCU, serialNumber, hardwareVersion, firmwareVersion);
        list.add(deviceInfo);
        return list;
    }

    /**
     * <p>
     * Checks if the MCU is connected
     * This method is for internal use only.
     * <p>
     *
     * @return TRUE If MCU is connected, FALSE otherwise
     */
    public boolean isDriverConnected() {
        return connection != null && connection.isBound();
    }

    /**
     * <p>
     * Checks if the current MCU firmware update is not supported and needs a download.
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     */
    @Override
    public boolean isFirmwareDownloadNeeded() {
        for (PowaDeviceInfo deviceInfo : (List<PowaDeviceInfo>) getMCUInformation()) {
            if (deviceInfo.deviceType.equals(PowaPOSEnums.DeviceInfoType.MCU)) {
                return deviceInfo.firmwareVersion != null && deviceInfo.firmwareVersion.startsWith("8");
            }
        }
        return false;
    }

    /**
     * <p>
     * Opens the cash drawer connected to the MCU.
     * <p>
     */
    @Override
    public void openCashDrawer() {
        if (!verifyAll()) {
            return;
        }
        try {
            cashDrawer.openCashDrawer();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Opens a PowaFTDIPort connection on the device.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortOpened
     * <p>
     *
     * @param port The PowaFTDIPort to open.
     */
    @Override
    public void openFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }
        ftdi.openFTDIPort(port);
    }

    /**
     * <p>
     * Prints barcode to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param type The PowaPOSEnums.PowaPrintBarCodeType to print
     * @param data The data to be sent to the MCU Printer
     */
    @Override
    public void printBarCode(PowaPrintBarCodeType type, byte[] data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printBarCode(type, data);
        } catch (PowaException pex) {
            printer.reset();
            throw new PowaException(pex.getTag(), pex.getMessage());
        }
    }

    /**
     * <p>
     * Prints barcode to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param type The PowaPOSEnums.PowaPrintBarCodeType to print
     * @param data The data to be sent to the MCU Printer
     */
    @Override
    public void printBarCode(PowaPrintBarCodeType type, String data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printBarCode(type, data);
        } catch (PowaException pex) {
            printer.reset();
            throw new PowaException(pex.getTag(), pex.getMessage());
        }
    }

    /**
     * <p>
     * Prints data to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param data The data to be sent to the MCU Printer
     */
    @Override
    public void printData(byte[] data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printData(data);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Prints an image to the current MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param bitmap The image to be printed by the MCU Printer
     */
    @Override
    public void printImage(Bitmap bitmap) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printImage(bitmap);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Prints an image to the current MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param bitmap   The image to be printed by the MCU Printer
     * @param darkness The darkness value for the image
     */
    @Override
    public void printImage(Bitmap bitmap, int darkness) {
        if (!verifyAll()) {
            return;
        }
        try {
            if (darkness < 0 || darkness > 100) {
                darkness = 50;
            }
            printer.printImage(bitmap, darkness);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Prints an image to the current MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param path The path for the image to be printed by the MCU Printer
     */
    @Override
    public void printImage(String path) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printImage(path);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Prints an image to the current MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param path     The path for the image to be printed by the MCU Printer
     * @param darkness The darkness value for the image
     */
    @Override
    public void printImage(String path, int darkness) {
        if (!verifyAll()) {
            return;
        }
        try {
            if (darkness < 0 || darkness > 100) {
                darkness = 50;
            }
            printer.printImage(path, darkness);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Prints QR Code to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param data                 The data to be sent to the MCU Printer
     * @param qrCodeMagnification  The QR Code PowaQRCodeMagnification
     * @param qrCodeErrorCorrect   The QR Code PowaQRCodeErrorCorrection
     * @param qrCodeModel          The QR Code PowaQRCodeMode
     */
    @Override
    public void printQRCode(PowaQRCodeMagnification qrCodeMagnification, PowaQRCodeErrorCorrection qrCodeErrorCorrect, PowaQRCodeMode qrCodeModel, byte[] data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printQRCode(qrCodeMagnification, qrCodeErrorCorrect, qrCodeModel, data);
        } catch (PowaException pex) {
            printer.reset();
            throw new PowaException(pex.getTag(), pex.getMessage());
        }
    }

    /**
     * <p>
     * Prints QR Code to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param data                 The data to be sent to the MCU Printer
     * @param qrCodeMagnification  The QR Code PowaQRCodeMagnification
     * @param qrCodeErrorCorrect   The QR Code PowaQRCodeErrorCorrection
     * @param qrCodeModel          The QR Code PowaQRCodeMode
     */
    @Override
    public void printQRCode(PowaQRCodeMagnification qrCodeMagnification, PowaQRCodeErrorCorrection qrCodeErrorCorrect, PowaQRCodeMode qrCodeModel, String data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printQRCode(qrCodeMagnification, qrCodeErrorCorrect, qrCodeModel, data);
        } catch (PowaException pex) {
            printer.reset();
            throw new PowaException(pex.getTag(), pex.getMessage());
        }
    }

    /**
     * <p>
     * Prints a receipt.
     * <p>
     */
    @Override
    public void printReceipt() {
        if (printer != null) {
            printer.printReceipt();
        }
    }

    /**
     * <p>
     * Prints text to the MCU Printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param data The data to be sent to the MCU Printer
     */
    @Override
    public void printText(String data) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.printText(data);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Requests the current cash drawer status.
     * <p>
     * <p>
     * <b>Events:</b> onCashDrawerStatusResult
     * <p>
     */
    @Override
    public void requestCashDrawerStatus() {
        if (!verifyAll()) {
            return;
        }
        try {
            cashDrawer.requestCashDrawerStatus();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Requests the configuration of a PowaFTDIPort on the device.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortInformation
     * <p>
     *
     * @param port The PowaFTDIPort.
     */
    @Override
    public void requestFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }
        ftdi.requestFTDIPortConfiguration(port);
    }

    /**
     * <p>
     * Requests the state of the ControlLine on the FTDI Port.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortControlLineStateResult
     * <p>
     *
     * @param port The PowaFTDIPort.
     */
    @Override
    public void requestFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port) {
        if (!verifyAll()) {
            return;
        }
        ftdi.requestFTDIPortControlLineState(port);
    }

    /**
     * <p>
     * Requests the MCU Firmware History from update source.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareHistoryResult
     * <p>
     *
     * @param source The Source folder for the Firmware Update
     */
    @Override
    public void requestMCUFirmwareHistory(final String source) {
        if (!verifyAll()) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(source + "info.json");
                    URLConnection urlConnection = url.openConnection();
                    try (InputStream is = urlConnection.getInputStream()) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String json = sb.toString();
                    JSONObject jObj = new JSONObject(json);

                    JSONArray jObjHistory = jObj.getJSONArray("history");
                    ArrayList<PowaFirmwareInfo> newInfo = new ArrayList<PowaFirmwareInfo>();

                    for (int i = 0; i < jObjHistory.length(); i++) {
                        JSONObject current = jObjHistory.getJSONObject(i);
                        newInfo.add(new PowaFirmwareInfo(current.getString("version"), current.getString("versionInfo")));
                    }

                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.SUCCESSFUL, newInfo);

                    }
                } catch (Exception e) {
                    PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult.CONNECTION_ERROR, null);
                }
            }
        });
        t.start();
    }

    /**
     * <p>
     * Requests the MCU Firmware History update source, via FTP.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareHistoryResult
     * <p>
     *
     * @param host     The host for the FTP server.
     * @param user     The username for the FTP server.
     * @param password The password for the FTP server.
     */
    @Override
    public void requestMCUFirmwareHistory(String host, String user, String password) {
        String source = String.format("ftp://%s:%s@%s", user, password, host);
        requestMCUFirmwareHistory(source);
    }

    @Override
    public void requestMCURotationSensorStatus() {
        if (!verifyAll()) {
            return;
        }
        try {
            startSending();
            requestRotationSensorStatusMsg = new TSeriesMCURequestRotationSensorStatusMsg(connection, messageReceiver);
            setupMessage(requestRotationSensorStatusMsg);
            requestRotationSensorStatusMsg.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    @Override
    public void requestMCUSystemConfiguration() {
        if (!verifyAll()) {
            return;
        }
        try {
            startSending();
            currentMessage = new TSeriesMCURequestSystemConfigurationMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Requests USB Device Information.
     * <p>
     * <p>
     * <b>Events:</b> onUSBDeviceInformation
     * <p>
     *
     * @param port The PowaPOSEnums.PowaPort.
     */
    @Override
    public void requestUSBDeviceInformation(PowaPOSEnums.PowaPort port) {
        if (!verifyAll()) {
            return;
        }
        try {
            currentMessage = new TSeriesMCURequestUsbConfMsg(connection, messageReceiver, port);
            currentMessage.send();
        } catch (Exception ex) {
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * Resets the printer to its default values.
     */
    @Override
    public void resetPrinter() {
        if (printer != null) {
            printer.resetPrinter();
        }
    }

    /**
     * <p>
     * Resets MCU
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     */
    @Override
    public void restart() {
        if (connection == null || !connection.isBound()) {
            return;
        }
        try {
            startSending();
            currentMessage = new TSeriesMCURequestResetMsg(connection, messageReceiver);
            setupMessage(currentMessage);
            currentMessage.send();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Sets the PowaCodePage for the printer
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param codePage The PowaCodePage to set
     */
    @Override
    public void setCodePage(PowaCodePage codePage) {
        if (printer != null) {
            printer.setCodePage(codePage);
        }
    }

    /**
     * <p>
     * Sets the configuration of a PowaFTDIPort on the device.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortConfigurationSetResult
     * <p>
     *
     * @param port          The PowaFTDIPort to be configured.
     * @param baudRate      The PowaFTDIBaud.
     * @param parity        The PowaFTDIParity.
     * @param stopBit       The PowaFTDIStopBits.
     * @param dataBit       The PowaFTDIDataBits.
     */
    @Override
    public void setFTDIPortConfiguration(PowaFTDIPort port, PowaFTDIBaud baudRate, PowaFTDIParity parity, PowaFTDIStopBits stopBit, PowaFTDIDataBits dataBit) {
        if (!verifyAll()) {
            return;
        }
        ftdi.setFTDIPortConfiguration(port, baudRate, parity, stopBit, dataBit);
    }

    /**
     * <p>
     * Sets the ControlLine state on the FTDI Port.
     * <p>
     * <p>
     * <b>Events:</b> onFTDIPortControlLineSetResult
     * <p>
     *
     * @param port The PowaFTDIPort.
     * @param dtr  The Data Terminal Ready.
     * @param rts  The Request To Send.
     * @param cts  The Clear To Send.
     * @param dsr  The Data Set Ready.
     */
    @Override
    public void setFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port, boolean dtr, boolean rts, boolean cts, boolean dsr) {
        if (!verifyAll()) {
            return;
        }
        ftdi.setFTDIPortControlLineState(port, dtr, rts, cts, dsr);
    }

    /**
     * <p>
     * Sets the printer font type
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param printFont The PowaPOSEnums.PowaPrintFont
     */
    @Override
    public void setFont(PowaPrintFont printFont) {
        if (printer != null) {
            printer.setFont(printFont);
        }
    }

    /**
     * <p>
     * Sets the printer font format
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param printFormat The PowaPOSEnums.PowaPrintFormat
     */
    @Override
    public void setFormat(PowaPrintFormat printFormat) {
        if (printer != null) {
            printer.setFormat(printFormat);
        }
    }

    /**
     * <p>
     * Set PowaPrinterSettings settings values.
     * <p>
     *
     * @param settings The PowaPrinterSettings to be set
     */
    @Override
    public void setPrinterSettings(PowaPrinterSettings settings) {
        if (!verifyAll()) {
            return;
        }
        try {
            printer.setPrinterSettings(settings);
        } catch (Exception ex) {
            printer.reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Starts a receipt print.
     * <p>
     */
    @Override
    public void startReceipt() {
        if (printer != null) {
            printer.startReceipt();
        }
    }

    /**
     * <p>
     * Unlocks the MCU bootloader update.
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     */
    @Override
    public void unlockBootloaderUpdate() {
        isBootloaderUpdateUnlocked = true;
    }

    /**
     * <p>
     * Updates the MCU Bootloader with the given update file.
     * <p>
     * <p>
     * <b>Events:</b> onMCUBootloaderUpdateFinished, onMCUBootloaderUpdateStarted, onMCUBootloaderUpdateFailed
     * <p>
     *
     * @param data The update file
     */
    @Override
    public void updateMCUBootloader(byte[] data) {
        if (!isBootloaderUpdateUnlocked) {
            PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError.UPDATE_NOT_ALLOWED);
            return;
        }
        if (!verifyAll()) {
            return;
        }
        String version = firmwareVersion.replace(".", "");
        int compare = Integer.parseInt(version);
        if (compare < GOOD_FIRMWARE) {
            String firmware = String.valueOf(GOOD_FIRMWARE).replaceAll("(.{1})", "$1.");
            throw new PowaException(TAG, "The current version must be greater than " + firmware);
        }
        try {
            isUpdating = true;
            isUpdatingBoot = true;
            updateData = data;
            sendBootCodeStartData();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Updates the MCU Firmware with the update file.
     * <p>
     * <p>
     * <b>Events:</b> onMCUFirmwareUpdateStarted, onMCUFirmwareUpdateFinished
     * <p>
     *
     * @param data The update file
     */
    @Override
    public void updateMCUFirmware(byte[] data) {
        if (!verifyAll()) {
            return;
        }
        try {
            isUpdating = true;
            updateData = data;
            isUpdatingBoot = false;
            sendStartData();
        } catch (Exception ex) {
            reset();
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    /**
     * <p>
     * Writes data to the FTDI port.
     * <p>
     * <p>
     * <b>Events:</b> None
     * <p>
     *
     * @param port The PowaFTDIPort to write data to.
     * @param data The data to be sent to the FTDI port.
     */
    @Override
    public void writeFTDIData(PowaFTDIPort port, byte[] data) {
        if (!verifyAll()) {
            return;
        }
        ftdi.writeFTDIData(port, data);
    }

    /**
     * <p>
     * Writes data to the USB device.
     * <p>
     * <p>
     * <b>Events:</b> onUSBDeviceDataReceived
     * <p>
     *
     * @param data The data to be sent to the USB device.
     */
    @Override
    public void writeUSBData(PowaUSBCOMPort port, byte[] data) {
        if (!verifyAll()) {
            return;
        }
        try {
            usb.writeUSBData(port, data);
        } catch (Exception ex) {
            PowaLog.getInstance().log(TAG, ex.getMessage());
        }
    }

    private TSeriesPrinter.PrintingImage printingImage = new TSeriesPrinter.PrintingImage() {
        @Override
        public void startImagePrinting() {
            SharedPreferences prefs = context.getSharedPreferences("printingImageFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("printingImage", 1);
            prefsEditor.commit();
        }

        @Override
        public void stopImagePrinting() {
            SharedPreferences prefs = context.getSharedPreferences("printingImageFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("printingImage", 0);
            prefsEditor.commit();
        }
    };
}
