/*
 * Sends a one-byte request, 0, to the device picked by an FTDI port and signals its reply through
 * a callback. The header's device type comes from the port value; dataReceived ignores the reply
 * bytes and passes only this message to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIOpenPortMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIOpenPortMessage(PowaDriverConn conn, Receiver
            receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        byte[] data = new byte[1];
        data[0] = 0;
        this.data = data;
        header.setDeviceType(dt);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            // Any reply, even an empty one, triggers the callback; exceptions from it are printed,
            // not rethrown.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Receiver {
        void onReceive(PowaMsg msg);
    }
}
