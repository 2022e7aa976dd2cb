/*
 * Asks the cash drawer for its status with the one-byte command 0x01. The status is read from byte
 * offset 5 of the reply, reported through the callback manager singleton, and then passed to the
 * receiver through notify.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

public class TSeriesCashDrawerRequestStatusMsg extends PowaReqMsg {

    public TSeriesCashDrawerRequestStatusMsg(PowaDriverConn connection, Receiver messageReceiver) {
        super(connection, messageReceiver);
        data = new byte[1];
        data[0] = 0x01;
        header.setDeviceType(PowaMsgHeader.DeviceType.CASH_DRAWER);
    }

    @Override
    public void dataReceived(byte[] data) {
        try{
            // The raw reply is indexed directly, without getOnlyData. A reply shorter than six
            // bytes throws, and the catch drops it, so neither callback runs.
            PowaPOSEnums.CashDrawerStatus cashDrawerStatus =  PowaPOSEnums.CashDrawerStatus.valueOf(data[5]);
            PowaPOSCallbackIntMgr.getInstance().onCashDrawerStatus(cashDrawerStatus);
            this.notify(data, getDataConverted(data, ""));
        } catch (Exception ex) { }
    }

}
