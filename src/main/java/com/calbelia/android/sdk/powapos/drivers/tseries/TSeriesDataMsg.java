/*
 * Wraps a byte payload as an outgoing message for one device type on a driver connection, marked
 * as sequenced and without a callback. Both receive hooks are empty, so any reply to this message
 * is ignored.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class TSeriesDataMsg extends PowaMsg {

    public TSeriesDataMsg(PowaDriverConn conn, PowaMsgHeader.DeviceType devType, byte[] data) {
        super(conn);
        this.data = data;
        this.header.setDeviceType(devType);
        hasCallback = false;
        hasSequence = true;
    }

    @Override
    public void onReceive(byte[] receivedData) {

    }

    @Override
    public void dataReceived(byte[] serverData) {
    }
}
