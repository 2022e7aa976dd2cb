package com.epson.epsonio.usb;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Reads the accessory's input on its own thread into a RingBuffer; read() takes what has arrived without
 * waiting, as AoaUsb.read polls it. The thread ends when AoaUsb closes the descriptor.
 */
class StreamReadThread extends Thread {
	private final RingBuffer mBuffer = new RingBuffer(4 * AoaUsb.M_MAX_A0A_SENT_SIZE_AT_ONCE);
	private FileInputStream mInputStream = null;
	private volatile boolean mRunning = false;

	void startThread(FileDescriptor fileDescriptor) {
		mInputStream = new FileInputStream(fileDescriptor);
		mRunning = true;
		start();
	}

	void stopThread() {
		mRunning = false;
		interrupt();
	}

	int read(byte[] buffer, int offset, int size) {
		return mBuffer.dequeue(buffer, offset, size);
	}

	private boolean enqueue(byte[] chunk, int size) {
		try {
			mBuffer.enqueue(chunk, 0, size);
			return true;
		} catch (Exception full) {
			return false;
		}
	}

	@Override
	public void run() {
		byte[] chunk = new byte[AoaUsb.M_MAX_A0A_SENT_SIZE_AT_ONCE];
		try {
			while (mRunning) {
				int size = mInputStream.read(chunk);
				if (size < 0) {
					break;
				}
				// A full buffer refuses the whole chunk: wait for AoaUsb.read to take some.
				while (!enqueue(chunk, size)) {
					Thread.sleep(20);
				}
			}
		} catch (Exception e) {
			Usb.outputLogInfo(e);
		}
	}
}
