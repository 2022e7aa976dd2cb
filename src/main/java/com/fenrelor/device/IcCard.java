/*
 * Declares operations for a card with STORAGE_SIZE bytes of main storage and PROTECT_SIZE bytes of
 * protected storage, whose implementation the SDK creates from this class's name. Access is
 * guarded by a three-byte password that setPassword and verify take as separate arguments.
 */
package com.fenrelor.device;

public abstract class IcCard {
	public static final int STORAGE_SIZE = 256;
	public static final int PROTECT_SIZE = 32;
	/**
	 * Three bytes, one for each byte argument of setPassword and verify.
	 */
	public static final byte[] DEFAULT_PASSWORD = { (byte) 0xff, (byte) 0xff, (byte) 0xff };
	
	public abstract void open();
	public abstract void close();

	/**
	 * detect smart card
	 */
	public abstract void detectCard();
	public abstract byte[] getPkgRead();
	public abstract byte[] getPkgWrite();
	public abstract void resetCard();
	public abstract byte[] readProtectStorage();
	public abstract void writeProtectStorage(byte[] data);
	public abstract byte[] readPasswordStorage();
	public abstract void setPassword(byte pwd1, byte pwd2, byte pwd3);
	public abstract void verify(byte pwd1, byte pwd2, byte pwd3);
	public abstract byte[] read(int offset, int length);
	public abstract void write(int offset, byte[] data);
	
	// for internal use only
	public static IcCard newInstance() {
	    return (IcCard) SDK.getInstance().newInstance(IcCard.class.getName());
	}
}
