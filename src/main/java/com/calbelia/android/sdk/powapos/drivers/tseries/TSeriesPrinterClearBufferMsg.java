/*
 * Builds a one-byte command addressed to the MCU device type with hasCallback cleared; onReceive
 * and dataReceived are both overridden to do nothing, so a reply to this message triggers no
 * action here.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class TSeriesPrinterClearBufferMsg extends PowaMsg {

    public TSeriesPrinterClearBufferMsg(PowaDriverConn connection) {
        super(connection);
        data = new byte[1];
        data[0] = 20;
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
