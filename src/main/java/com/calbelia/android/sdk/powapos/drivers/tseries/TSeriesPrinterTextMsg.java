/*
 * Turns a string into a printer-addressed, sequenced message whose completion is reported through
 * the inherited PrintEvent hook.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

public class TSeriesPrinterTextMsg extends TSeriesPrinterMsg {

    public TSeriesPrinterTextMsg(PowaDriverConn connection, TSeriesPrinterMsg.PrintEvent printEvent, String str, int waitTime) {
        super(connection, printEvent);
        try {
            // getBytes uses the platform default charset, so the bytes sent for non-ASCII text
            // depend on the device's encoding.
            data = ArrayUtils.concatAll(new byte[]{}, str.getBytes(), new byte[]{});
        } catch (Exception ex) {
            ex.printStackTrace();
            data = new byte[0];
        }
        header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
        hasSequence = true;
        this.setDelay(waitTime);
    }

}
