/*
 * Keeps a list of PowaCallbackInt listeners, matched by the value of getId. addListener first
 * removes any listener with the same id, so adding a listener again replaces the old entry and
 * moves it to the end. findListener searches the list in order and returns -1 when no id matches.
 */
package com.calbelia.android.sdk.powapos.common.base;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract class for PowaCallbackInt manager
 */
public abstract class PowaCallbackIntMgr {
	public List listeners = null;
	
	public PowaCallbackIntMgr() {
		super();
		reset();
	}
	
	public int findListener(String id){
		int i;
		PowaCallbackInt listener;
		for (i = 0; i < listeners.size(); i ++){
			listener = (PowaCallbackInt)listeners.get(i);
			if (listener.getId().equals(id))
				return i;
		}
		
		return -1;
	}
	
	public void addListener(PowaCallbackInt listener) {
		// Removing by id first keeps addListener from leaving two entries with the same id.
		removeListener(listener.getId());
		listeners.add(listener);
	}
	
	public boolean removeListener(PowaCallbackInt listener){
		if (listeners.contains(listener)) {
			listeners.remove(listener);
			return true;
		}
		else
			return false;
	}
	
	public boolean removeListener(String listenerId){
		int index = findListener(listenerId);
		
		if (index != -1){
			listeners.remove(index);
			return true;
		}
		else
			return false;
	}
	
	public void reset() {
		listeners = new ArrayList();
	}	
}
