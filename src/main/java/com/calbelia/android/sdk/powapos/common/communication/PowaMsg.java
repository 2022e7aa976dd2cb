/*
 * Base for a message that is split into chunks of at most 250 payload bytes, each sent behind a
 * 5-byte header over a driver connection. sendData builds the chunk list and sends the first
 * chunk. Each reply that arrives through onReceive sends the next chunk, and with hasSequence set
 * it also advances the per-device inward counter. The reply to the final chunk resets the message
 * and goes to the subclass's dataReceived. isAvailable gates every send: reset clears it, and
 * setAvailability(true) resumes a message that still has chunks left. Outward sequence numbers
 * come from the static counters in PowaMsgHeader, which are shared by all messages of a device
 * type.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;

import java.util.ArrayList;

/**
 * Sending and receiving data.
 */

public abstract class PowaMsg {
    private static String TAG = PowaMsg.class.getSimpleName();

    public interface Event {
        void onError(String error);
        void onEvent(PowaMsgHeader header, byte[] data);
    }

    public PowaMsgHeader header;
    public Event event;
    public PowaDriverConn connection;
    public TimeoutThread timeoutTimer = null;
    public boolean hasCallback;
    public int timeout;

    public boolean isLast = false;
    public boolean isSending = false;
    public int currentChunk = 0;
    public boolean hasSequence = false;
    private int delay = 0;
    public boolean hasAck = false;
    public long lastSendTime = 0;

    // chunk data
    public final int TOTAL_CHUNK = 250;
    public int totalChunk;
    /**
     * Each entry is a byte[] whose first 5 bytes are left empty for sendChunk to overwrite with
     * the header.
     */
    public ArrayList dataChunks;
    public byte[] data;

    // holding availability
    public boolean isAvailable;

    public abstract void dataReceived(byte[] data);

    /**
     * Strips the 5-byte header, so 8 bytes give the last 3; a buffer of 5 bytes or fewer gives an
     * empty array.
     */
    public static byte[] getOnlyData(byte[] rawData) {
        if (rawData.length <= 5) return new byte[0];

        byte[] data = new byte[rawData.length - 5];
        for (int i = 5; i < rawData.length; ++i) {
            data[i - 5] = rawData[i];
        }
        return data;
    }

    public PowaMsg(PowaDriverConn connection) {
        {
            header = new PowaMsgHeader();
        }
        this.isSending = false;
        this.totalChunk = TOTAL_CHUNK;
        this.connection = connection;
        this.hasCallback = true;
        this.timeout = 1000;
        this.header.setMessageType(PowaMsgHeader.MessageType.DATA);
        this.isAvailable = true;
    }

    /**
     * Unlike Arrays.copyOfRange, the result starts with 5 zero bytes kept for the header; copying
     * [0,250) gives a 255-byte buffer with the payload from index 5.
     */
    public byte[] copyOfRange(byte[] data, int from, int to) {
        byte[] buffer = new byte[5 + to - from];
        int i = 5;
        while (from < to) {
            buffer[i] = data[from];
            i++;
            from++;
        }
        return buffer;
    }

    public boolean getAvailability() { return isAvailable; }

    public int getDelay() { return delay; }

    public long getLastSendTime() { return lastSendTime; }

    public boolean isSending() {
        return isSending;
    }

    /**
     * Handles the reply to the chunk sent last. It clears lastSendTime and the timer and records
     * the ack. It then either sends the next chunk after delay ms or, after the final chunk,
     * resets and passes the raw reply to dataReceived. Any exception resets the message.
     */
    public void onReceive(byte[] rawData) {
        try
        {
            lastSendTime = 0;
            stopTimeout();

            if(hasSequence)
            {
                // SEQUENCE RECEIVED
                PowaMsgHeader.incSequenceIn(this.header.getDeviceType());

                // A 6-BYTE REPLY OF TYPE 0x00 WITH PAYLOAD 0x5A ROLLS BOTH SEQUENCE NUMBERS BACK BY 1
                if(rawData.length == 6
                        && rawData[3] == 0x00
                        && rawData[5] == 0x5A
                )
                {
                    // Both counters step back one, so the next send reuses the outward number of
                    // the chunk just sent; currentChunk is left as is and nothing is sent here.
                    PowaMsgHeader.decSequenceOut(this.header.getDeviceType());
                    PowaMsgHeader.decSequenceIn(this.header.getDeviceType());
                    PowaLog.getInstance().logErrorInternal(TAG,this.header.getDeviceType().name() + " Sequence number has been decreased");
                    return;
                }
            }

            hasAck = true;

            // After reset or setAvailability(false), the ack is recorded but nothing more is sent
            // until availability is turned back on.
            if(!isAvailable) return;

            if(!isLast)
            {
                try
                {
                    // wait before sending the next chunk
                    Thread.sleep(delay);
                }
                catch (Exception exp)
                {
                }
                sendChunk();
            }
            else
            {
                reset();
                dataReceived(rawData);
            }
        }
        catch (Exception exp)
        {
            reset();
        }
    }

