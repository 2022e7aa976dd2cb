/*
 * Opens a boot-code update with a 33-byte MCU request: byte 0xf8 followed by the first 32 bytes of
 * the given boot code. It sets hasSequence and a 60000 timeout. The reply's header is parsed, and
 * its payload goes to notify with a "." argument.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public class TSeriesMCURequestUpdateBootCodeStartMsg extends PowaReqMsg {

    /**
     * bootCode must hold at least 32 bytes, or the copy loop throws ArrayIndexOutOfBoundsException
     * from the constructor. Any bytes past 32 are ignored.
     */
    public TSeriesMCURequestUpdateBootCodeStartMsg(PowaDriverConn conn, byte[] bootCode, Receiver receiver) {
        super(conn, receiver);
        int srcPos=0, destPos=1;
        data = new byte[33];
        data[0] = (byte) 0xf8;
        while (srcPos<32) {
            data[destPos++] = bootCode[srcPos++];
        }

        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);

        hasSequence = true;
        timeout = 60000;
    }

    @Override
    public void dataReceived(byte[] data) {
        try {

            new PowaMsgHeader(data);

            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, "."));

        } catch (Exception exc) {/**/}
    }

}
