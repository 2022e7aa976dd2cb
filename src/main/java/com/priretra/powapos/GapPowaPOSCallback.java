package com.priretra.powapos;

import org.apache.commons.codec.binary.Hex;

import com.priretra.powapos.GapPowaPOS.PowaPeripheralEvent;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums.ConnectionState;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.BootloaderUpdateError;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.CashDrawerStatus;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.InitializedResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareAvailableResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareDownloadResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFirmwareHistoryResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaHIDPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaHIDType;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaUSBCOMPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PrintJobResult;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.RotationSensorStatus;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallback;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each SDK callback into a JavaScript event through GapPowaPOS.triggerEvent. Structured
 * results travel as JSON text inside the single string argument.
 */
public class GapPowaPOSCallback extends PowaPOSCallback {


    
    private final GapPowaPOS plugin;

    
    /**
     * Keeps the plugin only to send events. It is built while the plugin itself is still being
     * constructed, so nothing else may be called on it here.
     */
    public GapPowaPOSCallback(GapPowaPOS plugin){

        this.plugin = plugin;
    }

    @Override
	public void onAlert(String title, String message) {
		super.onAlert(title, message);
	}

	/**
	 * Gets triggered when a cash drawer is attached to the printer. 
	 */
	@Override
	public void onCashDrawerAttached() {	

		// Events without data send an empty string as the result.
		plugin.triggerEvent(PowaPeripheralEvent.onCashDrawerAttached, "");
	}

	/**
	 * Gets triggered when a cash drawer is detached from the printer.
	 */
	@Override
	public void onCashDrawerDetached() {	
		plugin.triggerEvent(PowaPeripheralEvent.onCashDrawerDetached, "");
	}

	/**
	 * This will trigger the status of the cash drawer attached to the printer
	 * @param status This will contain the status of the cash drawer
	 */
	@Override
	public void onCashDrawerStatus(CashDrawerStatus status) {
		plugin.triggerEvent(PowaPeripheralEvent.onCashDrawerStatus, status.toString());
	}

