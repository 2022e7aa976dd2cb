/*
 * Lists the available serial devices, by name and by path, through an SDK-created implementation.
 */
package com.fenrelor.device;

public abstract class SerialPortFinder {
	public abstract String[] getAllDevices();
	public abstract String[] getAllDevicesPath();

	// for internal use only
	public static SerialPortFinder newInstance() {
	    return (SerialPortFinder) SDK.getInstance().newInstance(SerialPortFinder.class.getName());
	}
}
