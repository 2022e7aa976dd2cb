/*
 * Streams update data as a sequence of chunks of at most 200 bytes. Each reply triggers the next
 * chunk until the last one, and progress is reported after every reply. Per-chunk timeouts are
 * disabled.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.ArrayList;

public class TSeriesMCURequestUpdateDataMsg extends PowaReqMsg {
    public boolean isUpdatingBoot = false;//When true, progress is reported as a bootloader update
    public TSeriesMCURequestUpdateDataMsg(PowaDriverConn conn, Receiver receiver, byte[] data) {
        super(conn, receiver);
        this.data = data;

        hasSequence = true;
        timeout = 60000;
    }

    @Override
    public byte[] copyOfRange(byte[] original, int from, int to) {
        int newlength = (to - from);
        byte[] n = new byte[newlength+5+1];

        int srcPos=from;
        int destPos=5;

        n[destPos++] = (byte) 0xf3;
        while (srcPos<to) {
            n[destPos] = original[srcPos];
            destPos++;
            srcPos++;
        }

        return n;
    }

    @Override
    public void startTimeout() {
        //Do not use timeouts
    }

    @Override
    public void dataReceived(byte[] data) {
        try {

            new PowaMsgHeader(data);

            byte[] usefulData = getOnlyData(data);
            notify(usefulData, getDataConverted(usefulData, "."));

        } catch (Exception exc) {/**/}
    }

    /**
     * For example, 3 of 12 chunks gives 25.0. An empty or null chunk list gives 0 instead of
     * dividing by zero.
     */
    public float getUpdatePercent() {
        if (dataChunks != null && dataChunks.size() > 0)
            return ((float)currentChunk / (float)dataChunks.size()) * 100.0f;
        else
            return 0.0f;
    }

    @Override
    public void onReceive(byte[] data) {
        try {
            stopTimeout();
            PowaMsgHeader.incSequenceIn(this.header.getDeviceType());
            if (!isLast) {
                sendChunk();
            }
            else {
                reset();
                this.dataReceived(data);
            }
            // isUpdatingBoot selects which of the two progress callbacks receives the percentage,
            // truncated to an int.
            if (isUpdatingBoot == false)
                PowaPOSCallbackIntMgr.getInstance().onMCUFirmwareUpdateProgress((int)getUpdatePercent());
            else
                PowaPOSCallbackIntMgr.getInstance().onMCUBootloaderUpdateProgress((int)getUpdatePercent());

        } catch (Exception exc) {
            // Any failure while sending the next chunk or reporting progress resets state, ending
            // the transfer.
            reset();
        }
    }

    @Override
    public void sendData(byte[] dataToSend) {

        final int Maximum = 200;
        this.isSending = true;
        currentChunk = 0;
        totalChunk = Maximum;
        int length = dataToSend.length;
        dataChunks = new ArrayList<byte[]>();

        // Empty input still sends one all-zero five-byte chunk. It skips copyOfRange, so it has no
        // 0xf3 marker.
        if (length == 0) {
            //Send an empty msg
            dataChunks.add(new byte[5]);
            sendChunk();
            return;
        }

        int from = 0;
        int to;
        //Send bytes in blocks of 200
        while (from < length - Maximum+1) {
            to = from + Maximum;
            byte[] msgToSent = copyOfRange(dataToSend, from, to);
            dataChunks.add(msgToSent);

            from = to;
        }

        if (length % Maximum != 0) {
            byte[] msgToSent = copyOfRange(dataToSend, length - length % Maximum, length);
            dataChunks.add(msgToSent);
        }
        sendChunk();

    }

}
