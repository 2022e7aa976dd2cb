/*
 * First-in, first-out queue of byte-array commands on a LinkedList; getNext removes the oldest
 * entry, or returns null when empty.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import java.util.LinkedList;

public class UsbCommandQueue {
	private LinkedList commandQueue;
	
	public UsbCommandQueue(){
		commandQueue = new LinkedList(); 
	}
	
	public void addLast(byte[] cmd){
		commandQueue.addLast(cmd);
	}

	public byte[] getNext(){
		return (byte[]) commandQueue.poll();
	}
	
	public boolean isEmpty(){
		return commandQueue.isEmpty();
	}
	
	public int size(){
		return commandQueue.size();
	}
}
