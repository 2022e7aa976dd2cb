package com.calbelia.android.sdk.powapos.core.callbacks;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums.ConnectionState;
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
 * The base callback class for the PowaPOS SDK.  Override the methods you need.
 */
public abstract class PowaPOSCallback 
{
    /**
     * This callback is dispatched when the device's MCU has an alert to display.
     * @param title Specifies the title of the alert.
     * @param message Specifies the message of the alert.
     */
    public void onAlert(String title, String message) { }
    /**
     * This callback is dispatched when the MCU initialization result is available.
     * @param result Specifies the MCU initialization result.
     */
    public abstract void onMCUInitialized(InitializedResult result);
    /**
     * This callback is dispatched when the MCU connection state has changed.
     * @param state Specifies the MCU's new connection state.
     */
    public void onMCUConnectionStateChanged(ConnectionState state) { }
    /**
     * This callback is dispatched when the MCU's available firmware query result is available.
     * @param result Specifies the MCU's available firmware query result.
     * @param firmwareInfo An object holding the information of the available firmware.
     */
    public void onMCUAvailableFirmwareResult(PowaFirmwareAvailableResult result, PowaFirmwareInfo firmwareInfo) { }
    /**
     * This callback is dispatched when the MCU's firmware history query result is available.
     * @param result Specifies the MCU's firmware history query result.
     * @param firmwareHistory A List containing the firmware history.
     */
    public void onMCUFirmwareHistoryResult(PowaFirmwareHistoryResult result, ArrayList firmwareHistory) { };
    /**
     * This callback is dispatched when the MCU's firmware download result is available.
     * @param result Specifies the MCU's firmware download result.
     * @param firmwareInfo An object holding the information of the requested firmware.
     * @param firmwareData A byte array holding the information of the requested firmware.
     */
    public void onMCUFirmwareDownloaded(PowaFirmwareDownloadResult result, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) { };
    /**
     * This callback is dispatched when the MCU firmware update has started.
     */
    public void onMCUFirmwareUpdateStarted() { }
    /**
     * This callback is dispatched as the MCU firmware update's progress changes.
     * @param progress An index representing the firmware update's completion progress.
     */
    public void onMCUFirmwareUpdateProgress(int progress) { }
    /**
     * This callback is dispatched when the MCU firmware update has finished.
     */
    public void onMCUFirmwareUpdateFinished() { }
    
    /**
     * This callback is dispatched with the cash drawer's status.
     * @param status Specifies the cash drawers open or closed status.
     */
    public void onCashDrawerStatus(CashDrawerStatus status) { }
    /**
     * This callback is dispatched when the cash drawer has been attached to the device's MCU.
     */
    public void onCashDrawerAttached() { }
    /**
     * This callback is dispatched when the cash drawer has been detached from the device's MCU.
     */
    public void onCashDrawerDetached() { }
    
    /**
     * This callback is dispatched when FTDI device has been attached to the device's MCU.
     * @param sourcePort Specifies the FTDI port that the device has been attached to.
     */
    public void onFTDIDeviceAttached(PowaFTDIPort sourcePort) { }
    /**
     * This callback is dispatched when FTDI device has been detached from the device's MCU.
     * @param sourcePort Specifies the FTDI port that the device has been detached from.
     */
    public void onFTDIDeviceDetached(PowaFTDIPort sourcePort) { }
    /**
     * This callback is dispatched when the FTDI port has been opened.
     * @param sourcePort Specifies the FTDI port that is open.
     */
    public void onFTDIDeviceOpened(PowaFTDIPort sourcePort) { }
    /**
     * This callback is dispatched when the FTDI device's configuration has been changed or
     * when the requestFTDIPortConfiguration is called.
     * @param sourcePort Specifies the port of the FTDI device that the configuration applies to.
     * @param baudRate Specifies the FTDI device port's baud rate.
     * @param dataBits Specifies the FTDI device port's data bits.
     * @param parity Specifies the FTDI device port's parity.
     * @param stopBits Specifies the FTDI device port's stop bits.
     */
    public void onFTDIPortConfiguration(PowaFTDIPort sourcePort, PowaFTDIBaud baudRate, PowaFTDIDataBits dataBits, PowaFTDIParity parity, PowaFTDIStopBits stopBits) { }
    /**
     * This callback is dispatched when the FTDI device's control line states have been changed or
     * when the requestFTDIPortControlLineState is called.
     * @param sourcePort Specifies the port of the FTDI device that the control line states apply to.
     * @param isDTR Specifies the FTDI device port's DTR state.
     * @param isRTS Specifies the FTDI device port's RTS state.
     * @param isCTS Specifies the FTDI device port's CTS state.
     * @param isDSR Specified the FTDI device port's DSR state.
     */
    public void onFTDIPortControlLineState(PowaFTDIPort sourcePort, boolean isDTR, boolean isRTS, boolean isCTS, boolean isDSR) { }
    /**
     * This callback is dispatched when the FTDI device has data to dispatch.
     * @param sourcePort Specifies the FTDI port of the device that dispatched data.
     * @param data A byte array containing the received data.
     */
    public void onFTDIReceivedData(PowaFTDIPort sourcePort, byte[] data) { }
    
