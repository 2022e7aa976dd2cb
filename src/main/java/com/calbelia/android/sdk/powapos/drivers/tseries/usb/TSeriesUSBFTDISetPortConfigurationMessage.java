/*
 * Sends a serial configuration to the device picked by an FTDI port and reports the reply through
 * a callback. The constructor packs the four enum settings into a five-byte payload led by the
 * byte 5; dataReceived passes only this message, not the reply bytes, to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDISetPortConfigurationMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDISetPortConfigurationMessage(PowaDriverConn 
conn, Receiver receiver, PowaPOSEnums.PowaFTDIPort port,
                                                     PowaPOSEnums.PowaFTDIBaud baud, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits, PowaPOSEnums.PowaFTDIDataBits dataBits) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        // Payload order is baud, data bits, parity, stop bits, which is not the parameter order;
        // each slot holds that enum's getValue byte.
        byte[] p = new byte[5];
        p[0] = 5;
        p[1] = baud.getValue();
        p[2] = dataBits.getValue();
        p[3] = parity.getValue();
        p[4] = stopBits.getValue();
        data = p;
        header.setDeviceType(dt);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Receiver {
        void onReceive(PowaMsg msg);
    }
}
