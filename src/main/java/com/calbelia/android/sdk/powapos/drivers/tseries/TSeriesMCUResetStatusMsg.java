package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * This message is send to the thermal printer to reset its status. No reply is handled.
 */
public class TSeriesMCUResetStatusMsg extends PowaMsg {
    public TSeriesMCUResetStatusMsg(PowaDriverConn conn) {
        super(conn);
        // Three-byte command addressed to the printer rather than the MCU.
        data = new byte[3];
        data[0] = 0x1C;
        data[1] = 0x72;
        data[2] = 0x00;
        header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
        // Sent without a sequence number. onReceive is empty below, so any reply is discarded.
        hasCallback = false;
        hasSequence = false;
    }

    //Do nothing
    @Override
    public void dataReceived(byte[] data) {}
    @Override
    public void onReceive(byte[] data) {}
}
