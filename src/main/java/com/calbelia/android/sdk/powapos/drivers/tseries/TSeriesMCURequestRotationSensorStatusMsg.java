/*
 * Sends a request with an empty payload, addressed to the rotation sensor device type rather than
 * the MCU.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestRotationSensorStatusMsg extends PowaReqMsg {

    public TSeriesMCURequestRotationSensorStatusMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);
        data = new byte[0];
        header.setDeviceType(PowaMsgHeader.DeviceType.ROTATION_SENSOR);
    }

    /**
     * Left empty, so a reply to this request leads to no notify call from this class.
     */
    @Override
    public void dataReceived(byte[] data) {
    }

}
