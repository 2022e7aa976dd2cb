/*
 * Declares a printer that can be written to directly or through its streams, with status reads and
 * a paper cut.
 */
package com.fenrelor.device;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Printer {
	public abstract void print(byte[] bytes);
	public abstract void print(String message);
	public abstract void write(byte[] buffer);
	public abstract int readStatus();
	public abstract boolean ready();
	public abstract int read(byte[] buffer);
	public abstract void cut();	// 切纸
	public abstract void close();
	public abstract InputStream getInputStream();
	public abstract OutputStream getOutputStream();

	// 获取打印机参数配置，如获取波特率、停止位等数据，详见SerialPortConfiguration
	public static SerialPortConfiguration getConfiguration() {
		// Passes a key rather than a class name to the SDK; the result is a
		// SerialPortConfiguration, which SerialPort.open can accept.
		return (SerialPortConfiguration) SDK.getInstance().newInstance("printer.config");
	}

	// for internal use only
	public static Printer newInstance() {
	    return (Printer) SDK.getInstance().newInstance(Printer.class.getName());
	}
}
