/*
 * Carries raw bytes to one USB/COM port: the port's value picks the header device type and the
 * message is sequenced. When reply data arrives, dataReceived hands it to the receiver, passing
 * null as the third argument.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesUSBCOMWriteDataMsg extends PowaMsg {

    public TSeriesUSBCOMWriteDataMsg$Receiver receiver;

    public TSeriesUSBCOMWriteDataMsg(PowaDriverConn connection, TSeriesUSBCOMWriteDataMsg$Receiver receiver, PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        super(connection);
        this.receiver = receiver;
        // The caller's array is stored as is, so later changes to it by the caller alter the bytes
        // this message holds.
        this.data = data;
        PowaMsgHeader.DeviceType pType = PowaMsgHeader.DeviceType.getValueOf(port.getValue());
        header.setDeviceType(pType);
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            receiver.onReceive(this, data, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
