package com.fenrelor.device;

// 串口参数：设备、波特率、数据位、校验、停止位、流控，见SerialPort.open(SerialPortConfiguration)
// Public, with its fields, because SdkImpl builds it from the class loader SDK opens.
public class SerialPortConfiguration {
	public String port;
	public int baudrate;
	public int databits;
	public int parity;
	public int stopbits;
	public int flowControl;
}
