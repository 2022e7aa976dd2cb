/*
 * Builds a one-byte command addressed to the MCU device type, sent with a sequence number and no
 * delay; any reply payload is ignored because dataReceived does nothing.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class TSeriesMCURestartPrinterMsg extends PowaMsg {

    public TSeriesMCURestartPrinterMsg(PowaDriverConn connection) {
        super(connection);
        data = new byte[] { 21 };
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        hasSequence = true;
        setDelay(0);
    }

    @Override
    public void dataReceived(byte[] data) {

    }
}
