package com.epson.epsonio.usb;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This class is used to manage the implementation of writing and reading data to the USB.
 */
public class NetUsb {

	//////////////////////////////////////////////////
	//   Handle management
	//////////////////////////////////////////////////

	/** This value indicates the maximum number of handles */
	private static final int M_MAX_HANDLE_COUNT     = 16;
	/** This value indicates that the handle index is invalid */
	private static final int M_INVALID_HANDLE_INDEX   = -1;

	/** The last handle that was issued */
	private static int mCurrentHandle = 0;

	/** A list of opened USB adapters */
	private static Vector<Usb> mAdapterList = new Vector<Usb>();

	/** An instance of Class */
	private static Class mClassOutputLog = null;
	/** An instance of Method */
	private static Method mOutputLogInfoMethod = null;

	/** Logs the given information through the OutputLog class (does nothing if it is not available) */
	private static void outputLogInfo(Object... args)
	{
		try
		{
			// Calls the static logger with a long 0 and the arguments as one Object[]; if the
			// lookup failed, the method is null and the call does nothing.
			mOutputLogInfoMethod.invoke(mClassOutputLog, 0, args);
		}
		catch (Exception e)
		{
		}
	}

	/** Looks up the OutputLog logging method by reflection (if this fails, the "outputLogInfo" function will not do anything) */
	private static void initializeOuputLogFunctions()
	{
		// The logger is found by name, so this package builds without it; if the class is absent,
		// a stack trace is printed and logging is disabled.
		String className = "com.epson.epos2.OutputLog";              // <Caution> If you change the package or class name, make the necessary changes here.
		String methodName = "outputLogInfo";
		try
		{
			mClassOutputLog = Class.forName(className);

			mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod(methodName, new Class [] {long.class, Object[].class});
			mOutputLogInfoMethod.setAccessible(true); //  Sets the Method object so that Java language access check is not performed.
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static {
		// NoClassDefFoundError is caught so that a missing logger dependency cannot fail class
		// initialization.
		try
		{
			initializeOuputLogFunctions();
		}
		catch (NoClassDefFoundError e)
		{
		}
	}

	/**
	 * This method is used to check whether a designated USB device is open in the package or not.
	 * @return true: it is a USB device opened in this package, false: otherwise.
	 * @param usbName This parameter indicates a USB device name
	 */
	public static boolean checkDeviceName (final String usbName) {
		try {
			// Every access to mAdapterList locks the list itself.
			synchronized(mAdapterList) {
				for(int i = 0; i < mAdapterList.size(); i++) {
					Usb adapter = mAdapterList.get(i);
					if (adapter.checkDevice(usbName)) {
						return true;
					}
				}
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method is used to close USB device and cancel allocation.
	 * @return A value indicates the execution results
	 * @param handle This parameter indicates a handle
	 */
	public static int close (final int handle) {
		int result = 0;

		try {
			Usb adapter = getAdapter(handle); // Finds "handle" from the device list and retrieves the corresponding elements.

			if (adapter == null) {
				return 6;
			}

			// The handle is removed before the device is closed, so it becomes invalid even if
			// closing fails; the result of adapter.close() is ignored and 0 is returned.
			removeAdapter(handle);   // Removes an element from the list.

			adapter.close();         // Processes an actual close on the relevant device.
		} catch (Exception e) {
			result = 255;
		}

		return result;
	}

	/**
	 * This method is used to set a flow control.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 * @param flowControl This parameter indicates a flow control
	 */
	public static int enableFlowControl (final int handle,final int flowControl) {
		Usb adapter = getAdapter(handle); // Finds "handle" from the device list and retrieves the corresponding elements.

		if (adapter == null) {
			 return 6;
		}

		return adapter.enableFlowControl(flowControl);
	}

	/**
	 * This method finds whether or not the designated handle is open in the package or not, and obtains the USB device instance.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 */
	public static Usb getAdapter (final int handle) {
		Usb adapter = null;

		try {
			synchronized(mAdapterList) {
				int i;
				for(i = 0; i < mAdapterList.size(); i++) {
					adapter = mAdapterList.get(i);

					if (adapter.checkHandle(handle)) {
						break;
					}
				}

				if (i < mAdapterList.size()) {
					return adapter;
				}

				return null;
			}
		} catch (Exception e) {
			return adapter;
		}
	}

	/**
	 * This method obtains a DM status from the USB device.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 * @param status This parameter indicates the DM status
	 */
	public static int getOnlineDMStatus(final int handle,int[] status) {
		Usb adapter = getAdapter(handle);     // Finds "handle" from the device list and retrieves the corresponding elements.

		if ( adapter == null ) {
			return 6;
		}

		return adapter.getOnlineDMStatus(status);
	}

	/**
	 * This method obtains the TM status from the USB device.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 * @param status This parameter indicates the TM status
	 */
	public static int getOnlineTMStatus(final int handle,int[] status) {
		Usb adapter = getAdapter(handle);     // Finds "handle" from the device list and retrieves the corresponding elements.

		if ( adapter == null ) {
			return 6;
		}

		return adapter.getOnlineTMStatus(status);
	}

	/**
	 * This method is used to get the USB type of connected device.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 * @param usbType A value which indicates the USB type
	 */
	public static int getUsbType(final int handle, int[] usbType) {
		Usb adapter = getAdapter(handle);
		// A null usbType also returns 6.
		if (adapter == null || usbType == null) {
			return 6;
		}

		usbType[0] = adapter.getUsbType();
		return 0;
	}

	/**
	 * This method obtains whether or not a power is on.
	 * @return true: Power On, false: otherwise.
	 * @param handle This parameter indicates a handle
	 */
	public static boolean isPowerOn(final int handle) {
		Usb adapter = getAdapter(handle);

		if ( adapter == null ) {
			return false;
		}

		return adapter.isPowerOn();
	}

	/**
	 * This method is used to kill USB device and cancel allocation.
	 * @return Execution result.
	 * @param handle This parameter indicates a handle
	 */
	public static int kill (final int handle) {
		int result = 0;

		try {
			Usb adapter = getAdapter(handle); // Finds "handle" from the device list and retrieves the corresponding elements.

			if (adapter == null) {
				return 6;
			}

			// These are the same steps as close.
			removeAdapter(handle);   // Removes elements from the list.

			adapter.close();         // Processes an actual close on the relevant device.
		} catch (Exception e) {
			result = 255;
		}

		return result;
	}

	/**
	 * This method is used to open USB device.
	 * @return Execution result.
	 * @param usbName This parameter indicates the USB device name
	 * @param pktName This parameter is not used
	 * @param handle This parameter indicates a handle
	 * @param ctx This parameter indicates the context
	 */
	public static int open (final String usbName, final String pktName, int[] handle,final Object ctx) {
		Usb adapter = null;
		int result = 0;
		int []timeout = new int[1];
		// Permission may be awaited for up to 30000 ms.
		timeout[0] = 30000;
		boolean isExistAoa = false;

		if (usbName == null ||
			ctx == null ||
			handle == null || handle.length == 0) {
			return 1;
		}

		// Set to the invalid index first so that every failure path leaves -1 in handle[0].
		handle[0] = M_INVALID_HANDLE_INDEX;

		try{
			String kernelVer = System.getProperty("os.version");
			if (kernelVer != null) {
				outputLogInfo("KernelVer:" + kernelVer);
			}
		} catch (Exception e) {
		}

		// An empty name selects a device automatically: an attached accessory first, otherwise a
		// USB host device.
		if (usbName.isEmpty() == true) {
			isExistAoa = AoaUsb.isConnection(ctx);

			if(isExistAoa == true){
				String aoaName = AoaUsb.getDeviceName(ctx);

				if(aoaName == null){
					outputLogInfo("android.hardware.usb.UsbAccessory.getSerial is null");
					return 2;
				}

				aoaName =  usbName + aoaName;

				adapter = new AoaUsb();
				return openProcess(handle,adapter,aoaName,result,timeout,ctx);
			}

			isExistAoa = DeviceUsb.isConnection(ctx);

			if(isExistAoa == true){
				String devName = DeviceUsb.getDeviceName(ctx);

				if(devName == null){
					return 255;
				}

				devName = usbName + devName;

				adapter = new DeviceUsb();
				return openProcess(handle,adapter,devName,result,timeout,ctx);
			}

			if(isExistAoa == false){
				outputLogInfo();
				return 2;
			}
		}

		else if (usbName.matches(".*/.*")) {
			// USB Type
			adapter = new DeviceUsb();
		}
		else {
			// AOA Type
			adapter = new AoaUsb();
		}

		return openProcess(handle,adapter,usbName,result,timeout,ctx);
	}

	private static int openProcess(int[] handle,Usb adapter,String usbName,int result,int[] timeout,final Object ctx) {
		// A name already open in any adapter is refused with 6.
		if (checkDeviceName(usbName)) {
			return 6;
		}

		synchronized(mAdapterList) {
			// At most 16 adapters may be open at once.
			if (M_MAX_HANDLE_COUNT <= mAdapterList.size()) {
				return 6;
			}
		}

		// Permission is requested before opening, and a failure returns its code unchanged.
		result = adapter.requestPermission(ctx,usbName,timeout);
		if(result != 0){
			outputLogInfo();
			return result;
		}

		// Handles count up from 1; mCurrentHandle advances only on success, so a failed open
		// leaves the number for the next attempt.
		synchronized(NetUsb.class) {
			int pos = mCurrentHandle + 1;
			result = adapter.open(pos,ctx);

			if (result == 0) {   // Stores in the list when open is successful
				mCurrentHandle = pos;
				handle[0] = pos;
				synchronized(mAdapterList) {
					mAdapterList.add(adapter);
				}
			} else {
				outputLogInfo();
			}
		}

		return result;
	}

	/**
	 * This method is used to read data from the USB.
	 * @return A value indicates the execution results
	 * @param handle This parameter indicates a handle
	 * @param buffer This parameter indicates a buffer where there is data
	 * @param offset This parameter indicates a buffer start address
	 * @param length This parameter indicates data size
	 * @param timeout This parameter indicates a timeout duration
	 * @param reading This parameter indicates the reading value
	 */
	public static int read (final int handle, byte[] buffer, final int offset, final int length, final int timeout,int[] reading) {

		if (  (reading == null) || (reading.length < 1) ) {
			return 1;
		}

		// Zeroed before the remaining checks, so every failure reports 0 bytes read.
		reading[0] = 0;

		if (  (offset < 0) ||
			  (length < 0)  ||
			  (timeout < 0) ) {
			return 1;
		}

		int result = 0;

		Usb adapter = getAdapter(handle);    // Finds "handle" from the device list and retrieves the corresponding elements.

		if (adapter == null) {
			return 6;
		}

		// A zero length returns 0 after the handle check but before the buffer check, so a null
		// buffer is accepted here.
		if (length == 0) {
			return 0;
		}

 		// The sum overflows to a negative value for very large inputs, e.g. offset
 		// Integer.MAX_VALUE and length 1.
 		if ( ( offset + length ) < 0 ) {
 			return 255;
 		}

		if (  ( buffer == null ) || ( ( offset + length ) > buffer.length ) ) {
			return 1;
		}

		// A fresh array is passed, so the remaining time computed by the adapter is not returned
		// to the caller.
		int []timeouts = new int[1];
		timeouts[0] = timeout;

		return adapter.read(buffer,offset,length,timeouts,reading);
	}

	/**
	 * This method is used to discard elements from the list.
	 * @return true: indicates that removal was successful.
	 * @param handle This parameter indicates a handle
	 */
	public static boolean removeAdapter(final int handle) {
		try {
			synchronized(mAdapterList) {
				for(int i = 0; i < mAdapterList.size(); i++) {
					Usb adapter = mAdapterList.get(i);

					if (adapter.checkHandle(handle)) {
						mAdapterList.remove(i);
						return true;
					}
				}

				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method is used to write data to the USB.
	 * @return A value indicates the execution results
	 * @param handle This parameter indicates a handle
	 * @param buffer This parameter indicates a buffer where there is data
	 * @param offset This parameter indicates a buffer start address
	 * @param length This parameter indicates data size
	 * @param timeout This parameter indicates a timeout duration
	 * @param writing This parameter indicates a writing value
	 */
	public static int write (final int handle, byte[] buffer, final int offset, final int length, final int timeout,int []writing) {
		int result = 0;

		if (  (writing == null) || (writing.length < 1) ) {
			return 1;
		}

		// Must be zeroed here because DeviceUsb.write adds to it.
		writing[0] = 0;

		if (  (offset < 0) ||
			  (length < 0)  ||
			  (timeout < 0) ) {
			return 1;
		}

		Usb adapter = getAdapter(handle);    // Finds "handle" from the device list and retrieves the corresponding elements.

		if (adapter == null) {
			return 6;
		}

		if (length == 0) {
			return 0;
		}

 		// This is the same overflow check as in read.
 		if ( ( offset + length ) < 0 ) {
 			return 255;
 		}

		if (  ( buffer == null ) || ( ( offset + length ) > buffer.length ) ) {
			return 1;
		}

		int []timeouts = new int[1];
		timeouts[0] = timeout;

		return adapter.write(buffer,offset,length,timeouts,writing);
	}
}
