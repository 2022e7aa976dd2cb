package com.epson.epsonio.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;

/**
 * This class is used to access the USB device.
 */
public class DeviceUsb extends Usb {

	// The USB request value is defined below.
	/** This value is the request that clears the feature value */
	private static final int USB_REQ_CLEAR_FEATURE  = 1;
	/** This value is the request that sets the feature value */
	private static final int USB_REQ_SET_FEATURE    = 3;

	// The bRequest parameter in the USB request is defined below.
	/** This value is a bRequest parameter that gets the configuration data */
	private static final int VSR_GET_UB_CONFIGURATION   = 0;
	/** This value is a bRequest parameter that gets the TM status */
	private static final int VSR_GET_TM_STATUS          = 1;
	/** This value is a bRequest parameter that sets the TM status */
	private static final int VSR_SET_TM_STATUS          = 2;
	/** This value is a bRequest parameter that gets the DM status */
	private static final int VSR_GET_DM_STATUS          = 3;
	/** This value is a bRequest parameter that clears the TM count */
	private static final int VSR_CLEAR_TM_COUNT         = 17;
	/** This value is a bRequest parameter that gets the TM count */
	private static final int VSR_GET_TM_COUNT           = 18;

	// The wValue parameter in the USB request is defined below.
	/** This value is the offline bit of the status */
	private static final int USB_OFFLINE_STATUS_OFFLINE = 1;
	/** This value is a wValue parameter to enable flow control */
	private static final int USB_FLOW_CONTROL_ENABLE    = 0x00; // Set flow control enable.
	/** This value is a wValue parameter to disable flow control */
	private static final int USB_FLOW_CONTROL_DISABLE   = 0x02; // Set flow control disable.

	// Device supported status
	/** This bit indicates that flow control is supported */
	private static final int USB_SUPPORT_FLOW_CONTROL   = 0x02;

	// Request type bits of the control transfer
	private static final int USB_ENDPOINT_OUT                 = 0x00; /* to device */
	/**
	 * These direction values are also compared with UsbEndpoint.getDirection() in open, so they
	 * must stay equal to Android's UsbConstants.USB_DIR_OUT (0x00) and USB_DIR_IN (0x80).
	 */
	private static final int USB_ENDPOINT_IN                  = 0x80; /* to host */
	private static final int USB_RECIP_INTERFACE              = 0x01;

	/**
	 * The combined bmRequestType for reads is 0x80|0x40|0x01 = 0xC1 and for sends 0x00|0x40|0x01 =
	 * 0x41, a vendor request addressed to the interface.
	 */
	private static final int USB_TYPE_VENDOR                  = 0x40;

	// Maximum data size to read at once
	private static final int M_MAX_DEVICE_RECEIVE_BUFFER_SIZE = 1024;
	// Maximum data size to write at once
	private static final int M_MAX_DEVICE_SENT_SIZE_AT_ONCE = 4096;

	/** This value indicates that the handle index is invalid */
	private static final int M_INVALID_HANDLE_INDEX   = -1;

	// Instances of classes for USB device access
	/** An instance of UsbManager class */
	private UsbManager           mUsbManager           = null;
	/** An instance of UsbDevice class */
	private UsbDevice            mUsbDevice            = null;
	/** An instance of UsbDeviceConnection class */
	private UsbDeviceConnection  mConnection           = null;
	/** An instance of UsbInterface class */
	private UsbInterface         mUsbInterface         = null;
	/** An instance of UsbEndpoint class */
	private UsbEndpoint          mUsbSendEndpoint      = null;
	/** An instance of UsbEndpoint class */
	private UsbEndpoint          mUsbReceiveEndpoint   = null;

