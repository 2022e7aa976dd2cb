/*
 * Base for scanner-MCU requests that ask for a single value. The one-byte payload is the request
 * code, and the key and separator are kept for the subclasses that decode the reply.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;

public abstract class S10RequestLoadingMsg extends PowaReqMsg {

    public String informationKey;
    public String separator;

    public S10RequestLoadingMsg(PowaDriverConn connection, Receiver msgReceiver, String key, byte code) {
        // The shorter constructor uses an empty separator.
        this(connection, msgReceiver, key, code, "");
    }
    public S10RequestLoadingMsg(PowaDriverConn connection, Receiver msgReceiver, String key, byte code, String sep) {
        super(connection, msgReceiver);
        informationKey = key;
        separator = sep;
        // The payload is exactly one byte: the code passed in.
        data = new byte[1];
        data[0] = code;
        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_MCU);
    }

    public String getInformationKey() {
        return this.informationKey;
    }

}
