/*
 * Declares a contactless card reader for the card types in CardType, with block-level reads and
 * writes, value-block arithmetic and key loading. Instances come from newInstance, which picks the
 * implementation class from the Device value. The constants describe card geometry: blocks of 16
 * bytes, four blocks per sector.
 */
package com.fenrelor.device;

public abstract class Mifare {
	
	/**
	 * With four blocks per sector, indexed 0 to 3, this is the last block of each sector.
	 */
	public static final int KEY_BLOCK = 3;
	public static final int Sx0_BLOCK_SIZE = 16;
	public static final int S50_BLOCK_SIZE = 16;
	public static final int S70_BLOCK_SIZE = 16;
	public static final int Sx0_ID_SIZE = 4;
	public static final int S50_ID_SIZE = 4;
	public static final int S70_ID_SIZE = 4;
	public static final int Sx0_BLOCKS_PER_SECTOR = 4;
	/**
	 * 16 bytes times 4 blocks gives 64 bytes per sector, so 16 sectors hold 1024 bytes and 32
	 * sectors hold 2048.
	 */
	public static final int Sx0_SECTOR_SIZE = Sx0_BLOCK_SIZE * Sx0_BLOCKS_PER_SECTOR;
	public static final int S50_SECTOR_COUNT = 16;
	public static final int S70_SECTOR_COUNT = 32;
	public static final int VALUE_SIZE = 4;
	public static final int ACCESS_SIZE = 4;
	public static final int KEY_SIZE = 6;
	public static final int READABLE_BLOCKS_PER_SECTOR = 4;
	public static final int UL_ID_SIZE = 7;
	public static final int UL_SECTOR_SIZE = 16;
	
	public static enum Device {
		RF400U
	};
	
	/**
	 * Passed to setCardType; the S50, S70 and UL constants above are named after these types.
	 */
	public static enum CardType {
		S50, S70, Ultralight
	};
	
	public static enum KeyType {
		KeyA, KeyB
	};

	public abstract void open();
	public abstract void close();
	public abstract void reset();
	public abstract void halt();
	public abstract void detectCard();
	public abstract byte[] getCardID();
	public abstract void setCardType( CardType type );
	public abstract void loadSecKey(KeyType type, int store, byte[] key);
	public abstract void writeBlock(int index,int Block,byte[] data);
	public abstract byte[] readBlock(int block, int store);
	public abstract void initValue(int block, int value, int store);
	public abstract void increment(int block, int value, int store);
	public abstract void decrement(int block, int value, int store);
	public abstract int getValue(int block, int store);
	public abstract void beep(int duration);
	public abstract byte[] getPkgRead();
	public abstract byte[] getPkgWrite();
	public abstract void encrypt(int KetyType, byte[] sCardID, byte[] CryData,
			byte[] casData);
	
	// for internal use only
	public static Mifare newInstance( Device device) {
	    // The enum name is appended to the class name, so RF400U gives
	    // com.fenrelor.device.MifareRF400U. Each Device value needs a matching implementation in
	    // the SDK.
	    return (Mifare) SDK.getInstance().newInstance(Mifare.class.getName() + device.toString());
	}
}
