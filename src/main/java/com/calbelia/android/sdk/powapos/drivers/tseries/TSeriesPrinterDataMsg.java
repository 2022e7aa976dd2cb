/*
 * Wraps raw printer bytes in a printer-addressed, sequenced message; when reply data arrives, the
 * inherited dataReceived calls the supplied PrintEvent's onEnded.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

public class TSeriesPrinterDataMsg extends TSeriesPrinterMsg {

    public TSeriesPrinterDataMsg(PowaDriverConn connection, TSeriesPrinterMsg.PrintEvent printEvent, byte[] dataPrint) {
        this(connection, printEvent, dataPrint, 0);
    }

    public TSeriesPrinterDataMsg(PowaDriverConn connection, TSeriesPrinterMsg.PrintEvent printEvent, byte[] dataPrint, int waitTime) {
        super(connection, printEvent);
        // The empty arrays on both sides add no bytes around dataPrint, so the payload is just the
        // caller's print data.
        data = ArrayUtils.concatAll(new byte[]{}, dataPrint, new byte[]{});
        header.setDeviceType(PowaMsgHeader.DeviceType.PRINTER);
        hasSequence = true;
        // The wait time goes to the inherited delay through setDelay, not to the waitTime field,
        // which stays 0.
        this.setDelay(waitTime);
    }
}
