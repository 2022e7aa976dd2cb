/*
 * Call getMode to start detection. It reports before returning in every case except one: a
 * matching device without permission, where it registers permissionReceiver, asks UsbManager for
 * permission and reports later from that broadcast. The attached-device search runs before the
 * accessory search, so a matching device wins, and once one is found the accessory list is never
 * checked, even if permission is then denied. cancel sets a flag and unregisters the receiver so
 * that no late report reaches the callback.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;

/**
 * Finds the MCU: as an attached USB device (host mode) by the vendor and product ids of
 * PowaUsbConstants.deviceSupported, asking for permission when needed, or else as a USB accessory
 * (device mode) by the strings of PowaUsbConstants.hostSupported. The result goes to the callback
 * once, with the device's ids in the Bundle for host mode.
 */
public class UsbModeDetector {

	public static final String TAG = UsbModeDetector.class.getSimpleName();

	public interface ModeDetectorCallback {
		void onModeDetected(int mode, Bundle b);
	}

	private Context context;
	private ModeDetectorCallback callback;
	private UsbManager usbManager;
	private boolean receiverRegistered;
	private boolean cancelled;

	public UsbModeDetector(Context context, ModeDetectorCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void getMode() {
		// Stored in the field because findDevice and findAccessory read it rather than taking it
		// as an argument.
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			report(PowaUsbConstants.DEVICE_NOT_FOUND, null);
			return;
		}

		UsbDevice device = findDevice();
		if (device != null) {
			if (usbManager.hasPermission(device)) {
				report(PowaUsbConstants.HOST_MODE, device);
			} else {
				IntentFilter filter = new IntentFilter(PowaUsbConstants.ACTION_USB_PERMISSION);
				// From API 33 a receiver registered at runtime states whether it is exported;
				// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, such as the
				// permission reply requested below.
				if (Build.VERSION.SDK_INT >= 33) {
					context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(permissionReceiver, filter);
				}
				// Tracks registration so that unregister runs unregisterReceiver at most once,
				// since Android throws IllegalArgumentException for a receiver that is not
				// registered.
				receiverRegistered = true;
				// The system writes the device and grant extras into this intent, which is why the
				// PendingIntent is FLAG_MUTABLE; setPackage keeps that mutable intent aimed at
				// this app only.
				Intent intent = new Intent(PowaUsbConstants.ACTION_USB_PERMISSION).setPackage(context.getPackageName());
				PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
				usbManager.requestPermission(device, permissionIntent);
			}
			return;
		}

		// Reached only when no attached device matched the supported table.
		report(findAccessory() ? PowaUsbConstants.DEVICE_MODE : PowaUsbConstants.DEVICE_NOT_FOUND, null);
	}

	public void cancel() {
		cancelled = true;
		unregister();
	}

	/**
	 * Returns the first device, in getDeviceList order, whose vendor id equals an entry's Vid and
	 * whose product id is in that entry's Pids; with an entry Vid 1 and Pids {2, 3}, device 1/3
	 * matches and device 1/4 does not.
	 */
	private UsbDevice findDevice() {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			for (Object o : PowaUsbConstants.deviceSupported) {
				PowaUsbConstants.UsbDeviceInfo info = (PowaUsbConstants.UsbDeviceInfo) o;
				if (device.getVendorId() != info.Vid) {
					continue;
				}
				for (int pid : info.Pids) {
					if (device.getProductId() == pid) {
						return device;
					}
				}
			}
		}
		return null;
	}

	/**
	 * getAccessoryList gives null when nothing is attached, hence the check; both manufacturer and
	 * model must match, and a null accessory string just fails the match because it is the
	 * argument to equals.
	 */
	private boolean findAccessory() {
		UsbAccessory[] accessories = usbManager.getAccessoryList();
		if (accessories == null) {
			return false;
		}
		for (UsbAccessory accessory : accessories) {
			for (Object o : PowaUsbConstants.hostSupported) {
				PowaUsbConstants.UsbHostInfo info = (PowaUsbConstants.UsbHostInfo) o;
				if (info.Manufacturer.equals(accessory.getManufacturer()) && info.Model.equals(accessory.getModel())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The Bundle is never null but is empty unless a device is passed, so the callback must check
	 * mode before reading the keys.
	 */
	private void report(int mode, UsbDevice device) {
		Bundle b = new Bundle();
		if (device != null) {
			b.putInt("Vid", device.getVendorId());
			b.putInt("Pid", device.getProductId());
			b.putInt("Class", device.getDeviceClass());
			b.putInt("Subclass", device.getDeviceSubclass());
			b.putInt("Protocol", device.getDeviceProtocol());
		}
		PowaLog.getInstance().log(TAG, "usb mode detected: " + mode);
		callback.onModeDetected(mode, b);
	}

	private void unregister() {
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(permissionReceiver);
		}
	}

	private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Unregisters first so that one permission answer is handled once; a denial or a
			// missing device extra is reported as DEVICE_NOT_FOUND, the same as no hardware at
			// all.
			unregister();
			if (cancelled) {
				return;
			}
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				report(PowaUsbConstants.HOST_MODE, device);
			} else {
				report(PowaUsbConstants.DEVICE_NOT_FOUND, null);
			}
		}
	};
}
