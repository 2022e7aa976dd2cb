/*
 * Builds a one-byte request to the MCU with payload 0x0 and reports the reply through notify.
 * Replies of five bytes or fewer are ignored. Longer ones have their header parsed and their
 * payload extracted, and the payload goes to notify together with what getDataConverted returns
 * for the "." argument.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestFirmwareVersionMsg extends PowaReqMsg {

    public TSeriesMCURequestFirmwareVersionMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);
        data = new byte[1];
        data[0] = 0x0;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }


    @Override
    public void dataReceived(byte[] data) {
        try {
            if (data.length <= 5) {
                return;
            }

            // The constructed header is discarded, but if its constructor throws, the empty catch
            // ends handling and notify is skipped.
            new PowaMsgHeader(data);

            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, "."));


        } catch (Exception exc) {/**/}
    }

}
