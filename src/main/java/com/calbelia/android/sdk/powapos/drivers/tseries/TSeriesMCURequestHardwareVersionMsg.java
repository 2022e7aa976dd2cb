/*
 * Sends a one-byte MCU request with payload 0x01. It passes the reply payload and what
 * getDataConverted returns for it with a "." argument to notify. Unlike the firmware request, no
 * length check or header parse comes first, and any exception is swallowed by the empty catch.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestHardwareVersionMsg extends PowaReqMsg {

    public TSeriesMCURequestHardwareVersionMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);
        data = new byte[1];
        data[0] = 0x01;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            byte[] usefulData = getOnlyData(data);

            notify(usefulData, getDataConverted(usefulData, "."));


        } catch (Exception exc) {/**/}
    }

}
