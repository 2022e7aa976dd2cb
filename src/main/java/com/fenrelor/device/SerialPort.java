/*
 * Wraps a serial device whose implementation comes from the SDK. The static open methods create it
 * and open the named device file; the SerialPortConfiguration overloads also apply its baud rate,
 * data bits, parity, stop bits and flow control. The constants give values for setParam's
 * arguments.
 */
package com.fenrelor.device;

import java.io.InputStream;
import java.io.OutputStream;

// 串口通信，打开串口设备，获取串口通信流，获取设备等数据，读写数据等
public abstract class SerialPort {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	/**
	 * Flow-control values are bit flags that can be combined; RTSCTS is 1|2 = 3 and XONXOFF is 4|8
	 * = 12.
	 */
	public static final int FLOWCONTROL_NONE = 0;
	public static final int FLOWCONTROL_RTSCTS_IN	 = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT	 = 2;
	public static final int FLOWCONTROL_XONXOFF_IN	 = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT	 = 8;
	public static final int FLOWCONTROL_RTSCTS = FLOWCONTROL_RTSCTS_IN | FLOWCONTROL_RTSCTS_OUT;
	public static final int FLOWCONTROL_XONXOFF = FLOWCONTROL_XONXOFF_IN | FLOWCONTROL_XONXOFF_OUT;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	/**
	 * A code for one and a half stop bits, not a count.
	 */
	public static final int STOPBITS_1_5= 3;

	public abstract void openDev( String filename, boolean read );
	public abstract String getPort();
	public abstract void setParam(int baud, int bits, int parity, int stopbits, int flow);
	public abstract int getDataBits();
	public abstract int getParity();
	public abstract int getStopBits();
	public abstract int getFlowControl();
	public abstract int read(byte[] buf);
	public abstract void write(byte[] buf);

	public abstract int getReceiveLength();

	public abstract void clearIoBuffer();
	public abstract void close();
	public abstract InputStream getInputStream();
	public abstract OutputStream getOutputStream();

	public static SerialPort open(SerialPortConfiguration port) {
		return open(port, true);
	}

	public static SerialPort open(SerialPortConfiguration port, boolean read) {
		SerialPort serial = open(port.port, read);
		// If applying the parameters fails, the opened device is closed before the error is passed
		// on, so no open port is left behind.
		try {
			serial.setParam(port.baudrate, port.databits, port.parity, port.stopbits, port.flowControl);
			return serial;
		} catch (Throwable t) {
			serial.close();
			throw t;
		}
	}

	public static SerialPort open(String filename) {
		return open(filename, true);
	}

	/**
	 * The read flag goes to openDev; the overloads without it pass true.
	 */
	public static SerialPort open(String filename, boolean read) {
	    SerialPort object =  (SerialPort) SDK.getInstance().newInstance(SerialPort.class.getName());
        object.openDev(filename, read);
        return object;
	}
}
