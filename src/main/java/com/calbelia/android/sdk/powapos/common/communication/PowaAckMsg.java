/*
 * Builds an acknowledgement message for one device type, with no callback and with reply handlers
 * that do nothing, so it goes out through the base chunk path and waits for no response.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;

public class PowaAckMsg extends PowaMsg
{
    private static String TAG = PowaAckMsg.class.getSimpleName();

    public PowaAckMsg(PowaDriverConn connection, PowaMsgHeader.DeviceType deviceType)
    {
        super(connection);
        // With hasCallback false, a one-chunk send resets the message right after the write
        // instead of waiting for a reply.
        this.hasCallback = false;
        header.setDeviceType(deviceType);
        header.setMessageType(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT);
    }

    @Override
    public void dataReceived(byte[] data) {

    }

    @Override
    public void onReceive(byte[] data) {
    }

}
