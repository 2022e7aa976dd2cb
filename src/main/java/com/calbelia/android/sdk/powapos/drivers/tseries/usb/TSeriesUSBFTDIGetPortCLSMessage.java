/*
 * Builds a request for the device picked by an FTDI port and passes the reply's payload to a
 * callback. The constructor derives the header's device type from the port and sets a one-byte
 * payload, 8; dataReceived later trims the reply with getOnlyData and hands the result to the
 * Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIGetPortCLSMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIGetPortCLSMessage(PowaDriverConn conn, Receiver
            receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        byte[] data = new byte[1];
        data[0] = 8;
        this.data = data;
        header.setDeviceType(dt);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            // A reply of five bytes or fewer is dropped here, so the receiver is never called for
            // it.
            if (data.length <= 5) {
                return;
            }
            byte[] receiveData = PowaMsg.getOnlyData(data);
            receiver.onMessageCompleted(this, receiveData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Receiver {
        void onMessageCompleted(PowaMsg msg, byte[] receiveData);
    }
}
