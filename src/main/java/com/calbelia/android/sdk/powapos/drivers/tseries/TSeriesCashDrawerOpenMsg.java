/*
 * A one-byte command, 0x00, to the cash drawer device that opens it. hasCallback is set to false,
 * and both receive hooks do nothing.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class TSeriesCashDrawerOpenMsg extends PowaMsg {

    public TSeriesCashDrawerOpenMsg(PowaDriverConn connection) {
        super(connection);
        data = new byte[1];
        data[0] = 0x00;
        header.setDeviceType(PowaMsgHeader.DeviceType.CASH_DRAWER);
        hasCallback = false;
    }

    @Override
    public void dataReceived(byte[] data) {
    }

    @Override
    public void onReceive(byte[] data) {

    }
}
