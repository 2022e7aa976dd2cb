/*
 * Declares the FTDI serial-port operations: opening and closing a port, setting or requesting its
 * line configuration and control lines, and writing bytes. The request methods return nothing, and
 * PowaPOSCallback's onFTDIPortConfiguration and onFTDIPortControlLineState are documented as
 * reporting those values.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIBaud;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIDataBits;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIParity;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIPort;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaFTDIStopBits;

public interface PowaUSBFTDI extends PowaPeripheral
{
    void openFTDIPort(PowaFTDIPort sourcePort);
    void closeFTDIPort(PowaFTDIPort sourcePort);
    
    /**
     * The callback reports these values in a different order: baud, data bits, parity, stop bits.
     */
    void setFTDIPortConfiguration(PowaFTDIPort sourcePort, PowaFTDIBaud baudRate, PowaFTDIParity parity, PowaFTDIStopBits stopBits, PowaFTDIDataBits dataBits);
    void requestFTDIPortConfiguration(PowaFTDIPort sourcePort);
    
    void requestFTDIPortControlLineState(PowaFTDIPort sourcePort);
    
    void setFTDIPortControlLineState(PowaFTDIPort sourcePort, boolean dtr, boolean rts, boolean cts, boolean dsr);
    
    void writeFTDIData(PowaFTDIPort sourcePort, byte[] data);
}