    /**
     * This callback is dispatched when HID device has been attached to the device's port.
     * @param sourcePort Specifies the port's HID device that the device has been attached to.
     * @param device Specifies the HID device that the device has been attached to.
     */
    public void onHIDDeviceAttached(PowaHIDPort sourcePort, PowaHIDType device) { }
    /**
     * This callback is dispatched when HID device has been detached from the device's port.
     * @param sourcePort Specifies the port of the HID device that the device has been detached from.
     * @param device Specifies the HID device that has been detached.
     */
    public void onHIDDeviceDetached(PowaHIDPort sourcePort, PowaHIDType device) { }
    /**
     * This callback is dispatched when the HID device has data to dispatch.
     * @param sourcePort Specifies the HID port of the device that dispatched data.
     * @param device Specifies the HID device that dispatched data.
     * @param data A byte array containing the received data.
     */
    public void onHIDReceivedData(PowaHIDPort sourcePort, PowaHIDType device, byte[] data) { }

    /**
     * This callback is dispatched when the printer is out of paper.
     */
    public void onPrinterOutOfPaper() { }
    /**
     * This callback is dispatched when the scanner connection state has changed.
     * @param state Specifies the scanner's new connection state.
     */
    public void onScannerConnectionStateChanged(ConnectionState state) { }
    /**
     * This callback is dispatched when the scanner initialization result is available.
     * @param result Specifies the scanner initialization result.
     */
    public abstract void onScannerInitialized(InitializedResult result);
    /**
     * This callback is dispatched when the scanner reads a barcode as text.
     * @param barcodeData Specifies the scanned barcode data.
     */
    public void onScannerRead(String barcodeData) { }
    /**
     * This callback is dispatched when the scanner reads a barcode as raw bytes.
     * @param barcodeRaw Specifies the raw scanned barcode data.
     */
    public void onScannerRead(byte[] barcodeRaw) { }
    /**
     * This callback is dispatched when USB device has been attached to the device's port.
     * @param sourcePort Specifies the USB port that the device has been attached to.
     */
    public void onUSBDeviceAttached(PowaUSBCOMPort sourcePort) { }
    /**
     * This callback is dispatched when USB device has been detached from the device's port.
     * @param sourcePort Specifies the USB port that the device has been detached from.
     */
    public void onUSBDeviceDetached(PowaUSBCOMPort sourcePort) { }
    /**
     * This callback is dispatched when the USB device has data to dispatch.
     * @param sourcePort Specifies the USB port of the device that dispatched data.
     * @param data A byte array containing the received data.
     */
    public void onUSBReceivedData(PowaUSBCOMPort sourcePort, byte[] data) { }

    /**
     * This callback is dispatched when the USB device information is available.
     * @param isSuccessful Specifies whether the USB information request was successful.
     * @param deviceInfo Contains the requested USB device's informaton.
     */
    public void onUSBDeviceInformation(boolean isSuccessful, PowaUSBDeviceInfo deviceInfo) { }
    /**
     * This callback is dispatched when the rotation sensor status is available.
     * @param status Specifies the rotation sensor's current status.
     */
    public void onRotationSensorStatus(RotationSensorStatus status) { }
    /**
     * This callback is dispatched when the MCU's bootload update process has failed.
     * @param error Contains the error that occured during the bootloader update process.
     */
    public void onMCUBootloaderUpdateFailed(BootloaderUpdateError error) { }
    /**
     * This callback is dispatched when the MCU's bootloader update has started.
     */
    public void onMCUBootloaderUpdateStarted() { }
    /**
     * This callback is dispatched when the MCU's bootloader update progress changes.
     * @param progress Specifies the bootloader update progress.
     */
    public void onMCUBootloaderUpdateProgress(int progress) { }
    /**
     * This callback is dispatched when the MCU's bootloader update has finished.
     */
    public void onMCUBootloaderUpdateFinished() { }
    /**
     * This callback is dispatched when the MCU's system configuration is available.
     * @param systemConfig A Map containing the system configuration data.
     */
    public void onMCUSystemConfiguration(Map systemConfig) { }
    /**
     * This callback is dispatched when the result of a print job is available.
     * @param result The result of the print job.
     */
    public void onPrintJobResult(PrintJobResult result) { }
}
