package com.epson.epsonio.usb;

/**
 * Byte FIFO over a power-of-two array; head and tail wrap by masking, and one slot always stays
 * empty so that head == tail means empty, which leaves capacity - 1 usable bytes.
 */
public class RingBuffer {

	private byte[] mRingBuffer = null;
	private int mCapacity;
	private int mHead;
	private int mTail;
	private final Object mLockObj = new Object();


	private boolean isOverFlow(int size) {
		int usedSize = 0;
		if( mHead <= mTail ) {		//  not round
			usedSize = mTail - mHead;
		}else {		//  round,mTail is end of the ring buffer
			// Example: capacity 8, head 6 and tail 2 give 8 - (6 - 2) = 4 bytes stored.
			usedSize = mCapacity - (mHead - mTail);
		}
		usedSize += size;
		// With capacity 8, at most 7 bytes fit.
		if( usedSize > (mCapacity - 1) ) {		//  overflow,one byte keep empty.
			return true;
		}
		return false;
	}

	public int dequeue(byte[] dstBuff, int offset, int size) {
		if(dstBuff == null){
			throw new IllegalArgumentException();
		}

		//input parameter checking
		if( ((offset < 0) || (size < 0)) ||  ((dstBuff.length - offset) < size) ) {
			throw new IllegalArgumentException();
		}

		if( size == 0 ) {
			return 0;
		}

		synchronized ( mLockObj ) {
			// Holds the number of stored bytes.
			int freeSize = 0;

			if( mHead <= mTail ) {		//  not round
				freeSize = mTail - mHead;
			}else {		//  round,mTail is end of the ring buffer
				freeSize = mCapacity - (mHead - mTail);
			}

			//ring buffer is empty
			if( freeSize == 0 ) {
				return 0;
			}

			//make actual dequeue size
			if( freeSize <= size ) {
				size = freeSize;
			}

			for( int i = 0; i < size; i++ ) {
				dstBuff[offset + i] = mRingBuffer[mHead];
				// Masking equals modulo only because the capacity is a power of two.
				mHead = (mHead + 1) & (mCapacity - 1);
			}
		}

		return size;
	}

	public void enqueue(byte[] srcBuff, int offset, int size) throws Exception {
		if(srcBuff == null){
			throw new IllegalArgumentException();
		}

		//input parameter checking
		if( ((offset < 0) || (size < 0)) || ((srcBuff.length - offset) < size) ) {
			throw new IllegalArgumentException();
		}
		if( size == 0 ) {
			return;
		}

		synchronized ( mLockObj ) {
			//check overflow
			if( isOverFlow(size) ) {
				// The check is done before copying, so a rejected enqueue writes nothing.
				throw new Exception();
			}
			//enqueue data
			for( int i = 0; i < size; i++ ) {
				mRingBuffer[mTail] = srcBuff[offset + i];
				mTail = (mTail + 1) & (mCapacity - 1);
			}
		}
	}

	//a buffer size is required
	public RingBuffer() throws Exception {
		throw new Exception();
	}

	//constructor args is buffer size
	public RingBuffer(int size) {
		// Example: 1024 passes and 1000 fails.
		if( (size & (size - 1)) != 0 ) {		//check the power of two
			throw new IllegalArgumentException();
		}

		try {
			mRingBuffer = new byte[size];
		}
		catch( OutOfMemoryError e ) {
			throw e;
		}

		mCapacity = size;

		mHead = 0;
		mTail = 0;
	}

}
