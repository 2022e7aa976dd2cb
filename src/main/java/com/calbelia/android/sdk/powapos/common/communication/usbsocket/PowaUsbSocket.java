/*
 * Wraps one of two concrete USB connections and picks which one on the first bind. That bind
 * starts a UsbModeDetector, whose onModeDetected callback builds a host-mode or device-mode
 * connection from the reported mode and Bundle, stores it and calls bind again, which then
 * forwards to it. send, isBound and unbind forward only while isStarted is set.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import android.content.Context;
import android.os.Bundle;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.device.PowaUsbDeviceSocket;
import com.calbelia.android.sdk.powapos.common.communication.usbsocket.host.PowaUsbHostSocket;

public class PowaUsbSocket extends PowaDriverConn  implements UsbModeDetector.ModeDetectorCallback {

	public static final String TAG = PowaUsbSocket.class.getSimpleName();
	
	private PowaDriverConn usbSocket;
	/**
	 * isStarted is set once a concrete connection exists; isScanning is set while detection is
	 * pending, so repeated bind calls start at most one detector.
	 */
	private boolean isStarted;
	private boolean isScanning;
	private UsbModeDetector modeDetector;
	
	public PowaUsbSocket(Context context,ConnectionEvents events){
		super(context, events);
	}
		
	public void bind(){
		if (isStarted) {
			PowaLog.getInstance().log(TAG, "binding to attached Tseries device.");
			usbSocket.bind();
		} else if (!isScanning) {
			PowaLog.getInstance().log(TAG, "scanning usb hub to find Tseries device");
			isScanning = true;
			modeDetector = new UsbModeDetector(context, this);
			modeDetector.getMode();
		}
	}
	
	public boolean isBound(){
		return (isStarted)?usbSocket.isBound():false;
	}

	public void onModeDetected(int mode, Bundle b) {
			PowaDriverConn powaSocket = null;
    	switch (mode) {
	        // Clearing the scan state lets a later bind start a fresh detection after the error is
	        // reported.
	        case PowaUsbConstants.DEVICE_NOT_FOUND:
	        	isScanning = false;
	        	modeDetector = null;
	        	if(events != null){
					events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
	    		}
	            break;
	        case PowaUsbConstants.HOST_MODE:
	        	// Host mode takes the device identifiers from the Bundle keys Vid, Pid, Class,
	        	// Subclass and Protocol.
	        	powaSocket = new PowaUsbHostSocket(context, events, b.getInt("Vid"), b.getInt("Pid"),
	        			b.getInt("Class"), b.getInt("Subclass"), b.getInt("Protocol"));
	            break;
	        case PowaUsbConstants.DEVICE_MODE:
	        	powaSocket = new PowaUsbDeviceSocket(context,events);
	            break;
		     default:
		    	break;
    	}

		if(powaSocket != null){
			usbSocket = powaSocket;
			isStarted = true;
			isScanning = false;
			modeDetector = null;
			bind();
		}
	}
	
	@Override
	public void send(byte[] data) {
		if(isStarted)
			usbSocket.send(data);
	}

	@Override
	public void unbind() {
		if(isStarted){
			isStarted = false;
			usbSocket.unbind();
			// wait up to about 800 ms for the underlying socket to disconnect
			int remaining;
			// Polls about once per millisecond until the socket reports unbound or 800 tries pass;
			// remaining shows how many were left, so 800 means it was already unbound.
			for(remaining = 800; usbSocket.isBound() && remaining > 0; remaining--){
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			PowaLog.getInstance().log(TAG, "T25 synchronizing disconnection" + Integer.toString(remaining));
		}else if(isScanning) {
			isScanning = false;
			if(modeDetector != null)
				modeDetector.cancel();
		}
	}
}
