package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * SDK level logging.
 * 
 *
 */
public final class PowaLog {
	private String	serverURL	= "";
	private Context		context;

	private boolean		isLogActive = true;
	public boolean isInternalLogActive = false;
	
	/**
	 * Only log() calls it; error and internal logs do not.
	 */
	Callback callback ;

	public interface Callback {
		public void onLog(String tag, String message);
	}

	private static PowaLog	instance	= null;
	
	/**
	 * Handles singleton instantiation for PowaLog
	 * @return PowaLog instance
	 */
	public static PowaLog getInstance() {
		if (instance == null) {
			instance = new PowaLog();
		}

		return instance;
	}
	
	/**
	 * Public log function
	 */
	public void log(final String tag, final String message) {
		if (message == null)
			return;
		
		// Internal logs use isInternalLogActive instead, which starts off.
		if (!isLogActive) return;
		
		Log.d("PowaLog_" + tag, message);
		
		if (callback != null) {
			// onLog runs later on the main thread, not on the caller's thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onLog(tag, message);
				}
			});
		}
	}

	public void logError(String tag, String message) {
		if (message == null)
			return;
		
		if (!isLogActive)
			return;

		Log.e("PowaLog_" + tag, message);

	}

	public void logInternal(String tag, String message) {
		if (message == null)
			return;
		
		if (!isInternalLogActive)
			return;
		
		Log.d("PowaLog_" + tag, message);
		
	}

	public void logErrorInternal(String tag, String message) {
		if (message == null)
			return;
		
		if (!isInternalLogActive)
			return;

		Log.e("PowaLog_" + tag, message);

	}

	/**
	 * 
	 * @param isLogActive to make log activation
	 */
	public void setIsLogActive(boolean isLogActive) {
		// Tracing starts only through this setter, not from the default true value.
		this.isLogActive = isLogActive;
		// Start or stop the method and native tracing
		if (isLogActive) {
			Debug.startMethodTracing();
			Debug.startNativeTracing();
		} 
		else {
			Debug.stopMethodTracing();
			Debug.stopNativeTracing();
		}
	}

	public void setupCallback(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * Prepare backend SDK server URL for logging
	 * @param activity for which setup server
	 * @param logServerURL server URL for logging
	 */
	public void setupServer(Context activity, String logServerURL) {
		// Only stored here.
		serverURL = logServerURL;
		this.context = activity;
	}
}
