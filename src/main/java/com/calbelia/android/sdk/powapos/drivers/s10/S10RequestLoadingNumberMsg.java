/*
 * Decodes the reply to a loading request as a number taken from its data bytes, then passes the
 * data and the value to notify. Any exception is swallowed, so nothing is notified.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

public class S10RequestLoadingNumberMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingNumberMsg(PowaDriverConn connection, Receiver msgReceiver, String key, byte code) {
        super(connection, msgReceiver, key, code, "");
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            data = PowaMsg.getOnlyData(data);
            Integer value = 0;
            if (data.length == 1) {
                value = Integer.valueOf(data[0]);
            } else if (data.length >= 2) {
                // Only the first two bytes are read, little-endian. The high byte is
                // sign-extended, so {0x10, 0xFF} gives -240, and an empty payload leaves 0.
                value = ((data[1] << 8) | (data[0] & 0xFF));
            }
            this.notify(data, value);
        } catch (Exception ex) { }
    }

}
