package com.calbelia.android.sdk.powapos.common.base;

import android.content.Context;
import android.widget.Toast;

/**
 * Exception class for CALBELIA POS SDK
 * 
 *
 */
public class PowaException extends IllegalArgumentException {
	
	 public String tag;
	 /**
	  * Static, so every new exception overwrites it, whatever its tag.
	  */
	 public static String lastMessage;
	 public String powaMessage;
	 /**
	  * When set, every new exception also shows a toast, so it must then be built on a thread with
	  * a Looper.
	  */
	 public static Context context = null;
	/**
	 * 
	 * Constructor for PowaException
	 * 
	 * @param tag tag for message
	 * @param message exception message
	 */
	public PowaException(String tag, String message) {
		super(message);
		this.tag = tag;
		lastMessage = message;
		powaMessage = message;	
		// Building the exception logs it even if it is never thrown.
		PowaLog.getInstance().log(tag, "Exception: " + message);		
		if (PowaException.context != null) {
			Toast.makeText(PowaException.context,tag + " - Exception:" + message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 	get PowaException tag
	 * @return tag
	 */
	public String getTag() {
        return this.tag;
	}
	
	/**
	 * get PowaException message
	 * @return PowaException message
	 */
	@Override
    public String getMessage()
    {
        return this.powaMessage;
    }
	/**
	 * 	getLastMessage
	 * @return last message on PowaException
	 */
	public static String getLastMessage()
    {
        return lastMessage;
    }

}
