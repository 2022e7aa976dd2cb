/*
 * Declares a magnetic stripe card reader whose settings are mostly per track: start and end
 * characters, enable flags and read order, plus a shared terminator and letter case. The factory
 * returns a reader that is already connected.
 */
package com.fenrelor.device;

import android.content.Context;
import android.content.ServiceConnection;

public abstract class MagneticStripeCardReader {
	public abstract void connect(Context context, ServiceConnection connection);
	public abstract void disconnect();
	public abstract boolean getLetterCase();
	public abstract char getTerminator();
	public abstract void reset();
	public abstract char getEtx(int track);
	public abstract void setEtx(int track, char ch);
	public abstract boolean getTrackEnabled(int track);
	public abstract void setTrackEnabled(int track, boolean enabled);
	public abstract char getStx(int track);
	public abstract void setTrackOrder(int order, int track, int param);
	public abstract void setLetterCase(boolean upper);
	public abstract void setTerminator(char ch);
	public abstract void setStx(int track, char ch);
	public abstract int getTrackOrder(int track);
	public abstract void setBroadCastMode(boolean enable);

	// for internal use only
	public static MagneticStripeCardReader newInstance(Context context, ServiceConnection connection) {
	    // The connection is made here, before the reader is returned, so callers receive a
	    // connected reader and are expected to call disconnect when they are done with it.
	    MagneticStripeCardReader msr = (MagneticStripeCardReader) SDK.getInstance()
                .newInstance(MagneticStripeCardReader.class.getName());
        msr.connect(context, connection);
        return msr;
	}
}
