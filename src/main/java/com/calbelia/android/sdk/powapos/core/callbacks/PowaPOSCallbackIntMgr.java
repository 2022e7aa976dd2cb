/*
 * Fans out POS hardware, scanner, USB, serial-port and firmware events to every listener. One
 * shared instance, got through getInstance, holds the listeners list inherited from
 * PowaCallbackIntMgr. Each public on... method walks that list in order and calls the method of
 * the same name on each PowaPOSCallbackInt, passing its own arguments unchanged. Delivery is
 * synchronous on the caller's thread, so the code raising an event waits until every listener has
 * returned. A listener must already be in listeners when an event fires; nothing here queues or
 * replays past events.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaCallbackIntMgr;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Final, with a private constructor, so code outside this class can only get an instance through
 * getInstance, and no subclass can add another.
 */
public final class PowaPOSCallbackIntMgr extends PowaCallbackIntMgr {

    //region static $reference

    private static PowaPOSCallbackIntMgr instance;
    //endregion
    //region constructor

    private PowaPOSCallbackIntMgr() {

        // reset from the base class runs once, when getInstance first builds the object, so the
        // instance is in the base class's reset state before any caller sees it; later getInstance
        // calls do not run it again.
        reset();
    }
    //endregion
    //region static methods

   /// <summary>
    /// 	Returns the current instance of PowaPOSCallbackIntMgr.
    /// </summary>
    /// <returns>
    /// 	The current instance of PowaPOSCallbackIntMgr.
    /// </returns>
    public static PowaPOSCallbackIntMgr getInstance() {

        // The instance is created lazily on the first call; if nothing ever calls getInstance, no
        // object is built.
        if (instance == null)
            instance = new PowaPOSCallbackIntMgr();

        // Every call after the first returns this same object, so listeners added through one
        // reference also receive events raised through any other reference.
        return instance;
    }

    //endregion
    //region public methods

