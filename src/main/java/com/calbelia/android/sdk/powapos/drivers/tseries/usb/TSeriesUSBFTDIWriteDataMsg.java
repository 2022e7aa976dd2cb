/*
 * Sends caller-supplied bytes to the device picked by an FTDI port and signals the reply through a
 * callback. The payload is the byte 2 followed by the caller's data; dataReceived ignores the
 * reply content and passes only this message to the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIWriteDataMsg extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIWriteDataMsg(PowaDriverConn conn, Receiver
            receiver, PowaPOSEnums.PowaFTDIPort port, byte[] dataWrite) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        header.setDeviceType(dt);
        hasSequence = true;
        try {
            // For example dataWrite {0x41, 0x42} gives {2, 0x41, 0x42}; if concatenation throws,
            // the payload falls back to an empty array.
            data = ArrayUtils.concatAll(new byte[]{2}, dataWrite);
        } catch (Exception e) {
            e.printStackTrace();
            data = new byte[0];
        }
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
