/*
 * Base for printer messages that carry a completion hook: subclasses fill the payload and header,
 * and when reply data arrives dataReceived calls the stored PrintEvent's onEnded. It also holds a
 * data-type tag, a last-message flag that starts true, and a waitTime value with a getter and
 * setter.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

public abstract class TSeriesPrinterMsg extends PowaMsg {

    public TSeriesPrinterMsg.PrintDataType printDataType;
    public TSeriesPrinterMsg.PrintEvent printEvent;
    public int waitTime = 0;
    public boolean isLastMessage = true;

    public TSeriesPrinterMsg(PowaDriverConn connection, TSeriesPrinterMsg.PrintEvent printEvent) {
        super(connection);
        this.printEvent = printEvent;
        waitTime = 0;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public void dataReceived(byte[] data) {
        // printEvent must be non-null here, or a reply makes this throw NullPointerException.
        printEvent.onEnded();
    }

    public enum PrintDataType {
        RESET,
        DATA,
        TEXT,
        IMAGE,
        SET_FORMAT,
        SET_FONT,
        SET_CODE_PAGE,
        SET_PRINTER_SETTINGS
    }

    public interface PrintEvent {
        public void onEnded();
    }
}
