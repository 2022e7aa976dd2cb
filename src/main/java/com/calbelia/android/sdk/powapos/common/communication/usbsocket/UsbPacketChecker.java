/*
 * Rebuilds whole packets from USB reads that may split or join them. Each packet starts with a
 * two-byte length, low byte first, that counts the whole packet including those two bytes. insert
 * gathers bytes in receivingBuffer until that many have arrived, then copies the packet to
 * respQueue, where isEmpty and pop serve packets in arrival order. A bad length drops the buffered
 * bytes.
 */
package com.calbelia.android.sdk.powapos.common.communication.usbsocket;

import com.calbelia.android.sdk.powapos.common.base.PowaLog;

public class UsbPacketChecker {

	public static final int MAX = 255;
	
	public byte[] receivingBuffer;
	public UsbCommandQueue respQueue;

	public int length, tail;
	public BUFFERING_STATE bufferingState;
	
	private static final String TAG = UsbPacketChecker.class.getSimpleName();

	
	public UsbPacketChecker(){
		receivingBuffer = new byte[MAX];
		respQueue = new UsbCommandQueue();
		clean();
	
	}
	
	private void clean(){
		tail = 0;
		length = 0;
		receivingBuffer[0] = 0;
		receivingBuffer[1] = 0;
		bufferingState = BUFFERING_STATE.BUFFERING_LENGTH;
	}

	private int getLength(){

		// Low byte first: bytes 0x05 0x00 give 5, while 0x00 0x01 give 256, which exceeds MAX and
		// is rejected.
		length = ((receivingBuffer[1] & 0xFF) << 8) | (receivingBuffer[0] & 0xFF);
		return length;
	}
	
	private boolean setLength(byte[] data, int len){

		if(len < 2){
			receivingBuffer[tail++] = data[0];
			if(tail > 1){
				bufferingState = BUFFERING_STATE.BUFFERING_MESSAGE;
			}
			return false;
		}
		
		// With tail at 0 the header goes in place without advancing tail, and insert then copies
		// msg from index 0, so the stored packet keeps its header.
		receivingBuffer[tail] = data[0];
		receivingBuffer[tail+1] = data[1];
		length = getLength();
		bufferingState = BUFFERING_STATE.BUFFERING_MESSAGE;
		
		if(length > MAX || length == 0 ){
			PowaLog.getInstance().logError(TAG, "Coming message had an invalid length value of: " + length);
			clean();
			return false;
		}
			
		return true;
		
	}
	
	public void insert(byte[] msg, int len){
		if(bufferingState == BUFFERING_STATE.BUFFERING_LENGTH) { 
			if(!setLength(msg,len))
				return;
		}
		
		length = getLength();
		// A length below tail cannot hold the bytes already buffered, so the partial packet is
		// discarded.
		if(length > MAX || length == 0 || length < tail){
			PowaLog.getInstance().logError(TAG, "Coming message had an invalid length value of: " + length);
			clean();
			return;
		}
		byte[] cmd;
		//Message is not complete yet
		//Save into buffering and wait until whole message is received
		if(length > tail + len){
			System.arraycopy(msg, 0, receivingBuffer, tail, len);
			tail+=len;
		} //Whole message received
		else if (length == tail+len){
			System.arraycopy(msg, 0, receivingBuffer, tail, len);

			cmd = new byte[length];
			System.arraycopy(receivingBuffer, 0, cmd, 0, length);
			respQueue.addLast(cmd);
			clean();
		} //Data holds the end of this message and the start of the next one
		else {
			// Example: length 5, tail 3, len 4: two bytes finish this packet, and the last two are
			// fed back through insert as the next packet's start.
			int partialLength = length - tail;
			System.arraycopy(msg, 0, receivingBuffer, tail, partialLength);

			cmd = new byte[length];
			System.arraycopy(receivingBuffer, 0, cmd, 0, length);
			respQueue.addLast(cmd);
			clean();

			int secondPartLength = len - partialLength;
			byte[] secondPartMsg = new byte[secondPartLength];
			System.arraycopy(msg, partialLength, secondPartMsg, 0, secondPartLength);
			insert(secondPartMsg,secondPartLength);
		}
	}
	
	public boolean isEmpty(){
		return respQueue.isEmpty();
	}
	
	public byte[] pop(){
		return respQueue.getNext();
	}
	
	public static enum BUFFERING_STATE{
		BUFFERING_LENGTH,
		BUFFERING_MESSAGE
	}
}
