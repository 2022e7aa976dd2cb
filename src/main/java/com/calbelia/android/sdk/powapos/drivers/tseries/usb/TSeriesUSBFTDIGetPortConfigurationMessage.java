/*
 * Requests data from the device picked by an FTDI port and returns the reply's payload through a
 * callback. Construction fixes the header's device type from the port value and a single payload
 * byte, 4; the connection later feeds the reply to dataReceived, which trims it with getOnlyData
 * before calling the Receiver.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIGetPortConfigurationMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIGetPortConfigurationMessage(PowaDriverConn 
conn, Receiver receiver, PowaPOSEnums.PowaFTDIPort port) {
        super(conn);
        this.receiver = receiver;
        PowaMsgHeader.DeviceType dt = 
PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        byte[] data = new byte[1];
        data[0] = 4;
        this.data = data;
        header.setDeviceType(dt);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            // Replies no longer than five bytes end here, so the receiver hears nothing about
            // them.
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