    /**
     * Steps currentChunk back one so that sendChunk repeats the chunk sent last; with hasSequence
     * set, the repeat carries a new outward number because sendChunk increments the counter again.
     */
    public void resendChunk() {
        PowaLog.getInstance().log(TAG, this.toString());
        currentChunk--;
        sendChunk();
    }

    /**
     * Marks the message finished and unavailable; onReceive and sendChunk then send nothing until
     * isAvailable is set again.
     */
    public void reset() {
        isLast = true;
        isSending = false;
        isAvailable = false;
        currentChunk = 0;
        dataChunks = null;
    }

    public void send()
    {
        try
        {
            sendData(data);
        }
        catch (Exception ex)
        {
            reset();
        }
    }

    /**
     * Sends dataChunks[currentChunk] with its header filled in, then advances currentChunk and
     * sets isLast once it reaches the end; an out-of-range index sends nothing.
     */
    public void sendChunk() {
        isLast = false;
        if(!isAvailable) return;
        int numChunk = dataChunks.size();
        if ((currentChunk >= 0) && (currentChunk < numChunk)) {
            byte [] buffer = (byte[]) dataChunks.get(currentChunk);
            // The length counts the 5 header bytes too, so a full chunk declares 255.
            header.setLength(buffer.length);
            header.setSequence(PowaMsgHeader.getSequenceOutward(header.getDeviceType()));
            // The header is written into buffer itself, so chunk and the stored list entry are the
            // same array.
            byte[] chunk = header.copyHeaderTo(buffer);
            if(hasSequence)
            {
                PowaMsgHeader.incSequenceOut(this.header.getDeviceType());
            }
            currentChunk++;
            if (currentChunk >= dataChunks.size())
            {
                isLast = true;
            }
            stopTimeout();
            // MCU command 0x04 gets no timer
            if(header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU) && chunk.length >= 6 && chunk[5] == 0x04)
            {
            }
            else
            {
                startTimeout();
            }

            String dataMsg = String.valueOf(ByteUtils.byteArrayToHexStringPretty(chunk));
            PowaLog.getInstance().logInternal(TAG,"Data to send: (" + dataMsg + ") ");
            hasAck = false;
            connection.send(chunk);

            lastSendTime = System.currentTimeMillis();

            // A one-chunk message without a callback expects no reply, so it is finished as soon
            // as it is written.
            if(numChunk == 1 && !hasCallback)
            {
                isLast = true;
                reset();
            }
        }
    }

    /**
     * For 600 bytes, the loop adds [0,250) and [250,500) and stops once 100 remain; the remainder
     * step then adds [500,600). For 500 bytes the loop adds both full chunks, and 500 % 250 = 0
     * adds nothing. Empty data sends one header-only 5-byte chunk.
     */
    public void sendData(byte[] data) {
        // Only DATA messages set isSending; acknowledgements send without it.
        if(header.getMessageType().equals(PowaMsgHeader.MessageType.DATA)) isSending = true;

        currentChunk = 0;
        totalChunk = TOTAL_CHUNK;
        byte[] chunk;
        int length = data.length;
        dataChunks = new ArrayList();

        int i;
        int offset = 0;
        if(length == 0)
        {
            dataChunks.add(new byte[5]);
            sendChunk();
        }
        else
        {
            while (((length - offset) > (totalChunk - 1)) && (offset < length)) {
                if ((totalChunk + offset) < length)
                {
                    i = totalChunk + offset;
                }
                else
                {
                    i = length;
                }

                chunk = copyOfRange(data, offset,i);
                dataChunks.add(chunk);
                offset += TOTAL_CHUNK;
            }

            i = length % TOTAL_CHUNK;
            if (i != 0) {
                chunk = copyOfRange(data,length - i, length);
                dataChunks.add(chunk);
            }
            sendChunk();
        }



    }

    /**
     * Turning availability back on while chunks remain sends the next one at once.
     */
    public void setAvailability(boolean value) {
        this.isAvailable = value;
        if(isAvailable && !isLast) sendChunk();
    }

    //milisecond
    public void setDelay(int msec) { delay = msec; };

    public void setEventReceiver(Event event) {
        this.event = event;
    }

    public void startTimeout() {
    }

    /**
     * Stops and drops a running timer; when none is running it does nothing.
     */
    public void stopTimeout() {
        if (this.timeoutTimer != null) {
            PowaLog.getInstance().logInternal(TAG, "Timer stopped");
            this.timeoutTimer.stop();
            this.timeoutTimer = null;
        }
    }

    private void sendError(String description) {
        timeoutTimer = null;
        if (this.event != null)
            this.event.onError(description);
    }
}
