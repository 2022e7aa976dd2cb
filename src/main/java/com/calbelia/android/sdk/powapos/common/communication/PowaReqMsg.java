/*
 * Request message that expects a reply. After the final reply, dataReceived strips the 5-byte
 * header and hands both the raw payload and its character-string form to the Receiver given at
 * construction.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

public abstract class PowaReqMsg extends PowaMsg {
    private static String TAG = PowaReqMsg.class.getSimpleName();

    public interface Receiver {
        void onReceive(PowaReqMsg requester, byte[] rawData, Object data);
    }

    public Receiver receiver;

    public PowaReqMsg(PowaDriverConn connection, Receiver receiver) {
        super(connection);
        this.hasCallback = true;
        this.receiver = receiver;
    }

    public void dataReceived(byte[] rawData)
    {
        // pass the payload to the receiver
        try
        {
            new PowaMsgHeader(rawData);
            byte[] data = PowaMsg.getOnlyData(rawData);
            notify(data, getDataConverted(data, ""));
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Each byte becomes the char with the same signed code, so negative bytes land in
     * U+FF80..U+FFFF. The separator goes only between bytes, so {0x41,0x42} with "," gives "A,B".
     */
    public String getDataConverted(byte[] rawData, String separator) {
        String data = "";
        for (int i = 0; i < rawData.length; i++) {
            data += (char)(rawData[i]);
            if (i < rawData.length - 1) {
                data += separator;
            }
        }
        return data;
    }

    /**
     * With no receiver set, the reply is dropped without error.
     */
    public void notify(byte[] rawData, Object data) {
        if (receiver != null) {
            receiver.onReceive(this, rawData, data);
        }
    }

    public void onReceive(byte[] rawData)
    {
        super.onReceive(rawData);
    }
}
