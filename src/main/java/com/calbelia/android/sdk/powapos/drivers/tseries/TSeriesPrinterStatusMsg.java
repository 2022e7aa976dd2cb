/*
 * Builds a two-byte command addressed to the MCU device type, with a fixed first byte followed by
 * the caller's status byte; hasCallback is cleared and both receive hooks are empty, so replies
 * are ignored.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class TSeriesPrinterStatusMsg extends PowaMsg {

    public TSeriesPrinterStatusMsg(PowaDriverConn connection, byte status) {
        super(connection);
        data = new byte[2];
        data[0] = 0x0F;
        data[1] = status;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
        hasCallback = false;
    }

    @Override
    public void onReceive(byte[] msg) {

    }

    @Override
    public void dataReceived(byte[] data) {

    }

}
