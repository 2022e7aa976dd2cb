package com.epson.epsonio.usb;

import java.lang.reflect.Method;

/**
 * A USB connection that NetUsb keeps under a handle: AoaUsb (an accessory) or DeviceUsb (a host device).
 */
public abstract class Usb {
	/** The handle NetUsb gave at open; -1 while closed. */
	protected int mHandle = -1;

	public boolean checkHandle(int handle) {
		return mHandle == handle;
	}

	/** Logs the given information through the OutputLog class, as NetUsb does (nothing if it is not available) */
	static void outputLogInfo(Object... args) {
		try {
			Method method = Class.forName("com.epson.epos2.OutputLog").getDeclaredMethod("outputLogInfo", long.class, Object[].class);
			method.setAccessible(true);
			method.invoke(null, 0, args);
		} catch (Exception e) {
		}
	}

	public abstract boolean checkDevice(String deviceName);
	public abstract int close();
	public abstract int enableFlowControl(int flowControl);
	public abstract int getOnlineDMStatus(int[] status);
	public abstract int getOnlineTMStatus(int[] status);
	public abstract int getUsbType();
	public abstract boolean isPowerOn();
	public abstract int open(int handle, Object ctx);
	public abstract int read(byte[] buffer, int offset, int bytes, int[] timeout, int[] bytesReceived);
	public abstract int requestPermission(Object ctx, String deviceName, int[] timeout);
	public abstract int write(byte[] buffer, int offset, int bytes, int[] timeout, int[] bytesSent);
}
