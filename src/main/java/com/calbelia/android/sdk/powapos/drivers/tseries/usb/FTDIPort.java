/*
 * Drives one FTDI serial port by wrapping each request (open, close, write, query or set
 * configuration and control lines) in a message whose reply callback reports the result and then
 * releases the next request. FTDIPort builds the messages and owns the isConnected flag. Its
 * nested FTDIMessenger keeps only one message outstanding and queues the rest. Incoming frames
 * enter through onReceive and go to the messenger, which routes acknowledgements to the current
 * message and passes data frames to the callback manager. Open must be acknowledged before any
 * other request is accepted, because every other request checks isConnected first.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.TimeoutThread;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FTDIPort {

    public static final String TAG = "FTDIPort";
    public PowaDriverConn connection;
    public PowaPOSEnums.PowaFTDIPort ftdiPort;
    /**
     * Set true only by the open acknowledgement, and set false by the close acknowledgement or
     * onPortDetached. Every request except open checks it as a guard, and the messenger checks it
     * to decide whether incoming data frames are delivered.
     */
    public boolean isConnected = false;

    /**
     * Created once per port in the constructor, so each port has its own queue and timer.
     */
    public FTDIPort.FTDIMessenger messenger;

    public FTDIPort(PowaDriverConn connection, PowaPOSEnums.PowaFTDIPort ftdiPort){
        this.connection = connection;
        this.ftdiPort = ftdiPort;
        messenger = new FTDIMessenger(this);
    }

    /**
     * Only queues the close. isConnected stays true until the close acknowledgement arrives, so
     * requests made in between still pass the guard and are queued behind it.
     */
    public void closeFTDIPort(){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        PowaLog.getInstance().log(TAG,"closing "+ftdiPort.name());
        TSeriesUSBFTDIClosePortMessage closePortMessage = new TSeriesUSBFTDIClosePortMessage(connection,
                new TSeriesUSBFTDIClosePortMessage.Receiver() {
                    @Override
                    public void onReceive(PowaMsg msg) {
                        PowaLog.getInstance().log(TAG,"Device " + ftdiPort.name() + 
                                " has been closed");
                        // The flag is cleared before the queue advances, so anything that runs
                        // after this sees the port as closed.
                        isConnected = false;
                        messenger.onCurrentMessageCompleted();
                    }
                },ftdiPort);
        messenger.addMessage(closePortMessage);
    }

    /**
     * The reply carries one byte per control line. The listener is told through
     * onFTDIPortControlLineState, not through a return value.
     */
    public void getFTDIPortCLS(){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        TSeriesUSBFTDIGetPortCLSMessage getPortCLSMessage =
                new TSeriesUSBFTDIGetPortCLSMessage(connection,
                        new TSeriesUSBFTDIGetPortCLSMessage.Receiver() {
                    @Override
                    public void onMessageCompleted(PowaMsg msg, byte[] data) {

                        // A reply shorter than four bytes produces no callback, but the queue
                        // still advances below. Each line is true only for exactly 0x01: a reply
                        // of {0x01, 0x00, 0x01, 0x02} gives CTS true, RTS false, DTR true and DSR
                        // false.
                        if (data.length >= 4) {
                            boolean CTS = data[0] == 0x01;
                            boolean RTS = data[1] == 0x01;
                            boolean DTR = data[2] == 0x01;
                            boolean DSR = data[3] == 0x01;
                            PowaPOSCallbackIntMgr.getInstance().onFTDIPortControlLineState(
                                    ftdiPort, CTS, RTS, DTR, DSR);
                        }
                        // This runs whatever the reply length, so a short reply never leaves the
                        // queue waiting.
                        messenger.onCurrentMessageCompleted();
                    }
                },ftdiPort);
        messenger.addMessage(getPortCLSMessage);
    }

    public void getFTDIPortConfiguration(){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        TSeriesUSBFTDIGetPortConfigurationMessage getPortConfigurationMessage =
                new TSeriesUSBFTDIGetPortConfigurationMessage(connection,
                        new TSeriesUSBFTDIGetPortConfigurationMessage.Receiver() {
                    @Override
                    public void onMessageCompleted(PowaMsg msg, byte[] data) {

                        // The reply bytes are read in the order baud, data bits, parity, stop
                        // bits, and each is converted by its own enum lookup.
                        // setFTDIPortConfiguration takes its arguments in a different order (baud,
                        // parity, stop bits, data bits).
                        if (data.length >= 4) {
                            PowaPOSEnums.PowaFTDIBaud baudRate =
                                    PowaPOSEnums.PowaFTDIBaud.getFTDIBaudFromByte(data[0]);
                            PowaPOSEnums.PowaFTDIDataBits dataBits =
                                    PowaPOSEnums.PowaFTDIDataBits.getFTDIDatabitsFromByte(data[1]);
                            PowaPOSEnums.PowaFTDIParity parity =
                                    PowaPOSEnums.PowaFTDIParity.getParityFromByte(data[2]);
                            PowaPOSEnums.PowaFTDIStopBits stopBits =
                                    PowaPOSEnums.PowaFTDIStopBits.getStopbitsFromByte(data[3]);
                            PowaPOSCallbackIntMgr.getInstance().onFTDIPortConfiguration(
                                    ftdiPort, baudRate, dataBits, parity, stopBits
                            );

                        }
                        messenger.onCurrentMessageCompleted();
                    }
                },ftdiPort);
        messenger.addMessage(getPortConfigurationMessage);
    }

    public PowaPOSEnums.PowaFTDIPort getFtdiPort() {
        return ftdiPort;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Resets both the outward and inward sequence counters to 0 for the device type that shares
     * this port's value, so numbering starts fresh. It neither opens the port nor changes
     * isConnected.
     */
    public void onPortAttached() {
        PowaLog.getInstance().log(TAG,ftdiPort.name() + " attached");
        PowaMsgHeader.setSequenceOutward(
                PowaMsgHeader.DeviceType.getValueOf(ftdiPort.getValue()),
                0);
        PowaMsgHeader.setSequenceInward(
                PowaMsgHeader.DeviceType.getValueOf(ftdiPort.getValue()),
                0);
        PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceAttached(ftdiPort);
    }

    /**
     * Only clears the flag. No close is sent, and any messages already queued stay queued.
     */
    public void onPortDetached() {
        PowaLog.getInstance().log(TAG,ftdiPort.name() + " detached");
        isConnected = false;
    }

    public void onReceive(byte[] data) {
        messenger.onReceive(data);
    }

    /**
     * Not guarded by isConnected, so repeated calls queue repeated opens. The port counts as
     * connected only once the reply below arrives.
     */
    public void openFTDIPort(){
        PowaLog.getInstance().log(TAG,"opening "+ftdiPort.name());
        TSeriesUSBFTDIOpenPortMessage openPortMessage = new TSeriesUSBFTDIOpenPortMessage
                        (connection,
                                new TSeriesUSBFTDIOpenPortMessage.Receiver() {
                            @Override
                            public void onReceive(PowaMsg msg) {
                                // The opened callback runs before isConnected is set, so a request
                                // made from inside that callback is still rejected by the guard.
                                PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceOpened(ftdiPort);
                                isConnected = true;
                                messenger.onCurrentMessageCompleted();
                            }
                        },ftdiPort);
        messenger.addMessage(openPortMessage);
    }

    public void setFTDIPortCLS(boolean CTS, boolean RTS, boolean DTR, boolean DSR){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        TSeriesUSBFTDISetPortCLSMessage setPortCLSMessage =
                new TSeriesUSBFTDISetPortCLSMessage(connection,
                        new TSeriesUSBFTDISetPortCLSMessage.Receiver() {
                    @Override
                    public void onReceive(PowaMsg msg) {
                        messenger.onCurrentMessageCompleted();
                    }
                },ftdiPort,CTS,RTS,DTR,DSR);
        messenger.addMessage(setPortCLSMessage);
    }

    /**
     * The parameter order here (baud, parity, stop bits, data bits) differs from the byte order of
     * the configuration reply.
     */
    public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIBaud baudrate,
                                         PowaPOSEnums.PowaFTDIParity parity,
                                         PowaPOSEnums.PowaFTDIStopBits stopBits,
                                         PowaPOSEnums.PowaFTDIDataBits dataBits){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        TSeriesUSBFTDISetPortConfigurationMessage setPortConfigurationMessage =
                new TSeriesUSBFTDISetPortConfigurationMessage(connection,
                        new TSeriesUSBFTDISetPortConfigurationMessage.Receiver() {
                    @Override
                    public void onReceive(PowaMsg msg) {
                        messenger.onCurrentMessageCompleted();

                    }
                },ftdiPort,baudrate,parity,stopBits,dataBits);
        messenger.addMessage(setPortConfigurationMessage);
    }

    /**
     * The bytes go to a single message as given. Nothing here splits or copies them.
     */
    public void writeFTDIPort(byte[] data){
        if(!isConnected){
            PowaLog.getInstance().log(TAG,ftdiPort.name() + " is not opened");
            return ;
        }

        TSeriesUSBFTDIWriteDataMsg writeFTDIDataMsg = new TSeriesUSBFTDIWriteDataMsg(connection,
                new TSeriesUSBFTDIWriteDataMsg.Receiver() {
                    @Override
                    public void onReceive(PowaMsg msg) {
                        messenger.onCurrentMessageCompleted();
                    }
                },ftdiPort,data);
        messenger.addMessage(writeFTDIDataMsg);
    }


    // Sends one message at a time; further messages wait until the current one completes.
    public static class FTDIMessenger{

        /**
         * Holds the messages waiting behind currentMessage. In addMessage and nextMessage, both
         * the queue and the idle check on currentMessage are handled inside
         * synchronized(messages).
         */
        private ConcurrentLinkedQueue messages;
        /**
         * The message that has been sent and is awaiting its reply. Null means the messenger is
         * idle.
         */
        private PowaMsg currentMessage;
        /**
         * Replaced on every startTimeout, so stopTimeout always acts on the most recent timer.
         */
        private TimeoutThread ftdiTimeoutThread;

        public final FTDIPort port;

        public FTDIMessenger(FTDIPort port) {
            this.port = port;
            this.messages = new ConcurrentLinkedQueue();
            this.currentMessage = null;
        }

        /**
         * Sends at once only when idle, meaning nothing is queued and nothing is current.
         * Otherwise it appends the message and logs contention. The timer is started before send
         * so that a fast acknowledgement finds a timer to stop.
         */
        public void addMessage(PowaMsg msg){
            synchronized (messages){

                if(messages.isEmpty() && currentMessage == null){
                    currentMessage = msg;
                    startTimeout();
                    msg.send();

                }else{
                    PowaLog.getInstance().log(TAG ,
                            "Message contention" + " in " + port.ftdiPort.name() +
                                    " Queue. Waiting on T25 ack to proceed");
                    messages.add(msg);
                }

            }
        }

        /**
         * The receivers built in FTDIPort call this after handling their reply. Apart from the
         * not-plugged branch in onReceive, it is the only path that moves to the next message.
         */
        public void onCurrentMessageCompleted() {
            nextMessage();
        }

        /**
         * The header is decoded from the raw frame. Frames that are neither acknowledgements nor
         * data are ignored.
         */
        public void onReceive(byte[] data) {

            PowaMsgHeader header = new PowaMsgHeader(data);
            if(header.getMessageType().equals(PowaMsgHeader.MessageType.ACKNOWLEDGEMENT)){

                // An acknowledgement with no current message only stops the timer and is otherwise
                // dropped.
                stopTimeout();
                if(currentMessage != null){
                    currentMessage.onReceive(data);
                }

            }else if(header.getMessageType().equals(PowaMsgHeader.MessageType.DATA)){
                // Payload is delivered only when the byte at index 5 is 0x03 and the port is
                // connected; otherwise the frame is dropped unless it matches the branch below.
                // For a 10-byte frame, the copy from index 6 gives a 4-byte payload.
                if(data[5] == 0x03 && port.isConnected) {
                    // payload follows the 6-byte header
                    byte[] ftdiData = Arrays.copyOfRange(data, 6, data.length);
                    PowaPOSCallbackIntMgr.getInstance().onFTDIReceivedData(port.ftdiPort,ftdiData);
                }else if(data.length == 6 && data[5]==0x5A){
                    PowaLog.getInstance().log(TAG,port.ftdiPort.name() + " is not plugged.");
                    stopTimeout();
                    PowaMsg notPluggedMessage = currentMessage;
                    notPluggedMessage.onReceive(data);
                    // The receiver may already have called onCurrentMessageCompleted, which
                    // replaces currentMessage with the next message or null. Advancing again in
                    // that case would skip a queued message.
                    if (currentMessage == notPluggedMessage) {
                        currentMessage  = null;
                        nextMessage();
                    }
                }
            }

        }

        /**
         * Polls and sends the next queued message under the same lock as addMessage. If the queue
         * is empty it sets currentMessage to null, so the next addMessage sends immediately.
         */
        private void nextMessage() {
            synchronized (messages){
                PowaLog.getInstance().logInternal(TAG, port.ftdiPort.name() + " next message");

                if(!messages.isEmpty()){
                    currentMessage = (PowaMsg) messages.poll();
                    currentMessage.send();

                }else{
                    currentMessage = null;
                    PowaLog.getInstance().logInternal(TAG, port.ftdiPort.name() + 
                            " Message queue has been empty");
                }
            }
        }

        /**
         * Creates and starts a fresh TimeoutThread each call. onTimeout only logs: it neither
         * clears currentMessage nor resends, so the queue keeps waiting for a reply.
         */
        public void startTimeout() {

            ftdiTimeoutThread = new TimeoutThread(3000, "", new TimeoutThread.Action() {
                @Override
                public void onKilled() {

                }

                @Override
                public void onTimeout() {
                    PowaLog.getInstance().logError(TAG, port.ftdiPort.name() + " message timeout");
                }
            });
            ftdiTimeoutThread.start();
        }

        public void stopTimeout() {
            ftdiTimeoutThread.stop();
        }



    }
}