	/**
	 * When devices are detached the scanner will be automatically disconnected. 
	 * If you have chosen to write to a HID device manually you can use this method to check if there are any scanners attached to the module.
	 * @param port This will contain the port to where the scanner is plugged in.
	 * @param type This will contain the type of device which has been connected.
	 */
	@Override
	public void onHIDDeviceAttached(PowaHIDPort port, PowaHIDType type)
	{	
		// Exceptions are swallowed. A failure while building the payload, such as a null port or
		// type, means no event is sent at all.
		JSONObject result = new JSONObject();
		try {	
			result.put("port", port.toString());
			result.put("type", type.toString());

			plugin.triggerEvent(PowaPeripheralEvent.onHIDDeviceAttached, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * This will handle the detaching of the scanner
	 * @param port This will trigger an event when an scanner is detached from a USB port.
	 * @param type This will contain the type which has been detached
	 */
	@Override
	public void onHIDDeviceDetached(PowaHIDPort port, PowaHIDType type) {
		JSONObject result = new JSONObject();
		try {	
			result.put("port", port.toString());
			result.put("type", type.toString());

			plugin.triggerEvent(PowaPeripheralEvent.onHIDDeviceDetached, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * This will trigger an event when data is received from an HID device. The data is sent as a hex string.
	 * @param port This will contain the port to where the data is received
	 * @param type This will contain the type of HID device
	 * @param data Byte array data from the HID device
	 */
	@Override
	public void onHIDReceivedData(PowaHIDPort port, PowaHIDType type, byte[] data) {
		JSONObject result = new JSONObject();
		try {	
			result.put("port", port.toString());
			result.put("type", type.toString());
			// The bytes go through Hex.encodeHex and are sent as a String under "data".
			result.put("data", new String(Hex.encodeHex(data)));

			plugin.triggerEvent(PowaPeripheralEvent.onHIDReceivedData, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * This method will be triggered when the call to 'checkMCUAvailableFirmware' has been done. 
	 * Make sure you called checkMCUAvailableFirmware before handling this callback, otherwise you won't see a new result.
	 * @param firmwareResult This will contain the if the result was 'UPDATES_AVAILABLE = The new update is available to download' or 'NO_UPDATE_AVAILABLE = There is no new update'
	 * @param firmwareInfo This will contain the firmware information object received from the authentication server.
	 */
	@Override
	public void onMCUAvailableFirmwareResult(PowaFirmwareAvailableResult firmwareResult, PowaFirmwareInfo firmwareInfo) {;
		JSONObject result = new JSONObject();
		try {
			result.put("result", firmwareResult.toString());
			JSONObject firmware = new JSONObject();
			String version = "";
			String versionInfo = "";
			// A null firmwareInfo still yields a firmware object, with empty version and
			// versionInfo.
			if (firmwareInfo != null) {
				version = firmwareInfo.getVersion();
				versionInfo = firmwareInfo.getVersionInfo();
			}
			firmware.put("version", version);
			firmware.put("versionInfo", versionInfo);
			result.put("firmware", firmware);

			plugin.triggerEvent(PowaPeripheralEvent.onMCUAvailableFirmwareResult, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Gets triggered when the bootloader update procedure fails.
	 * @param error the reason why the update failed.
	 */
	@Override
	public void onMCUBootloaderUpdateFailed(BootloaderUpdateError error) {
		// The BootloaderUpdateError is not forwarded; JavaScript receives an empty string.
		plugin.triggerEvent(PowaPeripheralEvent.onMCUBootloaderUpdateFailed, "");
	}

	/**
	 * Gets triggered when the bootloader update procedure has finished 
	 */
	@Override
	public void onMCUBootloaderUpdateFinished() { 
		plugin.triggerEvent(PowaPeripheralEvent.onMCUBootloaderUpdateFinished, "");
	}

	/**
	 * Gets triggered when the bootloader update has made some progress.
	 * @param progress This will contain the percentage of completed update progress, 0 to 100
	 */
	@Override
	public void onMCUBootloaderUpdateProgress(int progress) {	
		// progress is sent as its decimal text, e.g. 42 becomes "42".
		plugin.triggerEvent(PowaPeripheralEvent.onMCUBootloaderUpdateProgress, String.valueOf(progress));
	}

	/**
	 * Gets triggered when the bootloader update procedure has started.
	 */
	@Override
	public void onMCUBootloaderUpdateStarted() {	
		plugin.triggerEvent(PowaPeripheralEvent.onMCUBootloaderUpdateStarted, "");
	}

	/**
	 * Gets triggered when the connection state of a MCU changes.
	 * @param connectionState This will contain a PowaConnectionState with the connection status.
	 */
	@Override
	public void onMCUConnectionStateChanged(ConnectionState connectionState)
	{	
		// The state travels as the enum constant name.
		plugin.triggerEvent(PowaPeripheralEvent.onMCUConnectionStateChanged, connectionState.toString());
	}

	/**
	 * If the call to 'downloadMCUFirmware' has been successful you will receive the firmware binary data inside the event when the result will be 'FIRMWARE_DOWNLOADED_SUCCESS' for this event.
	 * @param firmwareDownloadResult This will contain the result of the download.
	 * @param firmwareInfo This will contain the firmware information object received from the calbelia authentication server.
	 * @param firmwareData This will contain the firmware data from the file just downloaded, if the download was successful.
	 */
	@Override
	public void onMCUFirmwareDownloaded(PowaFirmwareDownloadResult firmwareDownloadResult, PowaFirmwareInfo firmwareInfo, byte[] firmwareData) {;
		JSONObject result = new JSONObject();
		try {
			result.put("result", firmwareDownloadResult.toString());
			JSONObject firmware = new JSONObject();
			String version = "";
			String versionInfo = "";
			if (firmwareInfo != null) {
				version = firmwareInfo.getVersion();
				versionInfo = firmwareInfo.getVersionInfo();
			}
			firmware.put("version", version);
			firmware.put("versionInfo", versionInfo);
			result.put("firmware", firmware);
			// firmwareData may be null, for example after an unsuccessful download. The field is
			// then an empty string rather than missing.
			result.put("firmwareData", firmwareData != null ? String.valueOf(Hex.encodeHex(firmwareData)) : "");

			plugin.triggerEvent(PowaPeripheralEvent.onMCUFirmwareDownloaded, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * If the call to the method 'requestMCUFirmwareHistory' has been set up by the user, you will receive the firmware history results inside this mehod.
	 * @param firmwareHistoryResult This will contain the firmware history result
	 * @param firmwareUpdates This will contain a list of type PowaFirmwareInfo with all the possible updates
	 */
	@Override
	public void onMCUFirmwareHistoryResult(PowaFirmwareHistoryResult firmwareHistoryResult, ArrayList firmwareUpdates) {
		JSONObject result = new JSONObject();
		try {
			result.put("result", firmwareHistoryResult.toString());
			JSONArray history = new JSONArray();
			// A null list gives an empty history array. Each element is cast to PowaFirmwareInfo;
			// any other type throws, the exception is swallowed and no event goes out.
			if (firmwareUpdates != null) {
				for (int i = 0; i < firmwareUpdates.size(); i++) {
					JSONObject firmware = new JSONObject();
					firmware.put("version", ((PowaFirmwareInfo) firmwareUpdates.get(i)).getVersion());
					firmware.put("versionInfo", ((PowaFirmwareInfo) firmwareUpdates.get(i)).getVersionInfo());
					history.put(firmware);
				}	
			}
			result.put("history", history);
			plugin.triggerEvent(PowaPeripheralEvent.onMCUFirmwareHistoryResult, result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Gets triggered when the firmware update procedure has finished.
	 */
	@Override
	public void onMCUFirmwareUpdateFinished() {
		plugin.triggerEvent(PowaPeripheralEvent.onMCUFirmwareUpdateFinished, "");
	}

	/**
	 * Gets triggered when the firmware update procedure has made some progress.
	 * @param progress This will contain the percentage of completed update progress, 0 to 100
	 */
	@Override
	public void onMCUFirmwareUpdateProgress(int progress) {
		plugin.triggerEvent(PowaPeripheralEvent.onMCUFirmwareUpdateProgress, String.valueOf(progress));
	}

	/**
	 * Gets triggered when the firmware update procedure has started.
	 */
	@Override
	public void onMCUFirmwareUpdateStarted() {
		plugin.triggerEvent(PowaPeripheralEvent.onMCUFirmwareUpdateStarted, "");
	}

	/**
	 * This will return the initialization enum result.
	 * @param initializedResult
	 */
	@Override
	public void onMCUInitialized(InitializedResult initializedResult)
	{	
		plugin.triggerEvent(PowaPeripheralEvent.onMCUInitialized, initializedResult.toString());
	}

	/**
	 * This will return a map of objects containing all the system configuration which CALBELIA has returned the results from.
	 * @param systemConfiguration This will contain a map of all the available system configurations.
	 */
	@Override
	public void onMCUSystemConfiguration(Map systemConfiguration) {
		JSONObject result = new JSONObject();
		for (Object obj : systemConfiguration.entrySet()) {
			// Keys must be Strings. Only JSONException is caught per entry, so one rejected value
			// is skipped while the rest are still sent. Any other exception leaves the method
			// without an event.
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;
			try {	
				// org.json removes a key whose value is null, so such entries do not appear in the
				// payload.
				result.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {}
		}
		plugin.triggerEvent(PowaPeripheralEvent.onMCUSystemConfiguration, result.toString());
	}


	/**
	 * This will receive a callback when a print job has been received.
	 */
	@Override
	public void onPrintJobResult(PrintJobResult printJobResult)
	{	
		plugin.triggerEvent(PowaPeripheralEvent.onPrintJobResult, printJobResult.toString());
	}

	/**
	 * The printer can send the paper is out (or tear bar stuck) signal to the application.
	 */
	@Override
	public void onPrinterOutOfPaper() {		
		plugin.triggerEvent(PowaPeripheralEvent.onPrinterOutOfPaper, "");
	}


	/**
	 * Gets the status from a just requested rotation sensor
	 * @param sensorData This is the status of the rotation sensor
	 */
	@Override
	public void onRotationSensorStatus(RotationSensorStatus sensorData) {
		plugin.triggerEvent(PowaPeripheralEvent.onRotationSensorStatus, sensorData.toString());
	}

	/**
	 * This will trigger an event when the connection state of the scanner changes. You will need to provide your own UI update or logic handling here after this is triggered
	 * @param connectionState You will receive the connection state from the scanner. This can differ from REQUIRES_BLUETOOTH_PAIRING, DISCONNECTED and CONNECTED
	 */
	@Override
	public void onScannerConnectionStateChanged(ConnectionState connectionState) {
		plugin.triggerEvent(PowaPeripheralEvent.onScannerConnectionStateChanged, connectionState.toString());
	}

	/**
	 * Gets triggered when the binding with the scanner is successful.
	 * @param initializedResult the result of the binding process.
	 */
	@Override
	public void onScannerInitialized(InitializedResult initializedResult) {
		plugin.triggerEvent(PowaPeripheralEvent.onScannerInitialized, initializedResult.toString());
	}

	/**
	 * This will trigger the result data of the scanner.
	 * @param scannerData This contains a converted string results from the scanner. Notice: You can't use startReceipt() with this event.
	 */
	@Override
	public void onScannerRead(String scannerData) {
		// The scanner text is passed as is; triggerEvent escapes it for JavaScript.
		plugin.triggerEvent(PowaPeripheralEvent.onScannerRead, scannerData);
	}

	/**
	 * This will trigger the result data of the scanner as a hex string.
	 * @param data This contains the bytes received by the scanner.
	 */
	@Override
	public void onScannerRead(byte[] data) {
		// Raw bytes are reported under a separate event name, onScannerReadInHex, so JavaScript
		// can tell the two overloads apart.
		String scannerData = new String(Hex.encodeHex(data));
		plugin.triggerEvent(PowaPeripheralEvent.onScannerReadInHex, scannerData);
	}

	/**
	 * Gets triggered when the USB device on the specified port is attached.
	 * @param port the port which the USB device will be connected to.
	 */
	@Override
	public void onUSBDeviceAttached(PowaUSBCOMPort port) {	
		plugin.triggerEvent(PowaPeripheralEvent.onUSBDeviceAttached, port.toString());
	}

	/**
	 * Gets triggered when the USB device on the specified port is detached.
	 * @param port the port which the USB device is disconnected from.
	 */
	@Override
	public void onUSBDeviceDetached(PowaUSBCOMPort port) {		
		plugin.triggerEvent(PowaPeripheralEvent.onUSBDeviceDetached, port.toString());
	}

	/**
	 * Gets triggered when the USB device is requested for it's information. This has to be requested the first time you want to see any new data!
	 * @param usbDeviceAttached This will return true/false if there are any new USB devices found and connected to the CALBELIA emv module
	 * @param usbDeviceInfo This will contain the PowaUSBDeviceInfo of the device.
	 */
	@Override
	public void onUSBDeviceInformation(boolean usbDeviceAttached, PowaUSBDeviceInfo usbDeviceInfo) {
		JSONObject result = new JSONObject();
		try {
			// A null usbDeviceInfo still yields an info object, without pid and vid.
			result.put("deviceIsAttached", usbDeviceAttached);
			
			JSONObject info = new JSONObject();
			if (usbDeviceInfo != null) {
				info.put("pid", usbDeviceInfo.pid);
				info.put("vid", usbDeviceInfo.vid);
			}
			result.put("info", info);
			plugin.triggerEvent(PowaPeripheralEvent.onUSBDeviceInformation, result.toString());
		} catch (Exception e) {}
	}

	/**
	 * When receiving data from a USB device with a specific USB port, this will trigger the data from that port to any application who use's it.
	 * @param port
	 * @param data Raw byte data which have been returned from an custom USB peripheral
	 */
	@Override
	public void onUSBReceivedData(PowaUSBCOMPort port, byte[] data) {
		JSONObject result = new JSONObject();
		try {
			result.put("port", port.toString());
			// The data goes through Hex.encodeHex and then String.valueOf before it is put in the payload.
			result.put("data", String.valueOf(Hex.encodeHex(data)));
			plugin.triggerEvent(PowaPeripheralEvent.onUSBReceivedData, result.toString());
		} catch (Exception e) {}
	}
}
