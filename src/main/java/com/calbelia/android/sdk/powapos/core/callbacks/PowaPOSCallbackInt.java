/*
 * Has the same events as the public PowaPOSCallback, one for one and in the same order, but every
 * method here is an empty default, including onMCUInitialized and onScannerInitialized, which
 * PowaPOSCallback leaves abstract. A subclass overrides only the events it cares about, and any
 * other event is silently dropped. The firmware history list and the system configuration map are
 * typed here, as PowaFirmwareInfo and String to String, while the public class uses raw types for
 * the same events.
 */
package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums.ConnectionState;
import com.calbelia.android.sdk.powapos.common.base.PowaCallbackInt;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.BootloaderUpdateError;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.CashDrawerStatus;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.InitializedResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIBaud;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIDataBits;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIParity;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIStopBits;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareAvailableResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareDownloadResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareHistoryResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaHIDPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaHIDType;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaUSBCOMPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PrintJobResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.RotationSensorStatus;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;
import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's internal listener: PowaPOSCallbackIntMgr relays each device event to it.
 */
public abstract class PowaPOSCallbackInt extends PowaCallbackInt {

    /**
     * Passes id up to PowaCallbackInt, which keeps it and lets setId change it later.
     */
    public PowaPOSCallbackInt(String id) {
        super(id);
    }

    public void onAlert(String title, String message) { }
    /**
     * Empty here, unlike the abstract public counterpart, so a listener that ignores MCU
     * initialization need not override it.
     */
    public void onMCUInitialized(InitializedResult result) { }
    public void onMCUConnectionStateChanged(ConnectionState state) { }
    public void onMCUAvailableFirmwareResult(PowaFirmwareAvailableResult result, PowaFirmwareInfo firmwareInfo) { }
    /**
     * Typed as a list of PowaFirmwareInfo, while the public callback takes a raw ArrayList for the
     * same event.
     */
    public void onMCUFirmwareHistoryResult(PowaFirmwareHistoryResult result, ArrayList<PowaFirmwareInfo> firmwareHistory) { }
    public void onMCUFirmwareDownloaded(PowaFirmwareDownloadResult result, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) { }
    public void onMCUFirmwareUpdateStarted() { }
    public void onMCUFirmwareUpdateProgress(int progress) { }
    public void onMCUFirmwareUpdateFinished() { }
    public void onCashDrawerStatus(CashDrawerStatus status) { }
    public void onCashDrawerAttached() { }
    public void onCashDrawerDetached() { }
    public void onFTDIDeviceAttached(PowaFTDIPort sourcePort) { }
    public void onFTDIDeviceDetached(PowaFTDIPort sourcePort) { }
    public void onFTDIDeviceOpened(PowaFTDIPort sourcePort) { }
    public void onFTDIPortConfiguration(PowaFTDIPort sourcePort, PowaFTDIBaud baudRate, PowaFTDIDataBits dataBits, PowaFTDIParity parity, PowaFTDIStopBits stopBits) { }
    public void onFTDIPortControlLineState(PowaFTDIPort sourcePort, boolean isDTR, boolean isRTS, boolean isCTS, boolean isDSR) { }
    public void onFTDIReceivedData(PowaFTDIPort sourcePort, byte[] data) { }
    public void onHIDDeviceAttached(PowaHIDPort sourcePort, PowaHIDType device) { }
    public void onHIDDeviceDetached(PowaHIDPort sourcePort, PowaHIDType device) { }
    public void onHIDReceivedData(PowaHIDPort sourcePort, PowaHIDType device, byte[] data) { }
    public void onPrinterOutOfPaper() { }
    public void onScannerConnectionStateChanged(ConnectionState state) { }
    /**
     * Also an empty default here, although PowaPOSCallback makes it abstract.
     */
    public void onScannerInitialized(InitializedResult result) { }
    /**
     * The two onScannerRead overloads share a name, so an override must match the parameter type,
     * String for text or byte[] for raw data, or it is never called for that form.
     */
    public void onScannerRead(String barcodeData) { }
    public void onScannerRead(byte[] barcodeRaw) { }
    public void onUSBDeviceAttached(PowaUSBCOMPort sourcePort) { }
    public void onUSBDeviceDetached(PowaUSBCOMPort sourcePort) { }
    public void onUSBReceivedData(PowaUSBCOMPort sourcePort, byte[] data) { }
    public void onUSBDeviceInformation(boolean isSuccessful, PowaUSBDeviceInfo deviceInfo) { }
    public void onRotationSensorStatus(RotationSensorStatus status) { }
    public void onMCUBootloaderUpdateFailed(BootloaderUpdateError error) { }
    public void onMCUBootloaderUpdateStarted() { }
    public void onMCUBootloaderUpdateProgress(int progress) { }
    public void onMCUBootloaderUpdateFinished() { }
    /**
     * Typed as a String to String map, while the public counterpart takes a raw Map.
     */
    public void onMCUSystemConfiguration(Map<String, String> systemConfig) { }
    public void onPrintJobResult(PrintJobResult result) { }
}