	/**
	 * This method is used to get the name of a connected USB device.
	 * @return name of a connected USB device
	 * @param context This parameter indicates the context
	 */
	public static String getDeviceName(Object context) {
		// The context must be an android.content.Context; any other object throws
		// ClassCastException here, which is not caught.
		UsbManager manager = (UsbManager)((Context)context).getSystemService(Context.USB_SERVICE);

		if (manager == null) {
			return null;
		}

		HashMap<String, UsbDevice> deviceList;
		try {
			deviceList = manager.getDeviceList();
		} catch (Exception e) {
			return null;
		}

		if (deviceList.isEmpty()) {
			return null;
		}

		// With several devices attached, the name returned follows HashMap iteration order, not
		// the order they were attached.
		return (String) deviceList.keySet().iterator().next();
	}

	/**
	 * This method obtains whether or not a USB device is connected.
	 * @return true: has connected, false: hasn't connected.
	 * @param context This parameter indicates the context
	 */
	public static boolean isConnection(Object context) {
		UsbManager manager = (UsbManager)((Context)context).getSystemService(Context.USB_SERVICE);

		if (manager == null) {
			return false;
		}

		HashMap<String, UsbDevice> deviceList;
		try {
			deviceList = manager.getDeviceList();
		} catch (Exception e) {
			return false;
		}

		// True when any USB device is attached, whatever its kind.
		return   (deviceList.isEmpty()) ? false : true;
	}

