/*
 * Sends four boolean flags (CTS, DSR, DCD, BreakON) to the device picked by an FTDI port and
 * reports the reply through a callback. The constructor encodes the flags into a five-byte payload
 * after the leading byte 7, and dataReceived passes only this message, not the reply bytes, to the
 * Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDISetPortCLSMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDISetPortCLSMessage(PowaDriverConn conn, Receiver
            receiver, PowaPOSEnums.PowaFTDIPort port, boolean CTS, boolean
            DSR, boolean DCD, boolean BreakON) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        byte[] data = new byte[5];
        data[0] = 7;
        // Each flag becomes 1 or 0 in fixed order; for example CTS true and the rest false gives
        // the payload {7, 1, 0, 0, 0}.
        data[1] = (byte) (CTS ? 1 : 0);
        data[2] = (byte) (DSR ? 1 : 0);
        data[3] = (byte) (DCD ? 1 : 0);
        data[4] = (byte) (BreakON ? 1 : 0);
        this.data = data;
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
