/*
 * Decodes the reply to a loading request as text. The reply is cut down to its data bytes,
 * converted with the stored separator through getDataConverted, and sent with the raw bytes to
 * notify. Exceptions are dropped without a word.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

public class S10RequestLoadingStringMsg extends S10RequestLoadingMsg {

    public S10RequestLoadingStringMsg(PowaDriverConn connection, Receiver msgReceiver, String key, byte code, String separator) {
        super(connection, msgReceiver, key, code, separator);
    }

    @Override
    public void dataReceived(byte[] data) {
        try {
            data = PowaMsg.getOnlyData(data);
            this.notify(data, getDataConverted(data, this.separator));
        } catch (Exception ex) { }
    }

}
