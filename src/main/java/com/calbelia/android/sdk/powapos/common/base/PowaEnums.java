package com.calbelia.android.sdk.powapos.common.base;

/**
 * Class for Enums
 * 
 *
 */
public class PowaEnums {

	/**
	 * 	enum class for PowaPeripheral Connection state
	 */
	public enum ConnectionState {
		DISCONNECTED,
		CONNECTING,
		CONNECTED		
	}
		
}
