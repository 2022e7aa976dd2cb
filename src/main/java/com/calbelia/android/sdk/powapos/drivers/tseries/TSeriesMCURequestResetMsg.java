/*
 * Sends a one-byte MCU request with payload 0x06 and sets hasSequence, which the version and
 * serial queries do not. Its reply payload is passed to notify with what getDataConverted returns
 * for an empty-string argument. Any exception while handling the reply is swallowed.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestResetMsg extends PowaReqMsg {

    public TSeriesMCURequestResetMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);

        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

        data = new byte[1];
        data[0] = 0x06;
        hasSequence = true;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {

            byte[] usefulData = getOnlyData(data);

            notify(usefulData, getDataConverted(usefulData, ""));



        } catch (Exception exc) {/**/}
    }

}
