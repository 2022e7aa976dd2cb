/*
 * Begins an update by sending the single byte 0xf0 to the MCU with hasSequence set and a 60000
 * timeout. The reply's header is parsed, and its payload is passed to notify with a "." argument.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestUpdateStartMsg extends PowaReqMsg {

    public TSeriesMCURequestUpdateStartMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn, receiver);
        data = new byte[1];
        data[0] = (byte) 0xf0;

        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

        hasSequence = true;
        timeout = 60000;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {

            new PowaMsgHeader(data);

            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, "."));


        } catch (Exception exc) {/**/}
    }

}
