/*
 * Builds the request that closes one FTDI port: a one-byte payload of 0x01 addressed to the device
 * type sharing the port's value, with hasSequence set. A reply passed to dataReceived is forwarded
 * to the Receiver given at construction. Any exception thrown by the receiver is printed and
 * swallowed, so it never reaches the caller of dataReceived.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBFTDIClosePortMessage extends PowaMsg {

    public Receiver receiver;

    public TSeriesUSBFTDIClosePortMessage(PowaDriverConn connection, Receiver receiver,
                            PowaPOSEnums.PowaFTDIPort ftdiPort) {
        super(connection);

        this.receiver = receiver;

        PowaMsgHeader.DeviceType deviceType =
                PowaMsgHeader.DeviceType.getValueOf(ftdiPort.getValue());

        byte[] data = {0x01};
        this.data = data;
        header.setDeviceType(deviceType);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try{
            receiver.onReceive(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static interface Receiver {

        public void onReceive(PowaMsg msg);

    }
}