	/**
	 * This method obtains whether or not the designated USB device is the USB device opened in this package.
	 * @return true: it is a USB device opened in this package, false: otherwise.
	 * @param deviceName This parameter indicates the USB device name
	 */
	@Override
	public final boolean checkDevice(String deviceName) {
		if (mUsbDevice == null) {
			return false;
		}

		if (mUsbDevice.getDeviceName().equals(deviceName)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * This method is used to close USB device and cancel allocation.
	 * @return Execution result.
	 */
	@Override
	public final int close() {
		// Returns 6 when the device was never opened or is already closed, so a second close also
		// reports 6.
		if (mConnection == null) {
			return  6;
		}

		try {
			mConnection.close();
			mConnection.releaseInterface(mUsbInterface);

			// Clearing every field makes checkDevice return false, and open returns 2 until
			// requestPermission has run again.
			mHandle             = M_INVALID_HANDLE_INDEX;
			mUsbManager         = null;
			mUsbDevice          = null;
			mConnection         = null;
			mUsbInterface       = null;
			mUsbSendEndpoint    = null;
			mUsbReceiveEndpoint = null;

			return 0;
		} catch (Exception e) {
			return 255;
		}
	}

	/**
	 * This method is used to set a flow control.
	 * @return Execution result.
	 * @param flowControl This parameter indicates the flow control
	 */
	@Override
	public final int enableFlowControl(int flowControl) {
		int status = 0;
		int bStatus = USB_FLOW_CONTROL_DISABLE;

		// Only 1 enables flow control; every other value disables it.
		if (1 == flowControl) {
			bStatus = USB_FLOW_CONTROL_ENABLE;
		}

		byte[] flag = new byte[2];
		status = ioctrlRev(VSR_GET_UB_CONFIGURATION, flag);

		if (status != 0) {
			return status;
		}

		// A device that does not report flow control support is left untouched, and the call still
		// succeeds.
		if ((flag[0] & USB_SUPPORT_FLOW_CONTROL) == 0) { // Checks whether the printer supports flow control.
			return 0;
		}
		else {
			// Writes the setting and reads it back every 100 ms until the device reports it, a
			// transfer fails or the thread is interrupted (255); there is no time limit.
			while (true) { // Sets flow control on the device.
				status = ioctrlSend(VSR_SET_TM_STATUS, bStatus, 0);
				if (status != 0) {
					break;
				}
				status = ioctrlRev(VSR_GET_TM_STATUS, flag);
				if (status != 0) {
					break;
				}
				// This comparison works because the wValue codes equal the masked bit: enable is
				// 0x00 and disable is 0x02.
				if ((flag[0] & USB_SUPPORT_FLOW_CONTROL) == bStatus) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					status = 255;
					break;
				}
			}
		}
		return status;
	}

	/**
	 * This method acquires the DM status.
	 * @return Execution result.
	 * @param status This parameter indicates the DM status.
	 */
	@Override
	public final int getOnlineDMStatus(int[] status) {
		return getOnlineStatus(status, VSR_GET_DM_STATUS);
	}

	/**
	 * This method acquires the DM status or TM status.
	 * @return Execution result.
	 * @param status This parameter indicates the status: 1 when the offline bit is clear, otherwise 0.
	 * @param monitor This parameter indicates whether DM or TM status is acquired
	 */
	public int getOnlineStatus(int[] status, int monitor) {
		byte[] statusBinData = new byte[2];
		int statusUint = 0;

		// A missing output slot is rejected with 1 before any transfer is made.
		if (status == null || status.length < 1) {
			return 1;
		}

		statusBinData[0] = 0;
		statusBinData[1] = 0;

		if(ioctrlRev(monitor, statusBinData) != 0) {
			return 255;
		}

		// Example: a status byte of 0x08 has bit 0 clear, so status[0] becomes 1 (online); 0x09
		// gives 0.
		if ((statusBinData[0] & USB_OFFLINE_STATUS_OFFLINE) == 0) {
			statusUint = USB_OFFLINE_STATUS_OFFLINE;
		}
		else {
			statusUint = 0;
		}

		status[0] = statusUint;
		return 0;
	}

	/**
	 * This method acquires the TM status.
	 * @return Execution result.
	 * @param status This parameter indicates the TM status.
	 */
	@Override
	public final int getOnlineTMStatus(int[] status) {
		return getOnlineStatus(status, VSR_GET_TM_STATUS);
	}

	/**
	 * This method is used to get the USB type of connected device.
	 * @return A value which indicates the USB type.
	 */
	@Override
	public int getUsbType() {
		return 0;
	}

	/**
	 * This method obtains a device status for status transmission from the USB device.
	 * @param cmd This parameter indicates a request value
	 * @param bData This parameter indicates device status
	 */
	public int ioctrlRev(int cmd, byte[] bData) {
		if (mConnection == null) {
			return 255;
		}

		// The request is issued twice and bData keeps the second reply; a failure on either pass
		// returns 255.
		for (int i = 0; i < 2; i++) {
			// wValue is 0 and wIndex is the claimed interface id; each transfer waits at most 100
			// ms.
			if (mConnection.controlTransfer(USB_ENDPOINT_IN | USB_TYPE_VENDOR | USB_RECIP_INTERFACE, cmd, 0, mUsbInterface.getId(), bData, bData.length, 100) < 0) {
				return 255;
			}
		}
		return 0;
	}

	/**
	 * This method is used to control USB device
	 * @return Execution result.
	 * @param cmd This parameter indicates a request value
	 * @param val This parameter indicates a wValue parameter
	 * @param length This parameter indicates the data length
	 */
	public int ioctrlSend(int cmd, int val, int length) {
		if (mConnection == null) {
			return 255;
		}

		// There is no data stage because the buffer is null, so callers pass length 0.
		if (mConnection.controlTransfer(USB_ENDPOINT_OUT | USB_TYPE_VENDOR | USB_RECIP_INTERFACE, cmd, val, mUsbInterface.getId(), null, length, 100) < 0) {
			return 255;
		}
		return 0;
	}

	/**
	 * This method obtains whether or not a power is on.
	 * @return true: the status could be acquired, false: otherwise.
	 */
	@Override
	public final boolean isPowerOn() {
		int[] status = new int[1];

		// Succeeds whenever the status can be read, whether the device reports online or offline.
		if(getOnlineStatus(status, VSR_GET_TM_STATUS) != 0) {
			return false;
		}

		return true;
	}

	/**
	 * This method is used to open USB device and assign to other device.
	 * @return Execution result.
	 * @param handle This parameter indicates the handle
	 * @param ctx This parameter indicates the context
	 */
	@Override
	public final int open(int handle, Object ctx) {
		// requestPermission must have succeeded first, since only it sets mUsbDevice and
		// mUsbManager.
		if (mUsbDevice == null || mUsbManager == null) {
			return 2;
		}

		try {
			// Only interface 0 is used.
			mUsbInterface = mUsbDevice.getInterface(0);

			if (mUsbInterface == null) {
				return 255;
			}

			int endpoint_count = mUsbInterface.getEndpointCount();

			mUsbSendEndpoint    = null;
			mUsbReceiveEndpoint = null;
			// Keeps the first OUT and the first IN endpoint; if either is missing, read or write
			// later returns 2.
			for (int i = 0; i < endpoint_count; i++) {
				int direction = mUsbInterface.getEndpoint(i).getDirection();

				if (direction == USB_ENDPOINT_OUT) {
					if (mUsbSendEndpoint == null) {
						mUsbSendEndpoint    = mUsbInterface.getEndpoint(i);
					}
				}
				else if (USB_ENDPOINT_IN == direction) {
					if (mUsbReceiveEndpoint == null) {
						mUsbReceiveEndpoint = mUsbInterface.getEndpoint(i);
					}
				}
			}

			mConnection = mUsbManager.openDevice(mUsbDevice);
			if (mConnection != null) {
				// Passing true lets Android detach a kernel driver that holds the interface.
				if (!mConnection.claimInterface(mUsbInterface, true)) {
					mConnection.close();
					mConnection = null;
					return 255;
				}
			}
			else {
				return 2;
			}

			// The handle is stored only after the interface has been claimed.
			mHandle = handle; //cache
		} catch (Exception e) {
			return 255;
		}
		return 0;
	}


	/**
	 * This method obtains data from a USB device (reads data).
	 * @return Execution result.
	 * @param dest This parameter indicates a buffer where data will been stored
	 * @param begin This parameter indicates a buffer start address
	 * @param size This parameter indicates data size
	 * @param timeout This parameter indicates a timeout duration
	 * @param count This parameter indicates the number of bytes
	 */
	@Override
	public final int read(byte[] dest, int begin, int size, int[] timeout, int[] count) {
		if ( count == null || dest == null || (timeout == null) ) {
			return 1;
		}

		int error = 0;
		int dataLength = 0;
		int totalLength = 0;
		int destBegin = begin;
		int destSize = size;
		// Becomes true once data has been received.
		boolean no_data_loop = false;
		int elapsedTime = 0;

		int MaxReceiveBufferSize = M_MAX_DEVICE_RECEIVE_BUFFER_SIZE;
		long timestamp = System.currentTimeMillis();  // Acquires the system time that starts reading data.

		while (true) {
			byte[] readData = new byte[M_MAX_DEVICE_RECEIVE_BUFFER_SIZE];

			// Each transfer asks for at most 1024 bytes and never more than is still missing from
			// the request.
			MaxReceiveBufferSize = Math.min(M_MAX_DEVICE_RECEIVE_BUFFER_SIZE,destSize);
			int [] lpNumberOfBytesRead = new int [1];
			lpNumberOfBytesRead[0] = 0;

			if (mConnection == null) {
				return 2;
			}
			if (mUsbReceiveEndpoint == null) {
				return 2;
			}

			// Every transfer gets the full timeout[0], so the total time can exceed it.
			dataLength = mConnection.bulkTransfer(mUsbReceiveEndpoint, readData, MaxReceiveBufferSize, timeout[0]);
			if ( dataLength < 0 ) {
				return 255;
			}
			else {
				lpNumberOfBytesRead[0] = dataLength;
			}

			if ( lpNumberOfBytesRead[0] > 0 ) {
				try {
					// If dest is too small this returns 5, while bytes already copied stay counted
					// in count[0].
					System.arraycopy(readData, 0, dest, destBegin, lpNumberOfBytesRead[0]);
				} catch (Exception e) {
					return  5;
				}

				totalLength += lpNumberOfBytesRead[0];
				count[0] = totalLength;

				if (totalLength == size) { // Receives the same number of bytes as requested.
					break;
				}

				destBegin += lpNumberOfBytesRead[0];
				destSize -= lpNumberOfBytesRead[0];

				no_data_loop = true;
			}

			// Calculates elapsed time (in milliseconds).
			elapsedTime = (int)(System.currentTimeMillis() - timestamp);
			// A timeout ends the read with 4 only while nothing has arrived yet.
			if(elapsedTime < Integer.MIN_VALUE  ||  Integer.MAX_VALUE < elapsedTime  ||  (!no_data_loop && timeout[0] < elapsedTime))
			{
				error = 4;
				break;
			}

			if (no_data_loop) {
				// Example: asking for 3000 bytes while the device sends 1024, 1024 and 500 and
				// then nothing returns 0 with count[0] = 2548.
				if (lpNumberOfBytesRead[0] <= 0) {  // Stops when no more data arrives after data was received.
					break;
				}
			}
		}

		if (error == 0) {
			// The caller's timeout is reduced by the time spent; after a timeout it is set to 0.
			timeout[0] -= elapsedTime;
		}
		if (4 == error) {
			timeout[0] = 0;
		}

		return error;
	}

	/**
	 * This method is used to acquire a permission to access the USB device.
	 * @return Execution result.
	 * @param ctx This parameter indicates the context
	 * @param device_name This parameter indicates the USB device name
	 * @param timeout This parameter indicates a timeout duration
	 */
	@Override
	public final int requestPermission(Object ctx, String device_name, int[] timeout) {
		if (device_name == null) {
			return 2;
		}

		UsbManager manager = (UsbManager)((Context)ctx).getSystemService(Context.USB_SERVICE);
		if (manager == null) {
			return 2;
		}

		HashMap<String, UsbDevice> deviceList;
		try {
			deviceList = manager.getDeviceList();
		} catch (Exception e1) {
			return 2;
		}

		UsbDevice device = deviceList.get(device_name);
		if (device == null) {
			return 2;
		}

		try {
			// When permission is already held, no request is made and timeout[0] is left
			// unchanged.
			if(!manager.hasPermission(device)) {
				Intent intent = new Intent("com.android.eposprint.USB_PERMISSION");
				intent.setPackage(((Context)ctx).getPackageName());
				int piFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
				PendingIntent pi = PendingIntent.getBroadcast((Context)ctx ,0, intent, piFlags);
				if (null == pi) {
					return 2;
				}
				manager.requestPermission(device, pi);

				long timestamp = System.currentTimeMillis();
				int elapsedTime = 0;

				// Polls every 100 ms; once timeout[0] ms have passed without permission it returns
				// 2 with timeout[0] set to 0.
				while(!manager.hasPermission(device)) {
					// Keeps waiting and retrieving permissions until manager.hasPermission(device) returns true or timeout.
					// The maximum wait time is timeout[0].
					elapsedTime = (int)(System.currentTimeMillis() - timestamp);         // Calculates elapsed time (in milliseconds).
					if( Integer.MIN_VALUE <= elapsedTime && elapsedTime <= Integer.MAX_VALUE ) {
						if (timeout[0] < elapsedTime) {
							timeout[0] = 0;
							return 2;
						}
					}
					else {
						return 255;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						break;
					}
				}
				timeout[0] -= elapsedTime;
			}
		} catch (Exception e) {
			return 2;
		}

		// The device and manager are stored only here, and open depends on both.
		mUsbDevice = device;
		mUsbManager = manager;
		return 0;
	}

	/**
	 * This method sends data to a USB device.
	 * @return Execution result.
	 * @param src This parameter indicates a buffer where there is data
	 * @param begin This parameter indicates a buffer start address
	 * @param size This parameter indicates data size
	 * @param timeout This parameter indicates a timeout duration
	 * @param count This parameter indicates the number of bytes
	 */
	@Override
	public final int write(byte[] src, int begin, int size, int[] timeout, int[] count) {
		if ( src == null || count == null || (timeout == null)) {
			return 1;
		}

		int result = 0;
		int srcBegin = 0;
		int setSize = size;
		int elapsedTime = 0;

		byte[] tmpWritedata = null;
		try {
			tmpWritedata = new byte[size];
			// Copies the requested slice first; a begin or size outside src returns 5 before
			// anything is sent.
			System.arraycopy(src, begin, tmpWritedata, 0, size);
		} catch (Exception e1) {
			return 5;
		}

		try {
			long timestamp = System.currentTimeMillis();  // Acquires the system time that starts writing data.
			while (0 < setSize) {
				// Sends in chunks of at most 4096 bytes.
				int maxDeviceSentSize = Math.min(setSize,M_MAX_DEVICE_SENT_SIZE_AT_ONCE);
				byte[] writeData = new byte[M_MAX_DEVICE_SENT_SIZE_AT_ONCE];
				int [] lpNumberOfBytesWritten = new int [1];

				System.arraycopy(tmpWritedata, srcBegin, writeData, 0, maxDeviceSentSize);
				lpNumberOfBytesWritten[0] = 0;

				if ((mConnection == null) ||
					(mUsbSendEndpoint == null)) {
					return 2;
				}

				byte[] getTmCount = new byte[2];
				ioctrlRev(VSR_GET_TM_STATUS, getTmCount);

				// The TM count is cleared before each chunk, so the count read afterwards covers
				// only that chunk.
				ioctrlSend(VSR_CLEAR_TM_COUNT, 0, 0);

				ioctrlRev(VSR_GET_TM_COUNT, getTmCount);

				// A failed transfer does not end the loop; progress is taken only from the TM
				// count read below.
				if ((mConnection.bulkTransfer(mUsbSendEndpoint, writeData,maxDeviceSentSize, timeout[0])) < 0)
				{
					ioctrlSend(VSR_GET_DM_STATUS,0,0);
					ioctrlSend(VSR_GET_TM_STATUS,0,0);
				}

				// The TM count holds the number of bytes the device accepted.
				ioctrlRev(VSR_GET_TM_COUNT, getTmCount);
				// The count is 16-bit little-endian, so bytes {0x00, 0x10} give 4096.
				lpNumberOfBytesWritten[0] = (getTmCount[0] & 0xFF) | ((getTmCount[1] & 0xFF)<<8);

				setSize -= lpNumberOfBytesWritten[0];
				srcBegin += lpNumberOfBytesWritten[0];

				// count[0] is added to, not set, so the caller must zero it first (NetUsb.write
				// does).
				count[0] += lpNumberOfBytesWritten[0];
				// The timeout is checked only when a chunk made no progress; a device that keeps
				// accepting some bytes is never timed out.
				if (lpNumberOfBytesWritten[0] == 0) {
					elapsedTime = (int)(System.currentTimeMillis() - timestamp);         // Calculates elapsed time (in milliseconds).
					if((Integer.MIN_VALUE <= elapsedTime) && (elapsedTime <= Integer.MAX_VALUE))
					{
						if (timeout[0] < elapsedTime) {
							result = 4;
							break;
						}
					}
					else {
						result = 4;
						break;
					}

					// No data was accepted; waits before retrying.
					Thread.sleep(20);
				}
			}
			if (result == 0) {
				// elapsedTime changes only on a zero-byte pass, so if every chunk made progress
				// the timeout is left unchanged.
				timeout[0] -= elapsedTime;
			}
			if (4 == result) {
				timeout[0] = 0;
			}
		} catch (Exception e) {
			result = 255;
		}

		return result;
	}
}
