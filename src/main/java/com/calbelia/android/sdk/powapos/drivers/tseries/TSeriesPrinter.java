/*
 * Drives a T-series receipt printer over a PowaDriverConn by turning print calls into byte
 * commands and sending them one at a time. Public print and setting methods only append PrintData
 * entries to dataList, and a background thread started by the constructor takes the head entry
 * every 100 ms. createMessage turns that entry into one or more TSeriesPrinterDataMsg objects
 * queued in messages. Only currentMessage is in flight; the next one is sent when onEvent sees the
 * completion status byte and goNextMessage reports success and advances. Between startReceipt and
 * printReceipt, commands merge into one saved entry that the thread holds back, and a printer
 * error clears both queues and blocks new work until the printer is online again.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.BarcodeUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.common.utils.TextUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedDeque;

public class TSeriesPrinter implements PowaPrinter
{
    static String TAG = TSeriesPrinter.class.getSimpleName();

    /**
     * Delay passed to each text or data message when it is built; DELAY_IMG is used the same way
     * for image chunk messages. Both default to 0.
     */
    public static int DELAY;
    public static int DELAY_IMG;
    /**
     * Wait times set on each message. goNextMessage sleeps for the next message's wait time before
     * sending it, so these pace consecutive messages; the first message of an idle queue is sent
     * by addMessage with no wait.
     */
    public static int WAIT_TIME;
    public static int WAIT_TIME_IMG;
    /**
     * Largest number of image rows sent in one chunk; taller images are split into several
     * messages. Example: 2500 rows gives chunks of 1000, 1000 and 500.
     */
    public static int MAX_IMAGE_HEIGHT = 1000;
    /**
     * Cap on queued PrintData entries; the default 0, or any value below 1, disables it. When
     * dataList already holds this many, addPrintData and printImage drop new work.
     */
    public static int MAX_PRINTING;

    /**
     * Callbacks around image messages: start is called when an image message is sent, and stop
     * when its completion status arrives in goNextMessage.
     */
    public interface PrintingImage
    {
        void startImagePrinting();

        void stopImagePrinting();
    }

    /**
     * One unit of work waiting in dataList: either command bytes or a bitmap with the image
     * options captured at enqueue time. wasSaved marks entries built inside a receipt, which stay
     * open for merging, and isLast decides whether finishing the entry reports a successful print
     * job.
     */
    public class PrintData
    {
        public final TSeriesPrinter printer;
        public boolean wasSaved;
        public boolean isLast;
        public TSeriesPrinterMsg.PrintDataType type;
        public byte[] bytes;
        public Bitmap image;
        public PowaPOSEnums.PowaPrintingSpeed printingSpeed;
        public int printingQuality;
        public int thresholdPercent;

        /**
         * thresholdPercent is left at 0 here; printImage copies in the printer's current value.
         */
        public PrintData(TSeriesPrinter printer)
        {
            this.printer = printer;
            wasSaved = false;
            isLast = false;
            type = null;
            bytes = null;
            image = null;
            printingSpeed = PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC;
            printingQuality = 0;
        }
    }

    private PowaDriverConn connection;


    PowaMCU mcu;
    private Context context;
    private PrintingImage printingImage;
    private PowaReqMsg.Receiver messageReceiver;

    /**
     * isAvailable holds the last online state acted on, so onEvent reacts only to transitions;
     * isOnline, isBufferAvailable, headUp and isOutOfPaper are refreshed from status reports.
     */
    private boolean isAvailable = true;
    private boolean isOutOfPaper = false;
    private boolean headUp = false;
    private boolean isOnline = true;
    private boolean isBufferAvailable = true;

    private TSeriesCodePageManager encodeManager;
    /**
     * Code page last selected in the emitted byte stream; processText compares each character's
     * encoding with it and inserts a switch sequence only on a change.
     */
    private PowaPOSEnums.PowaCodePage codePage = PowaPOSEnums.PowaCodePage.CP_USA;
    private Thread printingThread;

    /**
     * printingJob keeps the background loop running. wasStopped is set while the printer is
     * offline with an error and makes addMessage, addPrintData, printImage, onReceive and the loop
     * ignore work.
     */
    boolean printingJob = false;
    boolean wasStopped = false;

    /**
     * messages holds the in-flight and pending TSeriesPrinterMsg objects, with currentMessage at
     * the head; dataList holds PrintData entries not yet turned into messages. Both are raw
     * deques, so entries are cast when read.
     */
    private ConcurrentLinkedDeque messages = new ConcurrentLinkedDeque();
    ConcurrentLinkedDeque dataList = new ConcurrentLinkedDeque();

    private TSeriesPrinterMsg currentMessage;
    /**
     * Threshold copied into each image entry; the two-argument printImage overloads set it for one
     * call and then restore 50.
     */
    private int thresholdPercent = 50;

    /**
     * Quality and speed from the last setPrinterSettings call, copied into later image entries.
     */
    private int _printingQuality = 0;
    private PowaPOSEnums.PowaPrintingSpeed printingSpeed = PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC;
    /**
     * True between startReceipt and printReceipt; reset clears it as well.
     */
    boolean isSaving = false;

    /**
     * The printing thread starts here, so queued work begins to flow as soon as the object exists.
     */
    public TSeriesPrinter (PowaDriverConn connection, Context context, PowaMCU mcu, PrintingImage printingImage, PowaReqMsg.Receiver reception)
    {
        this.connection = connection;
        this.context = context;
        this.mcu = mcu;
        this.printingImage = printingImage;
        this.messageReceiver = reception;

        encodeManager = new TSeriesCodePageManager(context);
        currentMessage = null;

        startPrintingJob();
    }

    /**
     * Queues a built message and sends it at once only when nothing is in flight; otherwise it
     * waits until goNextMessage takes it from the head of messages after the current message
     * completes. Messages are dropped while wasStopped is set.
     */
    private void addMessage(TSeriesPrinterMsg msg)
    {
        if (wasStopped)
        {
            PowaLog.getInstance().log(TAG, "Adding print job to queue denied. Queue stopped waiting for READY status.");
            return;
        }

        messages.add(msg);

        if (currentMessage != null)
        {
            PowaLog.getInstance().logInternal(TAG, "Adding print job to queue and waiting for currentMessage Status Bytes to proceed.");
            return;
        }

        // The message becomes the in-flight one but also stays in messages; goNextMessage removes
        // it on completion.
        currentMessage = msg;

        // Image messages are bracketed by startImagePrinting here and stopImagePrinting in
        // goNextMessage.
        if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
        {
            printingImage.startImagePrinting();
        }

        PowaLog.getInstance().logInternal(TAG, "Sending print msg to mcu.");
        currentMessage.send();
    }

    /**
     * Appends command bytes to dataList. Outside a receipt each call gets its own entry with
     * isLast set, so each DATA or TEXT entry reports success when it finishes; inside a receipt
     * the bytes join the last entry when that entry is itself a saved one.
     */
    private void addPrintData(byte[] data, TSeriesPrinterMsg.PrintDataType type)
    {
        if (wasStopped || (MAX_PRINTING > 0 && dataList.size() >= MAX_PRINTING)) {
            PowaLog.getInstance().log(TAG, "Printer queue stopped, Printer resting");

            return;
        }

        // Merging example: startReceipt, then setFont and printText, yields one saved entry
        // holding the font bytes followed by the text bytes.
        if (isSaving && !dataList.isEmpty() && ((PrintData) dataList.getLast()).wasSaved)
        {
            PrintData printData = (PrintData) dataList.getLast();
            printData.bytes = ArrayUtils.concatAll(printData.bytes, data);
        }
        else
        {
            PrintData printData = new PrintData(this);
            printData.wasSaved = isSaving;
            printData.type = type;

            if (isSaving)
            {
                // Saved entries are always DATA whatever the caller's type, since later calls may
                // add other commands to them.
                printData.type = TSeriesPrinterMsg.PrintDataType.DATA;
            }

            // A saved entry stays not-last until printReceipt marks it.
            printData.isLast = !isSaving;
            printData.bytes = data;
            dataList.addLast(printData);
        }
    }

    /**
     * Called from the printing thread for the entry it just removed. A non-image entry becomes a
     * single message carrying its bytes, type and isLast flag; an image goes through
     * setupImageMessage, which may queue several messages.
     */
    final void createMessage(PrintData printData)
    {
        if (!printData.type.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
        {
            TSeriesPrinterDataMsg msg = new TSeriesPrinterDataMsg(connection, printEvent, printData.bytes, DELAY);

            msg.setWaitTime(WAIT_TIME);
            msg.setEventReceiver(event);
            msg.isLastMessage = printData.isLast;
            msg.printDataType = printData.type;

            addMessage(msg);
        }
        else
        {
            setupImageMessage(printData);
        }
    }

    /**
     * Builds two prefix bytes followed by the value as low byte and high byte. Example: 300 gives
     * nl 44 and nh 1; values up to 255 keep nh at 0, the same split the division would give.
     * Values above 65535 do not fit the high byte and wrap when cast.
     */
    private byte[] getAreaData(PowaPrinterSettings settings)
    {
        int nl = settings.getPrintingArea();
        int nh = 0;

        if (settings.getPrintingArea() > 255)
        {
            nl = settings.getPrintingArea() % 256;
            nh = settings.getPrintingArea() / 256;
        }

        return new byte[]{(byte) 0x1D, (byte) 0x57, (byte) nl, (byte) nh};
    }

    /**
     * Barcode height, magnification and widths are single-byte parameters; values above 255 wrap
     * when cast to byte.
     */
    private static byte[] getBarCodeHeight(PowaPrinterSettings settings)
    {
        return new byte[]{(byte) 0x1D, (byte) 0x68, (byte) settings.getBarCodeHeight()};
    }

    private static byte[] getBarCodeWidthMagnification(PowaPrinterSettings settings)
    {
        return new byte[]{(byte) 0x1D, (byte) 0x77, (byte) settings.getBarCodeWidthMagnification()};
    }

    private static byte[] getBarCodeWidths(PowaPrinterSettings settings)
    {
        return new byte[]{(byte) 0x1D, (byte) 0x65, (byte) settings.getBarCodeNarrowWidth(),
                (byte) settings.getBarCodeWideWidth()};
    }

    /**
     * Same low and high byte split as getAreaData, applied to the left margin.
     */
    private static byte[] getLeftMarginData(PowaPrinterSettings settings)
    {
        int nl = settings.getLeftMargin();
        int nh = 0;

        if (settings.getLeftMargin() > 255)
        {
            nl = settings.getLeftMargin() % 256;
            nh = settings.getLeftMargin() / 256;
        }

        return new byte[]{(byte) 0x1D, (byte) 0x4C, (byte) nl, (byte) nh};
    }

    private static byte[] getPrintingQualityData(PowaPrinterSettings settings)
    {
        return new byte[]{(byte) 0x1D, (byte) 0x45, (byte) settings.getPrintingQuality()};
    }

    private static byte[] getPrintingSpeedData(PowaPrinterSettings printerSettings)
    {
        return new byte[]{(byte) 0x1B, (byte) 0x73, printerSettings.getPrintingSpeed().getValue()};
    }

    /**
     * Runs when the completion status byte arrives for the in-flight message. It closes the image
     * bracket, reports SUCCESSFUL when the finished message ends a DATA, TEXT or IMAGE job, and
     * removes it. It then either sends the next queued message after that message's wait time or
     * clears currentMessage when the queue is empty.
     */
    private void goNextMessage()
    {
        // reset may have cleared currentMessage before a late status report arrives, leaving
        // nothing to advance.
        if (currentMessage == null)
        {
            PowaLog.getInstance().logInternal(TAG, "currentMessage was nulled before receiving its status bytes response. It means it was stopped first and the status bytes came after.");
            return;
        }
        if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
        {
            printingImage.stopImagePrinting();
        }

        // Settings, font, format, code page and reset messages never report a job result, even
        // when marked last.
        if (currentMessage.isLastMessage
                && (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.DATA)
                || currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.TEXT)
                || currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE)))
        {
            PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(PowaPOSEnums.PrintJobResult.SUCCESSFUL);
        }
        messages.remove(currentMessage);

        if (messages.isEmpty())
        {
            currentMessage = null;
            PowaLog.getInstance().logInternal(TAG, "Printer msg queue empty.");
        }
        else
        {
            // While stopped, the next message is not sent; the remaining ones stay queued until
            // onEvent clears the queues on recovery.
            if (wasStopped)
            {
                PowaLog.getInstance().log(TAG, "Printer queue stopped, no more printing jobs will be processed until READY status be received from T25 printer.");
                return;
            }

            currentMessage = (TSeriesPrinterMsg) messages.getFirst();

            try
            {
                // The sleep runs inside onEvent handling, so it holds up the caller of onEvent for
                // the wait time.
                Thread.sleep(currentMessage.getWaitTime());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (currentMessage.printDataType.equals(TSeriesPrinterMsg.PrintDataType.IMAGE))
            {
                printingImage.startImagePrinting();
            }

            PowaLog.getInstance().logInternal(TAG, "Printing next queued message.");
            currentMessage.send();
        }
    }

    /**
     * Maps each character to one byte through the manager's QR table using CP_DEFAULT, so output
     * length equals text length; codePage is neither read nor changed.
     */
    private byte[] processQRText(String text)
    {
        LinkedList bytes = new LinkedList();

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            Byte b = encodeManager.getBytesQR(c, PowaPOSEnums.PowaCodePage.CP_DEFAULT);
            bytes.add(b);
        }

        byte[] data = new byte[bytes.size()];
        for (int j = 0; j < bytes.size(); j++)
        {
            data[j] = (Byte) bytes.get(j);
        }

        return data;
    }

    /**
     * Encodes text as two bytes per character and inserts a switch sequence before any character
     * whose code page differs from codePage. Each switch updates codePage, so a run of characters
     * in one page costs one switch, and printText afterwards calls setCodePage with the final
     * page.
     */
    private byte[] processText(String text)
    {
        byte[] UNI1 = PowaPOSEnums.PowaCodePage.CP_KANJI.getValue();
        LinkedList bytes = new LinkedList();

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            TSeriesCodePageManager.GetBytesReturn code = encodeManager.getBytes(c);

            if (!code.encode.equals(codePage))
            {
                byte[] CP = code.encode.getValue();

                // For Kanji the switch is the first two bytes of the CP_KANJI value; for any other
                // page it is the third and fourth bytes of that value followed by three bytes of
                // the target page's value, so that value must have at least three bytes.
                if (code.encode.equals(PowaPOSEnums.PowaCodePage.CP_KANJI))
                {
                    bytes.add(UNI1[0]);
                    bytes.add(UNI1[1]);
                    bytes.add(code.bytes[0]);
                    bytes.add(code.bytes[1]);
                }
                else
                {
                    bytes.add(UNI1[2]);
                    bytes.add(UNI1[3]);
                    bytes.add(CP[0]);
                    bytes.add(CP[1]);
                    bytes.add(CP[2]);
                    bytes.add(code.bytes[0]);
                    bytes.add(code.bytes[1]);
                }

                codePage = code.encode;
            }
            else
            {
                bytes.add(code.bytes[0]);
                bytes.add(code.bytes[1]);
            }
        }

        // Unboxes the collected bytes into the returned array.
        byte[] data = new byte[bytes.size()];
        for (int j = 0; j < bytes.size(); j++)
        {
            data[j] = (Byte) bytes.get(j);
        }

        return data;
    }

    /**
     * Builds the same chunked byte stream as setupImageMessage but returns it as one array instead
     * of queuing messages; a chunk whose encoding returns null is skipped rather than ending the
     * loop.
     */
    private byte[] setupImageData(PrintData printData)
    {
        int imageHeight = printData.image.getHeight();
        int maxImgShown = MAX_IMAGE_HEIGHT;

        // Chunk count is the height divided by MAX_IMAGE_HEIGHT, rounded up. Example: 2000 rows
        // gives imgRest 0 and two full chunks; 800 rows stays one chunk, and imgRest 800 becomes
        // that chunk's height.
        int chunkCount = 1;

        int imgRestDiv = 0;
        int imgRest = imageHeight;

        //if image is taller than maxImgShown, it is split into chunks of at most maxImgShown rows
        if (imageHeight > maxImgShown)
        {
            imgRestDiv = imageHeight / maxImgShown;
            imgRest = imageHeight % maxImgShown;

            if (imgRest > 0)
            {
                chunkCount = imgRestDiv + 1;
            }
            else
            {
                chunkCount = imgRestDiv;
            }
        }

        byte[] bytes = new byte[0];
        int imgOffset = 0;
        for (int cont = 0; cont < chunkCount; cont++)
        {
            int imgHeight = maxImgShown;

            // Only the final chunk takes the remainder height; when the height divides evenly,
            // imgRest is 0 and every chunk is full.
            if (imgRest != 0 && cont >= (chunkCount - 1))
            {
                imgHeight = imgRest;
            }

            // imgOffset advances by each chunk's height, so the next chunk starts on the following
            // row.
            byte[] imgData = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, imgHeight, imgOffset, printData.thresholdPercent);

            if (imgData != null)
            {
                imgOffset += imgHeight;

                byte[] lastBytes = new byte[]{};
                byte[] command = new byte[0];

                // AUTOMATIC sends the chunk with no speed prefix; any other speed puts a
                // three-byte speed command carrying the enum's byte in front of each chunk.
                if (printData.printingSpeed.equals(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC))
                {
                    bytes = ArrayUtils.concatAll(bytes, command, imgData);
                }
                else
                {
                    // ESC s n: printing speed
                    command = new byte[]{(byte) 0x1B, (byte) 0x73, (byte) 0x00};
                    command[2] = printData.printingSpeed.getValue();

                    bytes = ArrayUtils.concatAll(bytes, command, imgData, lastBytes);
                }
            }
        }

        return bytes;
    }

    /**
     * Splits the image into chunks as setupImageData does, but queues each chunk as its own IMAGE
     * message with the image delay and wait time, so the printer receives one chunk per completion
     * status. Only the final chunk of an entry marked last reports success.
     */
    private void setupImageMessage(PrintData printData)
    {
        int imageHeight = printData.image.getHeight();
        byte[] bytes = new byte[0];
        int maxImgShown = MAX_IMAGE_HEIGHT;

        int chunkCount = 1;

        int imgRestDiv = 0;
        int imgRest = imageHeight;

        //if image is taller than maxImgShown, it is split into chunks of at most maxImgShown rows
        if (imageHeight > maxImgShown)
        {
            imgRestDiv = imageHeight / maxImgShown;
            imgRest = imageHeight % maxImgShown;

            if (imgRest > 0)
            {
                chunkCount = imgRestDiv + 1;
            }
            else
            {
                chunkCount = imgRestDiv;
            }
        }

        int imgOffset = 0;
        for (int cont = 0; cont < chunkCount; cont++)
        {
            int imgHeight = maxImgShown;

            if (imgRest != 0 && cont >= (chunkCount - 1))
            {
                imgHeight = imgRest;
            }

            byte[] imgData = TSeriesImageUtils.getImageChunkDataPackbits(printData.image, 576, imgHeight, imgOffset, printData.thresholdPercent);
            // A chunk that cannot be encoded ends the image: later chunks are not queued, so no
            // success is reported for this entry.
            if (imgData == null)
            {
                return;
            }

            imgOffset += imgHeight;

            byte[] lastBytes = new byte[]{};
            byte[] command = new byte[0];

            if (printData.printingSpeed.equals(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC))
            {
                bytes = ArrayUtils.concatAll(bytes, command, imgData);
            }
            else
            {
                // ESC s n: printing speed
                command = new byte[]{(byte) 0x1B, (byte) 0x73, (byte) 0x00};
                command[2] = printData.printingSpeed.getValue();

                bytes = ArrayUtils.concatAll(bytes, command, imgData, lastBytes);
            }

            // A stop set by onEvent in the middle of an image leaves the remaining chunks
            // unqueued.
            if (wasStopped)
            {
                return;
            }

            TSeriesPrinterDataMsg msg = new TSeriesPrinterDataMsg(connection, printEvent, bytes, DELAY_IMG);
            msg.setEventReceiver(event);
            msg.setWaitTime(WAIT_TIME_IMG);
            msg.printDataType = TSeriesPrinterMsg.PrintDataType.IMAGE;

            msg.isLastMessage = cont == (chunkCount - 1) && printData.isLast;

            // bytes is cleared so that each message carries only its own chunk.
            bytes = new byte[0];

            addMessage(msg);
        }
    }

    /**
     * Lets the printing loop end after its current pass and drops every queued entry and message.
     * A later startPrintingJob does not restart the loop, because printingThread stays set.
     */
    public void dispose()
    {
        printingJob = false;
        reset();
    }

    /**
     * Sends a status message with argument 0x01 straight over the connection, outside the message
     * queue, so it is not held behind queued print work.
     */
    public void enableStatus()
    {
        TSeriesPrinterStatusMsg statusMsg = new TSeriesPrinterStatusMsg(connection, (byte) 0x01);

        statusMsg.send();
    }

    /**
     * Parses a status report, updates the printer state, handles offline and recovery transitions,
     * and advances the queue when the report marks the current message complete.
     */
    public void onEvent(byte[] bytes)
    {
        // msg2Pos is the start of the last whole four-byte group, or 0 for shorter input. Example:
        // 8 bytes gives 4; 6 bytes gives 0, so bytes 0 to 3 are read; 3 bytes gives 0 and only the
        // first three checks apply.
        int msg2Pos = bytes.length >= 4 ? (((bytes.length / 4) - 1) * 4) : 0;

        boolean voltageError = false;
        boolean receivingError = false;
        boolean hardwareError = false;
        boolean thermalMotorError = false;

        if (bytes.length - msg2Pos >= 1)
        {
            // In the first byte, a clear bit 3 means online and a clear bit 1 means buffer space;
            // the second byte's bits 0, 1, 2, 5 and 6 flag voltage, receiving, head-up, hardware
            // and motor errors.
            isOnline = ((bytes[msg2Pos] >> (3)) & 0x01) == 0;
            isBufferAvailable = ((bytes[msg2Pos] >> (1)) & 0x01) == 0;
            boolean receiveBufferBigger256 = ((bytes[msg2Pos] >> (6)) & 0x01) == 1;
        }
        if (bytes.length - msg2Pos >= 2)
        {
            voltageError = ((bytes[msg2Pos + 1] >> (0)) & 0x01) == 1;
            receivingError = ((bytes[msg2Pos + 1] >> (1)) & 0x01) == 1;
            headUp = ((bytes[msg2Pos + 1] >> (2)) & 0x01) == 1;
            hardwareError = ((bytes[msg2Pos + 1] >> (5)) & 0x01) == 1;
            thermalMotorError = ((bytes[msg2Pos + 1] >> (6)) & 0x01) == 1;
        }
        if (bytes.length - msg2Pos >= 3)
        {
            boolean isCoverOpen = ((bytes[msg2Pos + 2] >> (1)) & 0x01) == 1;
            // Out-of-paper is reported on every report that carries the flag, not only when it
            // changes.
            isOutOfPaper = ((bytes[msg2Pos + 2] >> (2)) & 0x01) == 1;

            if (isOutOfPaper)
            {
                PowaPOSCallbackIntMgr.getInstance().onPrinterOutOfPaper();
            }
        }

        // headUp and isOutOfPaper are fields, so when a report is too short to carry them their
        // previous values still count toward the error condition.
        boolean isErrorCondition = headUp || isOutOfPaper || receivingError || voltageError || thermalMotorError || hardwareError;

        // The offline transition is handled once, when the printer was previously available.
        if (!isOnline && isAvailable)
        {
            isAvailable = false;
            PowaLog.getInstance().log(TAG, "printer is off line due to some problem.");

            if (isErrorCondition)
            {
                // READY is only a starting value; with an error condition at least one flag is
                // set, so it is always replaced, and head-up takes precedence over paper and the
                // rest in this order.
                PowaPOSEnums.PrintJobResult result = PowaPOSEnums.PrintJobResult.READY;

                if (headUp)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_HEAD_UP;
                }
                else if (isOutOfPaper)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_OUT_OF_PAPER;
                }
                else if (receivingError)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_RECEIVING_DATA;
                }
                else if (voltageError)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_VOLTAGE;
                }
                else if (thermalMotorError)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_THERMAL_MOTOR;
                }
                else if (hardwareError)
                {
                    result = PowaPOSEnums.PrintJobResult.ERROR_HARDWARE;
                }

                PowaLog.getInstance().log(TAG, "Printer has stopped. All print jobs in queue will be canceled. ");

                // Queued work is discarded, clear-buffer and restart messages are sent directly,
                // and only then is the error result reported.
                reset();
                new TSeriesPrinterClearBufferMsg(connection).send();
                restartPrinter();

                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(result);
            }
            else if (!isBufferAvailable && currentMessage != null)
            {
                PowaLog.getInstance().log(TAG, "Printer buffer full. Holding currentMsg to keep sending once the printer buffer has space");
                currentMessage.setAvailability(false);
            }

            // wasStopped blocks new work only when the offline state came with an error.
            wasStopped = isErrorCondition;
        }
        else if (isOnline != isAvailable)
        {
            isAvailable = true;
            PowaLog.getInstance().log(TAG, "printer has recovered from error.");

            // Recovery from an error clears the queues and the printer buffer again, then reports
            // READY.
            if (wasStopped)
            {
                reset();
                new TSeriesPrinterClearBufferMsg(connection).send();

                PowaPOSCallbackIntMgr.getInstance().onPrintJobResult(PowaPOSEnums.PrintJobResult.READY);
            }
            else if (isBufferAvailable)
            {
                // Recovery after a full-buffer hold releases the held message.
                if (currentMessage != null)
                {
                    PowaLog.getInstance().log(TAG, "curMsg in hold state will be resend");
                    currentMessage.setAvailability(true);
                }
            }
            wasStopped = false;
        }

        // 0x31 in the fourth status byte completes the current message
        if (bytes.length - msg2Pos >= 4 && bytes[msg2Pos + 3] == 0x31)
        {
            // This check runs after the state updates, so when the same report carries an error,
            // reset has already cleared currentMessage and goNextMessage returns early.
            goNextMessage();
        }
    }

    /**
     * Incoming data goes only to the in-flight message and is dropped while stopped.
     */
    public void onReceive(byte[] bytes)
    {
        if (currentMessage != null && !wasStopped)
        {
            currentMessage.onReceive(bytes);
        }
    }

    /**
     * Checks length and digits for the fixed-length numeric types and digits only for ITF, then
     * encodes as UTF-8; other types pass unchecked. Example: a 10-digit UPC_A throws, while 11 or
     * 12 digits pass.
     */
    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, String barCode)
    {
        if (PowaPOSEnums.PowaPrintBarCodeType.UPC_A.equals(type))
        {
            if (barCode.length() < 11 || barCode.length() > 12)
            {
                throw new PowaException(TAG, "The length has to be between 11 and 12.");
            }
            else if (!TextUtils.hasOnlyNumbers(barCode))
            {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.UPC_E.equals(type))
        {
            if (barCode.length() != 6)
            {
                throw new PowaException(TAG, "The length has to be 6.");
            }
            else if (!TextUtils.hasOnlyNumbers(barCode))
            {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_13.equals(type))
        {
            if (barCode.length() < 12 || barCode.length() > 13)
            {
                throw new PowaException(TAG, "The length has to be between 12 and 13.");
            }
            else if (!TextUtils.hasOnlyNumbers(barCode))
            {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_8.equals(type))
        {
            if (barCode.length() < 7 || barCode.length() > 8)
            {
                throw new PowaException(TAG, "The length has to be between 7 and 8.");
            }
            else if (!TextUtils.hasOnlyNumbers(barCode))
            {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.ITF.equals(type))
        {
            if (!TextUtils.hasOnlyNumbers(barCode))
            {
                throw new PowaException(TAG, "The data admits only numbers.");
            }
        }

        byte[] bytes = barCode.getBytes(StandardCharsets.UTF_8);

        printBarCode(type, bytes);
    }

    /**
     * Builds two prefix bytes, the type's first value byte, the data length, then the data, and
     * queues the result as DATA. For the fixed-length types the caller's array is changed in
     * place.
     */
    @Override
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType type, byte[] data)
    {
        byte[] barcode = type.getValue();

        // A full-length UPC_A, EAN-13 or EAN-8 code has its final byte replaced with 0x00, and
        // that zero counts in the length byte; an 11-digit UPC_A is left as given.
        if (PowaPOSEnums.PowaPrintBarCodeType.UPC_A.equals(type))
        {
            if (data.length == 12)
            {
                data[11] = 0x00;
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.UPC_E.equals(type))
        {
            // UPC_E data is first expanded with BarcodeUtils.upcE2A and then handled like UPC_A.
            data = BarcodeUtils.upcE2A(new String(data)).getBytes();

            if (data.length == 12)
            {
                data[11] = 0x00;
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_13.equals(type))
        {
            if (data.length == 13)
            {
                data[12] = 0x00;
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.JAN_EAN_8.equals(type))
        {
            if (data.length == 8)
            {
                data[7] = 0x00;
            }
        }
        else if (PowaPOSEnums.PowaPrintBarCodeType.CODE_39.equals(type))
        {
            // CODE_39 gets a trailing 0x00, which counts in the length.
            data = ArrayUtils.concatAll(data, new byte[]{0x00});
        }
        else if (!PowaPOSEnums.PowaPrintBarCodeType.ITF.equals(type))
        {
            if (barcode[0] == 73)
            {
                data = ArrayUtils.concatAll(new byte[]{0x7B, barcode[1]}, data);
            }
            else
            {
                throw new PowaException(TAG, "The bar code type is not supported.");
            }
        }

        // The length is cast to one byte, so data longer than 255 bytes wraps.
        byte[] prefijo = new byte[]{0x1d, 0x6b, barcode[0], (byte) data.length};
        byte[] command = ArrayUtils.concatAll(prefijo, data, new byte[]{});

        addPrintData(command, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    @Override
    public void printData(byte[] data)
    {
        addPrintData(data, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    /**
     * Queues a reset command first, which also sets codePage to CP_DEFAULT, and then an image
     * entry capturing the current threshold, speed and quality. The image entry is never marked as
     * saved, so it is not merged into a receipt, and later receipt bytes start a new entry after
     * it.
     */
    @Override
    public void printImage(Bitmap bitmap)
    {
        // The stop and cap check runs before the reset command is queued, so a dropped image adds
        // nothing.
        if (wasStopped || (MAX_PRINTING > 0 && dataList.size() >= MAX_PRINTING)) {
            return;
        }

        resetPrinter();
        PrintData printData = new PrintData(this);
        printData.type = TSeriesPrinterMsg.PrintDataType.IMAGE;
        printData.image = bitmap;
        printData.isLast = !isSaving;
        printData.thresholdPercent = thresholdPercent;
        printData.printingSpeed = printingSpeed;
        printData.printingQuality = _printingQuality;
        dataList.addLast(printData);
    }

    @Override
    public void printImage(Bitmap bitmap, int thresholdPercent)
    {
        // The field is set only for the duration of the call; the entry keeps its own copy, so
        // restoring 50 afterwards does not change the queued image.
        this.thresholdPercent = thresholdPercent;
        printImage(bitmap);
        this.thresholdPercent = 50;

    }

    @Override
    public void printImage(String base64Image)
    {
        // Base64.decode throws IllegalArgumentException on malformed input, and bytes that
        // BitmapFactory cannot decode give a null bitmap.
        byte[] imageBytes = Base64.decode(base64Image, Base64.NO_WRAP);
        printImage(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
    }

    @Override
    public void printImage(String base64Image, int thresholdPercent)
    {
        this.thresholdPercent = thresholdPercent;
        printImage(base64Image);
        this.thresholdPercent = 50;
    }

    /**
     * Adds its own TEXT entry even inside a receipt, bypassing the merge in addPrintData; because
     * wasSaved is set, the code-page bytes below and later receipt bytes merge into it. isLast is
     * false, so a line feed outside a receipt reports no job result.
     */
    public void printLineFeed()
    {
        byte[] bytes = " \n".getBytes();

        PrintData printData = new PrintData(this);
        printData.wasSaved = isSaving;
        printData.type = TSeriesPrinterMsg.PrintDataType.TEXT;
        printData.isLast = false;
        printData.bytes = bytes;
        dataList.addLast(printData);

        setCodePage(codePage);
    }

    /**
     * NUMERIC mode is checked for digits only; other modes accept any text, encoded as UTF-8.
     */
    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode modeSelected, String data)
    {
        if (modeSelected.equals(PowaPOSEnums.PowaQRCodeMode.NUMERIC))
        {
            if (!TextUtils.hasOnlyNumbers(data))
            {
                throw new PowaException(TAG, "The NUMERIC mode admits only numbers.");
            }
        }

        byte[] dataInput = data.getBytes(StandardCharsets.UTF_8);
        printQRCode(magnification, errorCorrection, modeSelected, dataInput);
    }

    @Override
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection errorCorrection, PowaPOSEnums.PowaQRCodeMode modeSelected, byte[] data)
    {
        // The fourth header byte ORs magnification, 0x20 and error correction together, and fixed
        // bytes and the mode value follow.
        byte[] defaultData = new byte[]{0x1d, 0x6b, (byte) 0x80,
                (byte) (magnification.getValue() | (byte) 0x20 | errorCorrection.getValue()),
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x07,
                (byte) modeSelected.getValue()};

        byte[] command = new byte[]{};

        // In LATIN_JAPANESE_8BIT mode two length bytes from ByteUtils.intToBCDArray precede the
        // data: a one-byte result gets a leading 0x00, and from a longer result only the first two
        // bytes are used.
        if (modeSelected.equals(PowaPOSEnums.PowaQRCodeMode.LATIN_JAPANESE_8BIT))
        {
            byte[] wordLength = ByteUtils.intToBCDArray(data.length);
            byte[] wl = new byte[2];

            if (wordLength.length == 1)
            {
                wl[0] = 0x00;
                wl[1] = wordLength[0];
            }
            else
            {
                wl[0] = wordLength[0];
                wl[1] = wordLength[1];
            }

            command = ArrayUtils.concatAll(defaultData, wl, data, new byte[]{});
        }
        else
        {
            command = ArrayUtils.concatAll(defaultData, data, new byte[]{});
        }

        addPrintData(command, TSeriesPrinterMsg.PrintDataType.DATA);
    }

    /**
     * Closes a receipt: the last entry is marked last, so finishing it reports success, and
     * clearing isSaving lets the thread take saved entries. Without a prior startReceipt it
     * changes nothing.
     */
    @Override
    public void printReceipt()
    {
        if (isSaving && !dataList.isEmpty())
        {
            ((PrintData) dataList.getLast()).isLast = true;
        }

        isSaving = false;
    }

    @Override
    public void printText(String text)
    {
        // The newline is added before encoding, so it is encoded in the current code page along
        // with the text.
        byte[] bytes = processText(text + "\n");

        addPrintData(bytes, TSeriesPrinterMsg.PrintDataType.TEXT);

        setCodePage(codePage);
    }

    /**
     * Stops the in-flight message and empties both queues while holding the dataList lock. Nothing
     * is sent to the printer, so onEvent pairs it with a clear-buffer message.
     */
    public void reset()
    {
        isSaving = false;

        synchronized (dataList)
        {
            if (currentMessage != null)
            {
                currentMessage.reset();
            }
            messages.clear();
            dataList.clear();
            currentMessage = null;
        }
    }

    @Override
    public void resetPrinter()
    {
        // codePage changes at enqueue time, so text encoded afterwards assumes the default page
        // even before the reset bytes reach the printer.
        codePage = PowaPOSEnums.PowaCodePage.CP_DEFAULT;

        byte[] commandBytes = new byte[]{(byte) 0x1b, (byte) 0x40};

        addPrintData(commandBytes, TSeriesPrinterMsg.PrintDataType.RESET);
    }

    public void restartPrinter()
    {
        PowaLog.getInstance().log(TAG, "Sending restart printer command");

        // Sent directly, outside the message queue.
        TSeriesMCURestartPrinterMsg restartPrinterMsg = new TSeriesMCURestartPrinterMsg(connection);
        restartPrinterMsg.send();
    }

    /**
     * Queues a selection sequence as two entries: the third and fourth bytes of the CP_KANJI
     * value, then either its first two bytes for Kanji or the target page's full value. Outside a
     * receipt they stay separate SET_CODE_PAGE entries, which never report a job result.
     */
    @Override
    public void setCodePage(PowaPOSEnums.PowaCodePage codePage)
    {
        byte[] UNI1 = PowaPOSEnums.PowaCodePage.CP_KANJI.getValue();
        byte[] UNI2 = new byte[]{UNI1[2], UNI1[3]};

        addPrintData(UNI2, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);

        if (codePage.equals(PowaPOSEnums.PowaCodePage.CP_KANJI))
        {
            UNI2 = new byte[]{UNI1[0], UNI1[1]};
            addPrintData(UNI2, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        }
        else
        {
            byte[] CP = codePage.getValue();
            addPrintData(CP, TSeriesPrinterMsg.PrintDataType.SET_CODE_PAGE);
        }

        this.codePage = codePage;
    }

    @Override
    public void setFont(PowaPOSEnums.PowaPrintFont font)
    {
        // Font and format bytes are queued as given; inside a receipt they merge into the saved
        // DATA entry.
        addPrintData(font.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FONT);
    }

    @Override
    public void setFormat(PowaPOSEnums.PowaPrintFormat format)
    {
        addPrintData(format.getValue(), TSeriesPrinterMsg.PrintDataType.SET_FORMAT);
    }

    /**
     * Queues six setting commands in this order: quality, left margin, area, barcode widths,
     * height and magnification. Speed is not sent here; it is stored and applied in front of each
     * later image chunk.
     */
    @Override
    public void setPrinterSettings(PowaPrinterSettings printerSettings)
    {
        _printingQuality = printerSettings.getPrintingQuality();

        addPrintData(getPrintingQualityData(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getLeftMarginData(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getAreaData(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeWidths(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeHeight(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);
        addPrintData(getBarCodeWidthMagnification(printerSettings), TSeriesPrinterMsg.PrintDataType.SET_PRINTER_SETTINGS);

        printingSpeed = printerSettings.getPrintingSpeed();
    }

    /**
     * Starts one background loop per instance: the printingThread check means later calls,
     * including after dispose, return without starting another.
     */
    public void startPrintingJob()
    {
        if (printingThread != null)
        {
            return;
        }

        printingJob = true;
        printingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                while (printingJob)
                {
                    try
                    {
                        // Each pass converts at most one entry and then sleeps 100 ms, so entries
                        // become messages at up to ten per second.
                        if (!wasStopped && !dataList.isEmpty())
                        {
                            PrintData printData = (PrintData) dataList.getFirst();
                            // A saved entry at the head blocks everything behind it until
                            // printReceipt clears isSaving.
                            if (!printData.wasSaved || !isSaving)
                            {
                                dataList.removeFirst();
                                createMessage(printData);
                            }
                        }

                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {
                        // An exception in one pass is logged and the loop keeps running.
                        PowaLog.getInstance().log(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });

        printingThread.start();
    }

    @Override
    public void startReceipt()
    {
        isSaving = true;
    }

    public TSeriesPrinterMsg.PrintEvent printEvent = new TSeriesPrinterMsg.PrintEvent()
    {
        @Override
        public void onEnded()
        {

        }
    };

    /**
     * Receiver for message events; an error on any data message restarts the MCU.
     */
    public PowaMsg.Event event = new PowaMsg.Event()
    {
        @Override
        public void onError(String s)
        {
            mcu.restart();
        }

        @Override
        public void onEvent(PowaMsgHeader header, byte[] bytes)
        {

        }
    };
}
