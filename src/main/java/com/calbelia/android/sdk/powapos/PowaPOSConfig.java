/*
 * Abstract configuration that holds four option keys naming peripheral driver classes and builds
 * drivers from them by reflection. A subclass fills options in createSDK and then calls setupSDK.
 * setupSDK always attempts the MCU and scanner drivers. It falls back to separate printer and cash
 * drawer drivers only when no MCU driver could be created. Each driver that is created is added to
 * the PowaPOS instance.
 */
package com.calbelia.android.sdk.powapos;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.abstracts.PowaPeripheral;

import java.util.Dictionary;
import java.util.Hashtable;

public abstract class PowaPOSConfig {
	public static final String TAG = "PowaConfig";
	public static final String SCANNER_CLASS_PATH = "scanner";
	public static final String MCU_CLASS_PATH = "mcu";
	public static final String PRINTER_CLASS_PATH = "printer";
	public static final String CASH_DRAWER_CLASS_PATH = "cash_drawer";
	
	public enum Loaded {SUCCESS, ERROR};
	
	/**
	 * The keys are seeded with empty values so that subclasses such as the XML loader, which
	 * update existing keys only, recognise them; a new option needs its own put here.
	 */
	public Dictionary options = new Hashtable() {
		private static final long serialVersionUID = 1L;
		{
			put(SCANNER_CLASS_PATH, "");
			put(MCU_CLASS_PATH, "");
			put(PRINTER_CLASS_PATH, "");
			put(CASH_DRAWER_CLASS_PATH, "");
		}
	};
	
	public Context context;
	public PowaPOS powaPOS;
	
	public PowaPOSConfig(Context context, PowaPOS powaPOS) {
		this.context = context;
		this.powaPOS = powaPOS;
	}

	public abstract void createSDK();
	public String getOption(String optionName) {
		return (String) options.get(optionName);
	}
	public PowaPOS getPowaPOS() {
		return powaPOS;
	}

	public void setupSDK() {
		PowaPeripheral mcu;
		PowaPeripheral scanner;
		
		// The result is cast outside createPeripheralDriver's catch, so a class that loads but is
		// not a PowaPeripheral throws here instead of yielding null.
		mcu = (PowaPeripheral) createPeripheralDriver(getOption(MCU_CLASS_PATH));
		scanner = (PowaPeripheral) createPeripheralDriver(getOption(SCANNER_CLASS_PATH));
		
		// The scanner is registered before the MCU, so peripherals are added in that order.
		if (scanner != null) {
			getPowaPOS().addPeripheral(scanner);
		}
    	
        // An MCU driver replaces the printer and cash drawer, so those options are not read when
        // it exists.
        if (mcu != null) {        
			getPowaPOS().addPeripheral(mcu);
		} else {
			PowaPeripheral printer;
			PowaPeripheral cashDrawer;
			
			printer = (PowaPeripheral) createPeripheralDriver(getOption(PRINTER_CLASS_PATH));
			
			if (printer != null) {
				getPowaPOS().addPeripheral(printer);
			}
			
			cashDrawer = (PowaPeripheral) createPeripheralDriver(getOption(CASH_DRAWER_CLASS_PATH));
			
			if (cashDrawer != null) {
				getPowaPOS().addPeripheral(cashDrawer);
			}
		}
	}
	
	public Object createPeripheralDriver(String className) {
		Object driver = null;
		
		try {
			// The named class needs a public constructor that takes a Context. Any failure to find
			// or construct it, including an unset option, is caught, and the method returns null.
			driver = Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
		    // driver class could not be instantiated
		}
		

		return driver;
	}
}
