/*
 * Abstract connection to the POS device. Subclasses implement bind, unbind, send and isBound, and
 * report back through the ConnectionEvents given at construction: bind and unbind notifications,
 * received bytes, and Error values for connection, USB send and USB read failures.
 */
package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;

/**
 * abstract class used for connection to CALBELIA POS device  
 */
public abstract class PowaDriverConn {
	public enum Error {
		CONNECTION_FAILED,
		USB_SENDING_FAILED,
		USB_READING_FAILED
	}
	
	public interface ConnectionEvents {
		public void onBound();
		public void onUnbound();
		public void onReceive(byte[] receivedData);
		public void onError(Error error);
	}
	
	public ConnectionEvents events;
	public Context context;
	
	public PowaDriverConn(Context appContext, ConnectionEvents powaEvent){
		events = powaEvent;
		context = appContext;
	}

	public abstract void bind();
	public abstract void unbind();
	public abstract void send(byte[] data);
	public abstract boolean isBound();
}
