package com.priretra.powapos;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.calbelia.android.sdk.powapos.PowaPOS;
import com.calbelia.android.sdk.powapos.PowaPOSAssetsConfig;
import com.calbelia.android.sdk.powapos.PowaReceiptBuilder;
import com.calbelia.android.sdk.powapos.PowaTextProperties;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallback;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaDeviceInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GapPowaPOS extends CordovaPlugin {

	private static final String TAG = "GapPowaPOS";
	/**
	 * Null until init runs. Every hardware action goes through getPowaPos(), so before init they
	 * fail with a NullPointerException and are reported through execute's error path.
	 */
	public PowaPOS powaPOS;
	public PowaPOSAssetsConfig config;
	public PowaReceiptBuilder receiptBuilder;
	public List scanners;

	/**
	 * Created during field initialisation, before Cordova sets up the plugin. The callback only
	 * stores the reference, and it reaches PowaPOS only when init builds the driver.
	 */
	private PowaPOSCallback powaPOSCallback = new GapPowaPOSCallback(this);


	/**
	 * Order matters here. config receives getPowaPos(), so powaPOS must exist before the config is
	 * built, and createSDK() runs last on the finished config. Each call replaces all three
	 * instances.
	 */
	private void createDrivers() {
		disposeSDK();
		receiptBuilder = new PowaReceiptBuilder();
		//creates the driver
		powaPOS = new PowaPOS(cordova.getActivity().getBaseContext(), powaPOSCallback);
		//creates the config file
		config = new PowaPOSAssetsConfig(cordova.getActivity().getBaseContext(), getPowaPos(), "www/powapossdk/config.xml");
		
		//creates the profiles from config file
		config.createSDK();
	}

	/**
	 * The null check makes dispose a no-op before init. The field is kept afterwards, so later
	 * actions still reach the disposed instance.
	 */
	private void disposeSDK() {
		//if sdk is initialized, dispose it
		if (getPowaPos() != null) {
			getPowaPos().dispose();
		}
	}


	/**
	 * All ReceiptBuilder_* actions need init first. Until then receiptBuilder is null and the call
	 * fails into execute's error path.
	 */
	public boolean ReceiptBuilder_addImage(JSONArray args, CallbackContext callbackContext) throws JSONException {

		String path = args.getString(0);
		receiptBuilder.addImage(path);

		callbackContext.success();
	    return true;
	}

	public boolean ReceiptBuilder_addText(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String text = args.getString(0);
		String powaTextAlignment = args.getString(1);
		JSONObject textProprs = args.getJSONObject(2);
		// valueOf must match a constant name exactly, case included. An unknown name throws
		// IllegalArgumentException, which execute reports as an error. args[2] must hold both
		// typeFace and textSize, or getString or getInt throws.
		PowaPOSEnums.PowaTextAlignment textAlignment = PowaPOSEnums.PowaTextAlignment.valueOf(powaTextAlignment);
		PowaTextProperties textProperties = new PowaTextProperties(textProprs.getString("typeFace"), textProprs.getInt("textSize"));

		
		receiptBuilder.addText(text, textAlignment, textProperties);

		callbackContext.success();
	    return true;
	}


	public boolean ReceiptBuilder_getBitmap(JSONArray args, CallbackContext callbackContext) {

		Bitmap image = receiptBuilder.getBitmap();


		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. A null bitmap from the builder
		// makes this line throw into execute's error path.
		image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		// NO_WRAP yields a single line with no line breaks. Every 3 bytes become 4 characters,
		// e.g. 300 PNG bytes become 400 characters.
		String encoded = Base64.encodeToString(byteArray, Base64.NO_WRAP);


		callbackContext.success(encoded);
	    return true;
	}

	public boolean ReceiptBuilder_reset(JSONArray args, CallbackContext callbackContext) {

		receiptBuilder.reset();


		
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to make a call to a web service API, this call may require a username and password.
	 * Tries to check if there is a newer firmware available in the CALBELIA portal. If the firmware is available in the PowaPOSCallback you will receive an event 'onMCUAvailableFirmwareResult'
	 * @param calbeliaChip This is the MCU name you would like to check the firmware for
	 */
	public boolean checkMCUAvailableFirmware(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String calbeliaChip = args.getString(0);
		// success only acknowledges the request. The result arrives later as the
		// onMCUAvailableFirmwareResult event.
		getPowaPos().getMCU().checkMCUAvailableFirmware(calbeliaChip);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to make a call to a web service API, this call may require a username and password.
	 * Tries to check if there is a newer firmware available in the CALBELIA portal. If the firmware is available in the PowaPOSCallback you will receive an event 'onMCUAvailableFirmwareResult'
	 * @param calbeliaChip This is the MCU name you would like to check the firmware for
	 */
	public boolean checkMCUAvailableFirmwareWithCredentials(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String calbeliaChip = args.getString(0);
		String login = args.getString(1);
		String password = args.getString(2);
		getPowaPos().getMCU().checkMCUAvailableFirmware(calbeliaChip, login, password);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to dispose all native drivers located inside the PowaPOSSDK
	 */
	public boolean dispose(JSONArray args, CallbackContext callbackContext) {
		disposeSDK();
		callbackContext.success();
	    return true;
	}


	/**
	 * Use this method to download the firmware from the calbelia authentication server. If the firmware is downloaded successfully, you will receive a callback 'onMCUFirmwareDownloaded'
	 * @param fileToCheck
	 * @param firmwareVersion
	 */
	public boolean downloadMCUFirmware(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String fileToCheck = args.getString(0);
		String firmwareVersion = args.getString(1);
		// The download result, together with the firmware bytes, arrives later as
		// onMCUFirmwareDownloaded.
		getPowaPos().getMCU().downloadMCUFirmware(fileToCheck, firmwareVersion);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to download the firmware from the calbelia authentication server. If the firmware is downloaded successfully, you will receive a callback 'onMCUFirmwareDownloaded'
	 * @param fileToCheck
	 * @param firmwareVersion
	 */
	public boolean downloadMCUFirmwareWithCredentials(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String fileToCheck = args.getString(0);
		String firmwareVersion = args.getString(1);
		String login = args.getString(2);
		String password = args.getString(3);
		getPowaPos().getMCU().downloadMCUFirmware(fileToCheck, login, password, firmwareVersion);
		callbackContext.success();
	    return true;
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			Log.d(TAG, "execute");
			Log.d(TAG, String.valueOf(this.getClass()));
			Log.d(TAG, action);
			// arguments of the credential actions contain a login and password
			Log.d(TAG, action.endsWith("WithCredentials") ? "[redacted]" : String.valueOf(args));
			// Actions are dispatched by reflection. The action string must equal the name of a
			// public method of this class that takes (JSONArray, CallbackContext) and returns a
			// Boolean, so renaming such a method renames the JavaScript action. Unknown actions,
			// bad arguments and exceptions thrown inside the invoked method all end in the catch
			// below.
			return ((Boolean)getClass().getMethod(action, JSONArray.class, CallbackContext.class).invoke(this, args, callbackContext)).booleanValue();
		}
		catch(Exception exception) {
			Log.e(TAG, "execute failed: " + action, exception);
			
			// The reported text comes from PowaException.getLastMessage(), not from the caught
			// exception. The error callback and onSDKError therefore carry whatever the SDK last
			// recorded.
			PowaLog.getInstance().log(TAG, "Exception: "+PowaException.getLastMessage());

			if (callbackContext != null) {
				callbackContext.error(PowaException.getLastMessage());
			}

			// Besides answering this one call, every failure is also broadcast as the onSDKError
			// event, which is not a PowaPeripheralEvent constant.
			triggerEvent("onSDKError", PowaException.getLastMessage());
			return false;
		}
	}

	/**
	 * Get's an list with the available scanners (bluetooth or usb serial). You will need to make your own UI for this to show which scanners are available
	 * The list of available scanners is sent to the callback.
	 */
	public boolean getAvailableScanners(JSONArray args, CallbackContext callbackContext) {

		// Kept in a field so selectScanner can map the index chosen in JavaScript back to the
		// device object.
		scanners = getPowaPos().getScanner().getAvailableScanners();
		JSONArray scannersJSON = getJSONDeviceList(scanners);

		callbackContext.success(scannersJSON);
	    return true;
	}

	/**
	 * Returns the connection state of the currently connected MCU.
	 */
	public boolean getMCUConnectionState(JSONArray args, CallbackContext callbackContext) {
		String connectionState = getPowaPos().getMCU().getConnectionState().toString();
		callbackContext.success(connectionState);
	    return true;
	}

	/**
	 * Collects information from the currently connected MCU. This wil return an Object with the type PowaDeviceInfo defined inside the SDK
	 */
	public boolean getMCUInformation(JSONArray args, CallbackContext callbackContext) throws JSONException {
		List<PowaDeviceInfo> info = getPowaPos().getMCU().getMCUInformation();
		JSONArray powaDevices = new JSONArray();
		// One JSON object is produced per device, so an empty list yields [].
		for (PowaDeviceInfo powaDeviceInfo : info) {
			JSONObject powaDevice = new JSONObject();

			powaDevice.put("deviceType", powaDeviceInfo.deviceType);
			powaDevice.put("firmwareVersion", powaDeviceInfo.firmwareVersion);
			powaDevice.put("hardwareVersion", powaDeviceInfo.hardwareVersion);
			powaDevice.put("serialNumber", powaDeviceInfo.serialNumber);

			powaDevices.put(powaDevice);
		}

		callbackContext.success(powaDevices);
	    return true;
	}


	/**
	 * Collects information from the currently connected scanner. This wil return an Object with the type PowaScannerInfo defined inside the SDK
	 */
	public boolean getScannerInformation(JSONArray args, CallbackContext callbackContext) throws JSONException {
		PowaScannerInfo info = getPowaPos().getScanner().getScannerInformation();
		JSONObject scannerInfo = new JSONObject();

		scannerInfo.put("firmwareVersion", info.firmwareVersion);
		scannerInfo.put("hardwareVersion", info.hardwareVersion);
		scannerInfo.put("serialNumber", info.serialNumber);
		scannerInfo.put("autoSleepTime", info.autoSleepTime);
		scannerInfo.put("bluetoothName", info.bluetoothName);
		scannerInfo.put("friendlyName", info.friendlyName);
		scannerInfo.put("fullChargeThreshold", info.fullChargeThreshold);
		scannerInfo.put("lowBatteryThreshold", info.lowBatteryThreshold);
		scannerInfo.put("cutOffThreshold", info.cutOffThreshold);
		scannerInfo.put("macAddress", info.macAddress);
		scannerInfo.put("manufacturingDate", info.manufacturingDate);
		scannerInfo.put("modelNumber", info.modelNumber);

		callbackContext.success(scannerInfo);
	    return true;
	}

	/**
	 * initializes the PowaReceiptBuilder class and  PowaPOSAssetsConfig with the profiles defined in the config.xml file
	 */

	public boolean init(JSONArray args, CallbackContext callbackContext) {
		Log.d(TAG, "ENTRO AL INI");
		createDrivers();
		callbackContext.success();
	    return true;
	}

	/**
	 * Initializes the MCU within the calbeLia EMV module.
	 */
	public boolean initializeMCU(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().initializeMCU();
		callbackContext.success();
	    return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs after the base cleanup. Without a prior init it does nothing.
		disposeSDK();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes intents delivered to the running activity on to the SDK, using the application
		// context rather than the activity.
		PowaPOS.onNewIntent(cordova.getActivity().getApplicationContext(), intent);
	}

	/**
	 * Opens the cashdrawer, if you receive the callback 'onCashDrawerAttached' this is active
	 */
	public boolean openCashDrawer(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getCashDrawer().openCashDrawer();
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to print a barcode on the receipt printer.
	 * @param type This is a PowaPrintBarCodeType
	 * @param data String which will be used to generate a barcode
	 */
	public boolean printBarCode(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaPrintBarCodeType = args.getString(0);
		String data = args.getString(1);
		PowaPOSEnums.PowaPrintBarCodeType type = PowaPOSEnums.PowaPrintBarCodeType.valueOf(powaPrintBarCodeType);
		getPowaPos().getPrinter().printBarCode(type, data);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to print a barcode on the receipt printer.
	 * @param type This is a PowaPrintBarCodeType
	 * @param data Byte array which will be used to generate a barcode
	 */
	public boolean printBarCodeWithHex(JSONArray args, CallbackContext callbackContext) throws DecoderException, JSONException {
		String powaPrintBarCodeType = args.getString(0);
		String dataAsHexString = args.getString(1);
		PowaPOSEnums.PowaPrintBarCodeType type = PowaPOSEnums.PowaPrintBarCodeType.valueOf(powaPrintBarCodeType);
		// The string is turned into bytes by Hex.decodeHex. Its checked DecoderException,
		// like the JSONException, reaches execute's catch.
		byte[] data = Hex.decodeHex(dataAsHexString.toCharArray());
		
		getPowaPos().getPrinter().printBarCode(type, data);

		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to pass a custom set of bytes to the calbeLia EMV module. this byte array can contain a few commands like CRLF or for opening drawers.
	 * @param data byte array which contains a command set
	 */
	public boolean printData(JSONArray args, CallbackContext callbackContext) throws JSONException {

		JSONArray powaReceiptLines = args.getJSONArray(0);

		byte[] data = new byte[powaReceiptLines.length()];

		for (int i = 0; i < powaReceiptLines.length(); i++) { 
		   // The cast keeps only the low 8 bits of each number: 255 becomes 0xFF (-1), 256 becomes
		   // 0, 300 becomes 44. An empty array passes a zero-length buffer.
		   data[i] = (byte) powaReceiptLines.getInt(i);
		} 
			
		
		getPowaPos().getPrinter().printData(data);

		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to print a image on the receipt printer.
	 * @param path This is the path of the image you would like to print. Format should be : www/images/logo.png
	 * @param position This can be 0 = left, 1= centre, 2 = right
	 */
	public boolean printImage(JSONArray args, CallbackContext callbackContext) throws JSONException  {

		String path = args.getString(0);
		// position is passed through unchecked; the documented values are 0 to 2.
		int position = args.getInt(1);
		getPowaPos().getPrinter().printImage(path, position);
		callbackContext.success();
	    return true;
	}


	/**
	 * Use this method to print a image on the receipt printer.
	 * @param path This is the path of the image you would like to print. 
	 */
	public boolean printImageFromPath(JSONArray args, CallbackContext callbackContext) throws JSONException  {
		String path = args.getString(0);
		int position = args.getInt(1);

		// The path is opened through the AssetManager, so it is relative to the app's assets
		// folder. A missing or undecodable file yields null, which is passed on to printImage
		// unchanged.
		Bitmap image = getBitmapFromAsset(path);


		getPowaPos().getPrinter().printImage(image, position);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to print a QR code on the receipt printer.
	 * @param magnification The magnification size
     * @param errorCorrection The error correction level
     * @param mode The coding mode for the QR code
	 * @param data data which will be used to generate a QR code
	 */
	public boolean printQRCode(JSONArray args, CallbackContext callbackContext) throws JSONException {

		String powaPrintQRCodeMagnification = args.getString(0);
		String powaPrinterQRCodeErrorCorrection = args.getString(1);
		String powaPrintQRCodeMode = args.getString(2);
		String data = args.getString(3);

		getPowaPos().getPrinter().printQRCode(
			PowaPOSEnums.PowaQRCodeMagnification.valueOf(powaPrintQRCodeMagnification),
			PowaPOSEnums.PowaQRCodeErrorCorrection.valueOf(powaPrinterQRCodeErrorCorrection),
			PowaPOSEnums.PowaQRCodeMode.valueOf(powaPrintQRCodeMode), 
			data
		);
		callbackContext.success();
	    return true;
	}


	/**
	 * Use this method to print a QR code on the receipt printer.
	 * @param magnification The magnification size
     * @param errorCorrection The error correction level
     * @param mode The coding mode for the QR code
	 * @param data Byte array which will be used to generate a QR code
	 */
	public boolean printQRCodeWithHex(JSONArray args, CallbackContext callbackContext) throws DecoderException, JSONException {

		String powaPrintQRCodeMagnification = args.getString(0);
		String powaPrinterQRCodeErrorCorrection = args.getString(1);
		String powaPrintQRCodeMode = args.getString(2);
		String dataAsHexString = args.getString(3);
		// Same conversion as in printBarCodeWithHex. The three enum arguments come first, and each
		// must be an exact constant name.
		byte[] data = Hex.decodeHex(dataAsHexString.toCharArray());

		getPowaPos().getPrinter().printQRCode(
			PowaPOSEnums.PowaQRCodeMagnification.valueOf(powaPrintQRCodeMagnification),
			PowaPOSEnums.PowaQRCodeErrorCorrection.valueOf(powaPrinterQRCodeErrorCorrection),
			PowaPOSEnums.PowaQRCodeMode.valueOf(powaPrintQRCodeMode), 
			data
		);

		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to print the current receipt that has been initiated by calling PowaPrinter.startReceipt();
	 */
	public boolean printReceipt(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getPrinter().printReceipt();
		callbackContext.success();
	    return true;
	}
	

	/**
	 * Use this method to print a string on the receipt printer.
	 * @param data string which will be printed
	 */
	public boolean printText(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String data = args.getString(0);
		getPowaPos().getPrinter().printText(data);
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this method to collect the cash drawer status. This might be 3 possible options which will be PowaCashDrawerStatus: OPEN, CLOSE, ERROR
	 */
	public boolean requestCashDrawerStatus(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getCashDrawer().requestCashDrawerStatus();
		callbackContext.success();
	    return true;
	}

	/**
	 * This method will fetch all the available versions of the firmware within the CALBELIA Authentication portal. If there are new firmwares available you will receive a callback 'onMCUFirmwareHistoryResult'
	 * @param calbeliaChip CALBELIA chip identifier
	 */
	public boolean requestMCUFirmwareHistory(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String calbeliaChip = args.getString(0);
		// The list arrives later as the onMCUFirmwareHistoryResult event.
		getPowaPos().getMCU().requestMCUFirmwareHistory(calbeliaChip);
		callbackContext.success();
	    return true;
	}

	/**
	 * This method will fetch all the available versions of the firmware within the CALBELIA Authentication portal. If there are new firmwares available you will receive a callback 'onMCUFirmwareHistoryResult'
	 * @param calbeliaChip CALBELIA chip identifier
	 */
	public boolean requestMCUFirmwareHistoryWithCredentials(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String calbeliaChip = args.getString(0);
		String login = args.getString(1);
		String password = args.getString(2);
		getPowaPos().getMCU().requestMCUFirmwareHistory(calbeliaChip, login, password);
		callbackContext.success();
	    return true;
	}

	/**
	 * Request's the 'sensor' status from the calbelia EMV module. Triggers callback event onRotationSensorStatus when data has been requested and is available.
	 */
	public boolean requestMCURotationSensorStatus(JSONArray args, CallbackContext callbackContext) {
		// The status arrives as the onRotationSensorStatus event.
		getPowaPos().getMCU().requestMCURotationSensorStatus();
		callbackContext.success();
		return true;
	}

	/**
	 * Returns all the 'system' configuration where there might be attached paripherals.
	 */
	public boolean requestMCUSystemConfiguration(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getMCU().requestMCUSystemConfiguration();
		callbackContext.success();
	    return true;
	}


	/**
	 * Returns the USB port information, if it is attached you will receive the PID and VID
	 * @param port This is an PowaUsbPort where it will be checked for attached devices
	 */
	public boolean requestUSBDeviceInformation(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaUsbPort = args.getString(0);
		PowaPOSEnums.PowaPort port = PowaPOSEnums.PowaPort.valueOf(powaUsbPort);
		getPowaPos().getMCU().requestUSBDeviceInformation(port);
		callbackContext.success();
	    return true;
	}

	/**
	 * This only acknowledges the call. The receipt builder is cleared by ReceiptBuilder_reset
	 * instead.
	 */
	public boolean reset(JSONArray args, CallbackContext callbackContext){
		callbackContext.success();
	    return true;
	}

	/**
	 * Resets the state, reconnect or connects to the peripherals
	 */
	public boolean resetMCU(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getMCU().restart();
		callbackContext.success();
	    return true;
	}

	/**
	 * Resets the printer
	 */
	public boolean resetPrinter(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getPrinter().resetPrinter();
		callbackContext.success();
	    return true;
	}

	/**
	 * This method is used to beep your scanner at a specific moment.
	 * @param type PowaScannerBeepType to beep
	 */
	public boolean scannerBeep(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaScannerBeepType = args.getString(0);
		PowaPOSEnums.PowaScannerBeep type = PowaPOSEnums.PowaScannerBeep.valueOf(powaScannerBeepType);
		getPowaPos().getScanner().scannerBeep(type);
		callbackContext.success();
	    return true;
	}

	/**
	 * This method is used to connect to an scanner. If successful you will receive a 'onScannerInitialized' and 'onScannerConnectionStateChanged' with the connected status
	 * @param powaDevice PowaDeviceObject which holds all the information
	 */
	public boolean selectScanner(JSONArray args, CallbackContext callbackContext) throws JSONException {
		int selectedIndex = args.getInt(0);
		// The index refers to the list from the latest getAvailableScanners call. Before that call
		// scanners is null, and an index out of range throws; both are reported through execute's
		// error path.
		PowaDeviceObject powaDevice = (PowaDeviceObject) scanners.get(selectedIndex);

		getPowaPos().getScanner().selectScanner(powaDevice);

		callbackContext.success();
	    return true;
	}

	/**
	 * Set's the code page to a specific one, this should be set once based on your country region because this will handle the correct currency and type of characters
	 * @param codePage PowaCodePage which will be used internally
	 */
	public boolean setCodePage(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaCodePage = args.getString(0);
		PowaPOSEnums.PowaCodePage codePage = PowaPOSEnums.PowaCodePage.valueOf(powaCodePage);
		getPowaPos().getPrinter().setCodePage(codePage);
		callbackContext.success();
	    return true;
	}

	/**
	 * Set's the type of PowaFont which will be used
	 * @param font PowaPrintFont set's the type of font which will be used
	 */
	public boolean setFont(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaPrintFont = args.getString(0);
		PowaPOSEnums.PowaPrintFont font = PowaPOSEnums.PowaPrintFont.valueOf(powaPrintFont);
		getPowaPos().getPrinter().setFont(font);
		callbackContext.success();
	    return true;
	}

	/**
	 * Set's the type of PowaPrintFormat which will be used
	 * @param format PowaPrintFormat set's the format type which will be used
	 */
	public boolean setFormat(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String powaPrintFormat = args.getString(0);
		PowaPOSEnums.PowaPrintFormat format = PowaPOSEnums.PowaPrintFormat.valueOf(powaPrintFormat);
		getPowaPos().getPrinter().setFormat(format);
		callbackContext.success();
	    return true;
	}

	/**
	 * This will set's the calbelia module with printer settings that you can change according to your needs
	 * @param powaPrinterSettings PowaPrinterSettings to define printer settings
	 */
	public boolean setPrinterSettings(JSONArray args, CallbackContext callbackContext) throws JSONException  {
		JSONObject powaPrinterSettingsParameter = args.getJSONObject(0);

		PowaPrinterSettings powaPrinterSettings = new PowaPrinterSettings();

		// isNull is true both for a missing key and for an explicit JSON null. Either one leaves
		// that setting at the PowaPrinterSettings default.
		if (!powaPrinterSettingsParameter.isNull("leftMargin")) {
			powaPrinterSettings.setLeftMargin(powaPrinterSettingsParameter.getInt("leftMargin"));	
		}

		if (!powaPrinterSettingsParameter.isNull("printingQuality")) {
			powaPrinterSettings.setPrintingQuality(powaPrinterSettingsParameter.getInt("printingQuality"));	
		}

		if (!powaPrinterSettingsParameter.isNull("printingSpeed")) {
			// printingSpeed is given as an enum constant name, not a number.
			powaPrinterSettings.setPrintingSpeed(PowaPOSEnums.PowaPrintingSpeed.valueOf(powaPrinterSettingsParameter.getString("printingSpeed")));		
		}

		if (!powaPrinterSettingsParameter.isNull("printingArea")) {
			powaPrinterSettings.setPrintingArea(powaPrinterSettingsParameter.getInt("printingArea"));			
		}

		if (!powaPrinterSettingsParameter.isNull("barCodeWideWidth")) {
			powaPrinterSettings.setBarCodeWideWidth(powaPrinterSettingsParameter.getInt("barCodeWideWidth"));
		}

		if (!powaPrinterSettingsParameter.isNull("barCodeNarrowWidth")) {
			powaPrinterSettings.setBarCodeNarrowWidth(powaPrinterSettingsParameter.getInt("barCodeNarrowWidth"));
		}

		//sets the settings for the internal driver
		getPowaPos().getPrinter().setPrinterSettings(powaPrinterSettings);
		callbackContext.success();
	    return true;
	}

	/**
	 * This method will enable or disable the scanner wheter it will auto scan or not.
	 * @param isAutoScan boolean
	 */
	public boolean setScannerAutoScan(JSONArray args, CallbackContext callbackContext) throws JSONException {
		int powaScannerAutoScanEnabled = args.getInt(0);
		// Any nonzero number enables auto scan, and 0 disables it.
		getPowaPos().getScanner().setScannerAutoScan(powaScannerAutoScanEnabled != 0);
		callbackContext.success();

	    return true;
	}

	/**
	 * Use this to handle the interactions. Only use startReceipt() when using the ReceiptBuilder functions
	 */
	public boolean startReceipt(JSONArray args, CallbackContext callbackContext) {
		getPowaPos().getPrinter().startReceipt();
		callbackContext.success();
	    return true;
	}

	/**
	 * Use this to handle the USB data from custom devices. You will receive the data as byte array data inside the 'onUSBReceivedData' callback
	 */
	public boolean writeUSBData(JSONArray args, CallbackContext callbackContext) throws DecoderException, JSONException
	{
		String powaUSBCOMPort = args.getString(0);
		// The data string is converted before the port name is checked, so bad data fails before a
		// bad port does.
		byte[] data = Hex.decodeHex(args.getString(1).toCharArray());
		PowaPOSEnums.PowaUSBCOMPort port = PowaPOSEnums.PowaUSBCOMPort.valueOf(powaUSBCOMPort);
		getPowaPos().getUSB().writeUSBData(port, data);
		callbackContext.success();
	    return true;
	}

	
	public boolean updateMCUBootloader(JSONArray args, CallbackContext callbackContext) throws DecoderException, JSONException {
		String str = args.getString(0);

		// success only means the call returned. Progress, completion and failure arrive later as
		// onMCUBootloaderUpdate* events.
		byte[] data = Hex.decodeHex(str.toCharArray());

		getPowaPos().getMCU().updateMCUBootloader(data);
		callbackContext.success();
	    return true;
	}

	public boolean updateMCUFirmware(JSONArray args, CallbackContext callbackContext) throws DecoderException, JSONException  {
		String str = args.getString(0);

		byte[] data = Hex.decodeHex(str.toCharArray());
		// As with the bootloader, the outcome arrives afterwards as onMCUFirmwareUpdate* events.
		getPowaPos().getMCU().updateMCUFirmware(data);
		callbackContext.success();
	    return true;
	}
	

	public void triggerEvent(PowaPeripheralEvent powaPeripheralEvent, String result) {
		// the result is passed as an escaped JavaScript string literal
		final String js = String.format("GapPowaPOS.private.triggerEvent('%s', %s);", powaPeripheralEvent.toString(), JSONObject.quote(result));
		this.webView.sendJavascript(js);
	}

	public void triggerEvent(String eventName, String result) {
		// the result is passed as an escaped JavaScript string literal
		final String js = String.format("GapPowaPOS.private.triggerEvent('%s', %s);", eventName, JSONObject.quote(result));
		this.webView.sendJavascript(js);
	}

	private JSONObject getJSONDevice(PowaDeviceObject powaDeviceObject) throws JSONException {
		JSONObject powaDevice = new JSONObject();
		powaDevice.put("Name", powaDeviceObject.getName());
		powaDevice.put("MacAddress", powaDeviceObject.getMacAddress());
		powaDevice.put("Position", powaDeviceObject.getPosition());
		
	
		return powaDevice;
	}

	private JSONArray getJSONDeviceList(List scanners) {
		JSONArray scannersJSON = new JSONArray();

		for (int i = 0; i < scanners.size(); i++) {
			PowaDeviceObject scanner = (PowaDeviceObject) scanners.get(i);
			try{
				// A device whose conversion throws is left out. That shifts later JSON indexes
				// relative to the scanners list that selectScanner indexes into.
				scannersJSON.put(getJSONDevice(scanner));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return scannersJSON;
	}

	/**
	 *
	 * @return an instance of the generic PowaPOS driver.
	 */
	private PowaPOS getPowaPos() {
		return powaPOS;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded. In that case the exception is only
	 * printed.
	 */
	private Bitmap getBitmapFromAsset(String filePath) {

		AssetManager assetManager = cordova.getActivity().getAssets();
		Bitmap bitmap = null;
		try (InputStream is = assetManager.open(filePath)) {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Constant names are sent verbatim as event names to JavaScript. Renaming one changes the
	 * event that listeners must subscribe to.
	 */
	public enum PowaPeripheralEvent {
	
		onMCUInitialized,
		onMCUAvailableFirmwareResult,
		onMCUFirmwareHistoryResult,
		onMCUFirmwareDownloaded,
		onMCUConnectionStateChanged,
		onMCUFirmwareUpdateStarted,
		onMCUFirmwareUpdateProgress,
		onMCUFirmwareUpdateFinished,
		onMCUBootloaderUpdateStarted,
		onMCUBootloaderUpdateProgress,
		onMCUBootloaderUpdateFinished,
		onMCUBootloaderUpdateFailed,
		onMCUSystemConfiguration,


		onPrintJobResult,
		onPrinterOutOfPaper,
	

	
		onCashDrawerStatus,
		onCashDrawerAttached,
		onCashDrawerDetached,


		onRotationSensorStatus,

		onUSBDeviceAttached,
		onUSBDeviceDetached,
		onUSBReceivedData,
		onUSBDeviceInformation,

		onHIDReceivedData,
		onHIDDeviceDetached,
		onHIDDeviceAttached,


	
		onScannerInitialized,
		onScannerRead,
		onScannerConnectionStateChanged,
		onScannerReadInHex
	}

}
