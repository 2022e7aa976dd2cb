/*
 * Sends a one-byte request, 3, to the device picked by an FTDI port and reports its reply through
 * a callback that receives only this message, not the reply bytes.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIReadDataMsg extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIReadDataMsg(PowaDriverConn conn, Receiver
            receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        // The header's device type follows from the port value via DeviceType.getValueOf.
        header.setDeviceType(dt);
        hasSequence = true;
        data = new byte[1];
        data[0] = 3;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            // The reply content is discarded here; a thrown exception is printed, not rethrown.
            receiver.onReceive(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Receiver {
        void onReceive(PowaMsg msg);
    }
}
