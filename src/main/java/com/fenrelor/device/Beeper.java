package com.fenrelor.device;

public abstract class Beeper {
	// for internal use only
	public static Beeper newInstance() {
	    // The SDK builds the implementation from this class's full name.
	    return (Beeper) SDK.getInstance().newInstance(Beeper.class.getName());
	}
	
	/**
	 * beep for the specific time length
	 * @param duration duration
	 */
	public abstract void beep(int duration);
}
