/*
 * Serialises writes to one USB/COM port: addMessage sends at once when nothing is queued or in
 * flight, otherwise appends to a FIFO queue, and the next queued write goes out only after the
 * current one completes. Completion arrives either through the receiver, which the write calls
 * from its dataReceived and which clears currentMessage and advances, or through an end-marker
 * data frame. Acknowledgements go to the write in flight, and other data frames on the port are
 * forwarded to the global callback manager as received port data.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.LinkedList;

public class TSeriesUSB$USBMessage {

    public final TSeriesUSB usb;
    /**
     * Writes waiting to be sent; removeFirst takes the oldest, so writes leave in the order
     * addMessage got them.
     */
    private LinkedList messages;
    public TSeriesUSBCOMWriteDataMsg$Receiver receiver;
    /**
     * The write in flight, or null when idle; null together with an empty queue is what lets
     * addMessage send immediately.
     */
    TSeriesUSBCOMWriteDataMsg currentMessage;

    public TSeriesUSB$USBMessage(TSeriesUSB usb) {
        this.usb = usb;
        messages = new LinkedList();
        receiver = new TSeriesUSBCOMWriteDataMsg$Receiver() {
            @Override
            public void onReceive(PowaMsg powaMsg, byte[] data, Object msgWaitForReceive) {
                currentMessage = null;
                nextMessage();
            }
        };
        currentMessage = null;
    }

    final void addMessage(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        TSeriesUSBCOMWriteDataMsg msg = new TSeriesUSBCOMWriteDataMsg(usb.connection, receiver, port, data);
        if ((messages.isEmpty()) && (currentMessage == null)) {
            currentMessage = msg;
            msg.send();
        } else {
            messages.addLast(msg);
        }
    }

    final void nextMessage() {
        // With an empty queue currentMessage stays as the caller left it, normally null, so the
        // next addMessage sends directly.
        if (!messages.isEmpty()) {
            currentMessage = (TSeriesUSBCOMWriteDataMsg) messages.removeFirst();
            currentMessage.send();
        }
    }

    public void onReceive(byte[] data) {
        PowaMsgHeader msgHeader = new PowaMsgHeader(data);
        if (msgHeader.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT)) {
            // An acknowledgement arriving with no write in flight is dropped.
            if (currentMessage != null) {
                currentMessage.onReceive(data);
            }
        } else if (msgHeader.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) {
            // The port is recovered from the header's device type value, the same value
            // TSeriesUSBCOMWriteDataMsg used when addressing the write.
            PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort = PowaPOSEnums.PowaUSBCOMPort.valueOf(msgHeader.getDeviceType().getValue());
            byte[] rawData = PowaMsg.getOnlyData(data);
            // A single 'Z' byte marks the end of the current write
            if (rawData.length == 1 && rawData[0] == 0x5A) {
                currentMessage.onReceive(data);
                currentMessage = null;
                nextMessage();
            } else {
                // Any payload other than the single end marker is treated as incoming port data
                // for the application.
                PowaPOSCallbackIntMgr.getInstance().onUSBReceivedData(powaUSBCOMPort, rawData);
            }
        }
    }
}
