/*
 * Sends a two-byte MCU request: 0x0A followed by the value of the chosen port. The reply payload
 * is passed to notify with an empty-string argument, and any exception is swallowed.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class TSeriesMCURequestUsbConfMsg extends PowaReqMsg {

    public TSeriesMCURequestUsbConfMsg(PowaDriverConn conn, Receiver receiver, PowaPOSEnums.PowaPort port) {
        super(conn,receiver);
        data = new byte[2];
        data[0] = 0x0A;
        // port must be non-null, or getValue throws a NullPointerException from the constructor.
        data[1] = port.getValue();

        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, ""));

        } catch (Exception exc) {/**/}
    }

}
