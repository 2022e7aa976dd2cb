/*
 * Sends a one-byte MCU request with payload 0x02. It passes the reply payload to notify, along
 * with what getDataConverted returns for an empty-string argument.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestSerialNumberMsg extends PowaReqMsg {

    public TSeriesMCURequestSerialNumberMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);
        data = new byte[1];
        data[0] = 0x02;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }


    @Override
    public void dataReceived(byte[] data) {
        try {

            // The header object is discarded. If its constructor throws, the empty catch skips
            // notify.
            new PowaMsgHeader(data);

            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, ""));


        } catch (Exception exc) {/**/}
    }

}