    public void onAlert(String title, String message) {

        // The cast to List<PowaPOSCallbackInt> is unchecked, so element types are not tested here.
        // An element of another type raises ClassCastException only when the loop reaches it,
        // after earlier listeners have already been called. Every method below repeats this loop.
        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // Listeners run one at a time in list order. An exception thrown by one leaves the
            // method at once, so listeners after it do not get the event. With an empty list the
            // call does nothing.
            callbackInt.onAlert(title, message);
        }
    }

    public void onCashDrawerAttached() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onCashDrawerAttached();
        }
    }

    public void onCashDrawerDetached() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onCashDrawerDetached();
        }
    }

    public void onCashDrawerStatus(PowaPOSEnums.CashDrawerStatus cashDrawerStatus) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onCashDrawerStatus(cashDrawerStatus);
        }
    }

    public void onFTDIDeviceAttached(PowaPOSEnums.PowaFTDIPort ftdiPort) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onFTDIDeviceAttached(ftdiPort);
        }
    }

    public void onFTDIDeviceDetached(PowaPOSEnums.PowaFTDIPort ftdiPort) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onFTDIDeviceDetached(ftdiPort);
        }
    }

    public void onFTDIDeviceOpened(PowaPOSEnums.PowaFTDIPort ftdiPort) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onFTDIDeviceOpened(ftdiPort);
        }
    }

    /**
     * All five serial settings for one port go out in a single call, so a listener sees them as
     * one configuration rather than piece by piece.
     */
    public void onFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort ftdiPort, PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIDataBits dataBits, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onFTDIPortConfiguration(ftdiPort, baud, dataBits, parity, stopBits);
        }
    }

    /**
     * The four line states are passed in CTS, DSR, DCD, RI order, so a listener reading them by
     * position must use this same order.
     */
    public void onFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort ftdiPort, boolean CTS, boolean DSR, boolean DCD, boolean RI) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onFTDIPortControlLineState(ftdiPort, CTS, DSR, DCD, RI);
        }
    }

    public void onFTDIReceivedData(PowaPOSEnums.PowaFTDIPort ftdiPort, byte[] buffer) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // Every listener receives the same buffer array reference, so a change one listener
            // makes to its bytes is seen by the listeners called after it.
            callbackInt.onFTDIReceivedData(ftdiPort, buffer);
        }
    }

    public void onHIDDeviceAttached(PowaPOSEnums.PowaHIDPort hidPort, PowaPOSEnums.PowaHIDType hidType) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onHIDDeviceAttached(hidPort, hidType);
        }
    }

    public void onHIDDeviceDetached(PowaPOSEnums.PowaHIDPort hidPort, PowaPOSEnums.PowaHIDType hidType) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onHIDDeviceDetached(hidPort, hidType);
        }
    }

    public void onHIDReceivedData(PowaPOSEnums.PowaHIDPort hidPort, PowaPOSEnums.PowaHIDType hidType, byte[] buffer) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // hidPort and hidType together identify the source, and buffer is one array handed to
            // each listener in turn, as with the serial data above.
            callbackInt.onHIDReceivedData(hidPort, hidType, buffer);
        }
    }

    public void onMCUAvailableFirmwareResult(PowaPOSEnums.PowaFirmwareAvailableResult firmwareAvailableResult, PowaFirmwareInfo firmwareInfo) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUAvailableFirmwareResult(firmwareAvailableResult, firmwareInfo);
        }
    }

    public void onMCUBootloaderUpdateFailed(PowaPOSEnums.BootloaderUpdateError bootloaderUpdateError) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUBootloaderUpdateFailed(bootloaderUpdateError);
        }
    }

    public void onMCUBootloaderUpdateFinished() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUBootloaderUpdateFinished();
        }
    }

    /**
     * progress is forwarded as given, with no range check or clamping, so listeners see exactly
     * the value the updater reports.
     */
    public void onMCUBootloaderUpdateProgress(int progress) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUBootloaderUpdateProgress(progress);
        }
    }

    public void onMCUBootloaderUpdateStarted() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUBootloaderUpdateStarted();
        }
    }

    public void onMCUConnectionStateChanged(PowaEnums.ConnectionState state) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUConnectionStateChanged(state);
        }
    }

    /**
     * firmwareData is one array shared by all listeners, like the received-data buffers, so any
     * listener that keeps or alters it works on the same bytes as the others.
     */
    public void onMCUFirmwareDownloaded(PowaPOSEnums.PowaFirmwareDownloadResult firmwareDownloadResult, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUFirmwareDownloaded(firmwareDownloadResult, firmwareInfo, firmwareData);
        }
    }

    public void onMCUFirmwareHistoryResult(PowaPOSEnums.PowaFirmwareHistoryResult firmwareHistoryResult, ArrayList<PowaFirmwareInfo> firmwareInfoList) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // Each listener receives the same ArrayList object, so adding or removing entries in
            // one listener changes what later listeners receive.
            callbackInt.onMCUFirmwareHistoryResult(firmwareHistoryResult, firmwareInfoList);
        }
    }

    public void onMCUFirmwareUpdateFinished() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUFirmwareUpdateFinished();
        }
    }

    public void onMCUFirmwareUpdateProgress(int progress) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUFirmwareUpdateProgress(progress);
        }
    }

    public void onMCUFirmwareUpdateStarted() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUFirmwareUpdateStarted();
        }
    }

    public void onMCUInitialized(PowaPOSEnums.InitializedResult initializedResult) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onMCUInitialized(initializedResult);
        }
    }

    public void onMCUSystemConfiguration(Map configuration) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // configuration is a raw Map, so its keys and values reach listeners untyped, and any
            // casts are left to each listener.
            callbackInt.onMCUSystemConfiguration(configuration);
        }
    }

    public void onPrintJobResult(PowaPOSEnums.PrintJobResult printJobResult) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onPrintJobResult(printJobResult);
        }
    }

    public void onPrinterOutOfPaper() {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onPrinterOutOfPaper();
        }
    }

    public void onRotationSensorStatus(PowaPOSEnums.RotationSensorStatus rotationSensorStatus) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onRotationSensorStatus(rotationSensorStatus);
        }
    }

    public void onScannerConnectionStateChanged(PowaEnums.ConnectionState state) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onScannerConnectionStateChanged(state);
        }
    }

    public void onScannerInitialized(PowaPOSEnums.InitializedResult initializedResult) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onScannerInitialized(initializedResult);
        }
    }

    /**
     * onScannerRead has two overloads, one taking String and one taking byte[]. The argument's
     * static type picks which listener method runs, and a bare null literal does not compile
     * because it fits both.
     */
    public void onScannerRead(String scanData) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onScannerRead(scanData);
        }
    }

    public void onScannerRead(byte[] scanData) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onScannerRead(scanData);
        }
    }

    public void onUSBDeviceAttached(PowaPOSEnums.PowaUSBCOMPort usbPort) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onUSBDeviceAttached(usbPort);
        }
    }

    public void onUSBDeviceDetached(PowaPOSEnums.PowaUSBCOMPort usbPort) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onUSBDeviceDetached(usbPort);
        }
    }

    /**
     * isSuccessful and the device info are relayed together, so listeners get both in one
     * call.
     */
    public void onUSBDeviceInformation(boolean isSuccessful, PowaUSBDeviceInfo powaUSBDeviceInfo) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            callbackInt.onUSBDeviceInformation(isSuccessful, powaUSBDeviceInfo);
        }
    }

    public void onUSBReceivedData(PowaPOSEnums.PowaUSBCOMPort usbPort, byte[] buffer) {

        for (PowaPOSCallbackInt callbackInt : (List<PowaPOSCallbackInt>) listeners) {

            // As in the other received-data relays, the port comes first, so a listener can tell
            // which USB COM port sent the bytes before it reads buffer.
            callbackInt.onUSBReceivedData(usbPort, buffer);
        }
    }

    //endregion
}
