/*
 * Sends the single byte 0x04 to the MCU as a plain PowaMsg. Both hasCallback and hasSequence are
 * cleared, and both receive hooks are empty overrides.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

/**
 * Asks the MCU to reset its message sequence. No reply is handled.
 */
public class TSeriesMCUResetSequenceMsg extends PowaMsg {
    public TSeriesMCUResetSequenceMsg(PowaDriverConn conn) {
        super(conn);
        data = new byte[1];
        data[0] = 0x04;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        hasCallback = false;
        hasSequence = false;
    }

    //Do nothing
    @Override
    public void dataReceived(byte[] data) {}
    /**
     * Overridden empty, so the PowaMsg reply handling does not run for this message.
     */
    @Override
    public void onReceive(byte[] data) {}
}
