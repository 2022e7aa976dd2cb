/*
 * Holds one process-wide SDK object, created on first need by loading a fixed implementation class
 * from the code of another installed package. Device classes obtain their instances by handing a
 * class name or key to newInstance on it. init(Context) sets it up with a given context; otherwise
 * getInstance finds the current Application itself.
 */
package com.fenrelor.device;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import dalvik.system.DexClassLoader;

public abstract class SDK {

	public abstract Object newInstance(String cls);
	public abstract void powerOff();

	private static final String TAG = "FenrelorSDK";

	private static final String POSIN_INST_PKG = "com.posin.device";
	private static final String SDK_IMPL_CLASS = "com.fenrelor.device.SdkImpl";

	private static SDK mInstance;
	/**
	 * Guards mInstance in both init methods and in getInstance, so only the first successful
	 * initialisation sets it and later calls return early.
	 */
	private static Object mInstLock = new Object();

	public static synchronized SDK getInstance() {
		synchronized(mInstLock) {
			if (mInstance == null)
				init();
			return mInstance;
		}
	}

	private static void init() {
		synchronized(mInstLock) {
			if (mInstance != null)
				return;
			Log.d(TAG, "init()");
			try {
				Class<?> at = Class.forName("android.app.ActivityThread");
				// Looks up the running Application through reflection, since this overload
				// receives no context.
				Application app = (Application) at.getMethod("currentApplication").invoke(null);
				Context app_ctx = app.getApplicationContext();
				String pri_dir = app_ctx.getApplicationInfo().dataDir;
				ApplicationInfo serviceInfo = app_ctx.createPackageContext(POSIN_INST_PKG, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY).getApplicationInfo();
				// Using this class's loader as parent lets the loaded class resolve SDK from the
				// same definition, which the cast below needs.
				DexClassLoader dcl = new DexClassLoader(serviceInfo.sourceDir, pri_dir, null, SDK.class.getClassLoader());
				mInstance = (SDK) dcl.loadClass(SDK_IMPL_CLASS).newInstance();
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	public static void init(Context app_ctx) {
		synchronized(mInstLock) {
			if (mInstance != null)
				return;
			Log.d(TAG, "init()");
			try {
				String pri_dir = app_ctx.getApplicationInfo().dataDir;
				ApplicationInfo serviceInfo = app_ctx.createPackageContext(POSIN_INST_PKG, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY).getApplicationInfo();
				DexClassLoader dcl = new DexClassLoader(serviceInfo.sourceDir, pri_dir, null, SDK.class.getClassLoader());
				mInstance = (SDK) dcl.loadClass(SDK_IMPL_CLASS).newInstance();
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
