/*
 * Wraps a native printer handle behind a Java API. The constructor prepares the native environment
 * by reflection and creates a handle, and every later call passes that handle to a matching native
 * method. Each wrapper logs entry and exit and turns a nonzero return code into an Epos2Exception.
 * The add* calls, connect, sendData and getPrinterFirmwareInfo run on the caller's thread. The
 * printer-setting and maintenance-counter requests validate first, then run the native call on a
 * new thread and report through a listener, and the firmware list, update and verify requests hand
 * their work to helper objects. Three listener fields receive connection, receive and
 * status-change events through private dispatch methods, and finalize disconnects and destroys the
 * handle.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import lombok.SneakyThrows;

/**
 * Uses mPrinterHandle, mContext, mInterval, PARAM_DEFAULT, checkHandle, the logging helpers and
 * two more native methods from CommonPrinter. A zero mPrinterHandle is treated here as having no
 * handle.
 */
public class Printer extends CommonPrinter {
    /**
     * Battery level codes run 0 through 6, in step with their suffix.
     */
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_2 = 2;
    public static final int BATTERY_LEVEL_3 = 3;
    public static final int BATTERY_LEVEL_4 = 4;
    public static final int BATTERY_LEVEL_5 = 5;
    public static final int BATTERY_LEVEL_6 = 6;
    public static final int EVENT_BATTERY_EMPTY = 11;
    public static final int EVENT_BATTERY_ENOUGH = 10;
    public static final int FEED_CURRENT_TOF = 2;
    public static final int FEED_CUTTING = 1;
    public static final int FEED_NEXT_TOF = 3;
    public static final int FEED_PEELING = 0;
    public static final int LAYOUT_LABEL = 1;
    public static final int LAYOUT_LABEL_BM = 2;
    public static final int LAYOUT_RECEIPT = 0;
    public static final int LAYOUT_RECEIPT_BM = 3;
    /**
     * Only types 0 and 1 pass the type checks in getMaintenanceCounter and
     * resetMaintenanceCounter, so MAINTENANCE_COUNTER_OTHER (2) is rejected there with code 1.
     */
    public static final int MAINTENANCE_COUNTER_AUTOCUTTER = 1;
    public static final int MAINTENANCE_COUNTER_OTHER = 2;
    public static final int MAINTENANCE_COUNTER_PAPERFEED = 0;
    /**
     * Inclusive bounds for checkPrintJobIdFormat: an id of 1 to 30 characters passes the length
     * test, so a 30-character id is accepted and a 31-character one throws.
     */
    private static final int MAX_PRINTJOBID_LENGTH = 30;
    private static final int MIN_PRINTJOBID_LENGTH = 1;
    /**
     * Numbered patterns equal their number plus 7, so PATTERN_1 is 8 and PATTERN_10 is 17. The
     * lettered ones run 1 to 5, after PATTERN_NONE at 0.
     */
    public static final int PATTERN_1 = 8;
    public static final int PATTERN_10 = 17;
    public static final int PATTERN_2 = 9;
    public static final int PATTERN_3 = 10;
    public static final int PATTERN_4 = 11;
    public static final int PATTERN_5 = 12;
    public static final int PATTERN_6 = 13;
    public static final int PATTERN_7 = 14;
    public static final int PATTERN_8 = 15;
    public static final int PATTERN_9 = 16;
    public static final int PATTERN_A = 1;
    public static final int PATTERN_B = 2;
    public static final int PATTERN_C = 3;
    public static final int PATTERN_D = 4;
    public static final int PATTERN_E = 5;
    public static final int PATTERN_ERROR = 6;
    public static final int PATTERN_NONE = 0;
    public static final int PATTERN_PAPER_EMPTY = 7;
    /**
     * SETTING_PAPERWIDTH, SETTING_PRINTDENSITY and SETTING_PRINTSPEED (0, 1, 2) are the only type
     * values getPrinterSetting accepts. setPrinterSetting passes its map keys through without
     * checking them.
     */
    public static final int SETTING_OTHER = 3;
    public static final int SETTING_PAPERWIDTH = 0;
    public static final int SETTING_PAPERWIDTH_58_0 = 2;
    public static final int SETTING_PAPERWIDTH_60_0 = 3;
    public static final int SETTING_PAPERWIDTH_80_0 = 6;
    /**
     * All three NOT_SETTING_TARGET constants share the value 100000, above every other value in
     * their groups.
     */
    public static final int SETTING_PAPERWIDTH_NOT_SETTING_TARGET = 100000;
    public static final int SETTING_PRINTDENSITY = 1;
    public static final int SETTING_PRINTDENSITY_100 = 0;
    public static final int SETTING_PRINTDENSITY_105 = 1;
    public static final int SETTING_PRINTDENSITY_110 = 2;
    public static final int SETTING_PRINTDENSITY_115 = 3;
    public static final int SETTING_PRINTDENSITY_120 = 4;
    public static final int SETTING_PRINTDENSITY_125 = 5;
    public static final int SETTING_PRINTDENSITY_130 = 6;
    /**
     * Densities below 100 use 65530 to 65535, rising by one for each 5 in the name, while those of
     * 100 and up use 0 to 6.
     */
    public static final int SETTING_PRINTDENSITY_70 = 65530;
    public static final int SETTING_PRINTDENSITY_75 = 65531;
    public static final int SETTING_PRINTDENSITY_80 = 65532;
    public static final int SETTING_PRINTDENSITY_85 = 65533;
    public static final int SETTING_PRINTDENSITY_90 = 65534;
    public static final int SETTING_PRINTDENSITY_95 = 65535;
    public static final int SETTING_PRINTDENSITY_DIP = 100;
    public static final int SETTING_PRINTDENSITY_NOT_SETTING_TARGET = 100000;
    public static final int SETTING_PRINTSPEED = 2;
    /**
     * Speed constants equal their suffix, from 1 to 14.
     */
    public static final int SETTING_PRINTSPEED_1 = 1;
    public static final int SETTING_PRINTSPEED_10 = 10;
    public static final int SETTING_PRINTSPEED_11 = 11;
    public static final int SETTING_PRINTSPEED_12 = 12;
    public static final int SETTING_PRINTSPEED_13 = 13;
    public static final int SETTING_PRINTSPEED_14 = 14;
    public static final int SETTING_PRINTSPEED_2 = 2;
    public static final int SETTING_PRINTSPEED_3 = 3;
    public static final int SETTING_PRINTSPEED_4 = 4;
    public static final int SETTING_PRINTSPEED_5 = 5;
    public static final int SETTING_PRINTSPEED_6 = 6;
    public static final int SETTING_PRINTSPEED_7 = 7;
    public static final int SETTING_PRINTSPEED_8 = 8;
    public static final int SETTING_PRINTSPEED_9 = 9;
    public static final int SETTING_PRINTSPEED_NOT_SETTING_TARGET = 100000;
    public static final int TM_H6000 = 18;
    public static final int TM_L90 = 17;
    public static final int TM_M10 = 0;
    public static final int TM_M30 = 1;
    public static final int TM_M30II = 22;
    public static final int TM_P20 = 2;
    public static final int TM_P60 = 3;
    public static final int TM_P60II = 4;
    public static final int TM_P80 = 5;
    public static final int TM_T100 = 20;
    public static final int TM_T20 = 6;
    public static final int TM_T60 = 7;
    public static final int TM_T70 = 8;
    public static final int TM_T81 = 9;
    public static final int TM_T82 = 10;
    public static final int TM_T83 = 11;
    public static final int TM_T83III = 19;
    public static final int TM_T88 = 12;
    public static final int TM_T90 = 13;
    public static final int TM_T90KP = 14;
    public static final int TM_U220 = 15;
    public static final int TM_U330 = 16;

    /**
     * Firmware state read by the verifyUpdate overloads. Each field starts null, and verification
     * is refused with code 1 until firmwareImage and the matching info or URL field hold values.
     */
    FirmwareInfo currentImagesFirmwareInfo = null;
    URL currentImagesFirmwareUrl = null;
    byte[] firmwareImage = null;
    /**
     * Listener slots read by the private event dispatchers; a null slot means events are only
     * logged. They are written only while a handle exists and are cleared in finalize.
     */
    private ConnectionListener mConnectionListener = null;
    private ReceiveListener mReceiveListener = null;
    private StatusChangeListener mStatusChangeListener = null;

    /**
     * Reached only through this() in the public constructor, so every instance goes through native
     * setup and handle creation.
     */
    private Printer() {
    }

    /**
     * Validates an id before requestPrintJobStatus sends it. It throws code 1 for null, for a
     * length outside 1 to 30, or for any character other than letters, digits, '-', '.' or '_'.
     * For example "job_01" passes, while "job 01" fails on the space.
     */
    private void checkPrintJobIdFormat(String printJobId) throws Epos2Exception {
        if (printJobId == null) {
            throw new Epos2Exception(1);
        } else if (printJobId.length() < MIN_PRINTJOBID_LENGTH || MAX_PRINTJOBID_LENGTH < printJobId.length()) {
            throw new Epos2Exception(1);
        } else if (printJobId.matches(".*[^-._0-9A-Za-z].*")) {
            // only letters, digits, '-', '.' and '_' are allowed
            throw new Epos2Exception(1);
        }
    }

    /**
     * Native bindings, each taking the handle made by nativeEpos2CreateHandle. The int-returning
     * ones give 0 on success and a status code otherwise, which the public wrappers raise as
     * Epos2Exception.
     */
    public native int nativeEpos2AddFeedPosition(long handle, int position);

    public native int nativeEpos2AddHLine(long handle, long x1, long x2, int lineStyle);

    public native int nativeEpos2AddLayout(long handle, int width, long height, long length, long margin, long align, long offsetX, long offsetY);

    public native int nativeEpos2AddRotateBegin(long handle);

    public native int nativeEpos2AddRotateEnd(long handle);

    public native int nativeEpos2AddSound(long handle, int pattern, long repeat, long cycle);

    public native int nativeEpos2AddVLineBegin(long handle, long y1, int y2, int[] lineInfo);

    public native int nativeEpos2AddVLineEnd(long handle, int x);

    public native int nativeEpos2Connect(long handle, String target, long timeout, Object context);

    /**
     * printerSeries and printerModel come straight from the constructor; the new handle is read
     * back from outPrinterHandle[0].
     */
    public native int nativeEpos2CreateHandle(int printerSeries, int printerModel, long[] outPrinterHandle);

    public native int nativeEpos2DestroyHandle(long handle);

    public native int nativeEpos2Disconnect(long handle);

    public native int nativeEpos2ForceCommand(long handle, byte[] command, int timeout);

    public native int nativeEpos2ForceStopSound(long handle, int repeat);

    public native String nativeEpos2GetAdmin(long handle);

    /**
     * info is a one-slot array whose element is read after a zero return.
     */
    public native int nativeEpos2GetFirmwareInformation(long handle, int timeout, String[] info);

    public native String nativeEpos2GetLocation(long handle);

    public native int nativeEpos2GetLogoList(long handle, Vector list);

    /**
     * value is a one-slot array that the worker thread in getMaintenanceCounter reads after the
     * call.
     */
    public native int nativeEpos2GetMaintenanceCounter(long handle, int timeout, int type, int[] value);

    /**
     * value is a one-slot array that the worker thread in getPrinterSetting reads after the call.
     */
    public native int nativeEpos2GetPrinterSetting(long handle, int timeout, int type, int[] value);

    public native PrinterStatusInfo nativeEpos2GetStatus(long handle);

    public native int nativeEpos2RegisterLogo(long handle, long keycode1, long keycode2, byte[] data, long x, long y, long width, long height, long imageWidth, long imageHeight, int color, int mode, int halftone, double brightness);

    public native int nativeEpos2RequestPrintJobStatus(long handle, String printJobId);

    public native int nativeEpos2ResetMaintenanceCounter(long handle, int timeout, int type);

    /**
     * sendData always passes an empty printJobId and flag 0 here.
     */
    public native int nativeEpos2SendData(long handle, long timeout, String printJobId, int flag);

    /**
     * types and values are parallel arrays of equal length, built by setPrinterSetting with one
     * map entry per index.
     */
    public native int nativeEpos2SetPrinterSetting(long handle, int timeout, int[] types, int[] values);

    public native int nativeEpos2UnregisterAllLogo(long handle);

    public native int nativeEpos2UnregisterLogo(long handle, long keycode1, long keycode2);

    public native int nativeEpos2WriteFirmwareImage(long handle, byte[] image, boolean flag);

    /**
     * Forwards a connection event to the registered listener, passing this printer as the source.
     * With no listener the event is logged on entry and return but not delivered.
     */
    private void onConnection(int eventType) {
        outputLogCallFunction("onConnection", eventType, this);
        if (this.mConnectionListener != null) {
            this.mConnectionListener.onConnection(this, eventType);
            outputLogEvent("onConnection", "eventType->", eventType);
        }
        outputLogReturnFunction("onConnection", 0, eventType, this);
    }

    /**
     * status must be non-null, because every field is read for the log line before the listener
     * check. The values are fetched even when no listener is set, but are only logged as an event
     * when one is.
     */
    private void onPtrReceive(int code, PrinterStatusInfo status, String printJobId) {
        int connection = status.getConnection();
        int online = status.getOnline();
        int coverOpen = status.getCoverOpen();
        int paper = status.getPaper();
        int paperFeed = status.getPaperFeed();
        int panelSwitch = status.getPanelSwitch();
        int waitOnline = status.getWaitOnline();
        int drawer = status.getDrawer();
        int errorStatus = status.getErrorStatus();
        int autoRecoverError = status.getAutoRecoverError();
        int buzzer = status.getBuzzer();
        int adapter = status.getAdapter();
        int batteryLevel = status.getBatteryLevel();
        outputLogCallFunction("onPtrReceive", code, status, printJobId, this);
        if (this.mReceiveListener != null) {
            this.mReceiveListener.onPtrReceive(this, code, status, printJobId);
            outputLogEvent("onPtrReceive", "code->", code, "connection->", connection, "online->", online, "coverOpen->", coverOpen, "paper->", paper, "paperFeed->", paperFeed, "panelSwitch->", panelSwitch, "waitOnline->", waitOnline, "drawer->", drawer, "errorStatus->", errorStatus, "autoRecoverError->", autoRecoverError, "buzzer->", buzzer, "adapter->", adapter, "batteryLevel->", batteryLevel, "printJobId->", printJobId);
        }
        outputLogReturnFunction("onPtrReceive", 0, code, status, printJobId, this);
    }

    /**
     * Same pattern as onConnection, applied to status-change events.
     */
    private void onPtrStatusChange(int eventType) {
        outputLogCallFunction("onPtrStatusChange", eventType, this);
        if (this.mStatusChangeListener != null) {
            this.mStatusChangeListener.onPtrStatusChange(this, eventType);
            outputLogEvent("onPtrStatusChange", "eventType->", eventType);
        }
        outputLogReturnFunction("onPtrStatusChange", 0, eventType, this);
    }

    /**
     * The order matters. Logging is set up first so the call log works, then the native
     * environment is initialised, then mContext is stored, and only then is the handle created.
     */
    public Printer(int printerSeries, int printerModel, Context context) {
        this();
        initializeOuputLogFunctions(context);
        outputLogCallFunction("Printer", printerSeries, printerModel, context);
        try {
            // The initializer is looked up and invoked by reflection with the context. Any
            // exception here is logged and printed but swallowed, so construction goes on to
            // create the handle regardless.
            Class c = Class.forName("com.epson.epos2.NativeInitializer");
            Method m = c.getDeclaredMethod("initializeNativeEnv", new Class[]{Context.class});
            m.setAccessible(true);
            m.invoke(c, new Object[]{context});
        } catch (Exception e) {
            outputException("Printer", e);
            e.printStackTrace();
        }
        this.mContext = context;
        // If handle creation fails, the Epos2Exception escapes the constructor (thrown sneakily),
        // so no object is returned and the return log line is never written.
        initializePrinterInstance(printerSeries, printerModel);
        outputLogReturnFunction("Printer", 0, printerSeries, printerModel, context);
    }

    @SneakyThrows
    private void initializePrinterInstance(int printerSeries, int printerModel) {
        // A single-slot out-array. Element 0 is copied to mPrinterHandle only after a zero return;
        // otherwise the native code is thrown.
        long[] handle = new long[1];
        int ret = nativeEpos2CreateHandle(printerSeries, printerModel, handle);
        if (ret != 0) {
            throw new Epos2Exception(ret);
        }
        this.mPrinterHandle = handle[0];
        // Clears the local copy after the transfer, leaving mPrinterHandle as the only holder of
        // the value.
        handle[0] = 0;
    }

    /**
     * This is the template shared by the add* wrappers. It logs the call, checks the handle, runs
     * the native call and turns a nonzero code into Epos2Exception. On any Epos2Exception it logs
     * the exception with its status and rethrows it, so callers see the same exception that was
     * logged.
     */
    public void addFeedPosition(int position) throws Epos2Exception {
        outputLogCallFunction("addFeedPosition", position);
        try {
            // checkHandle sits inside the try, so its exception goes through the same logging as a
            // native failure.
            checkHandle();
            int ret = nativeEpos2AddFeedPosition(this.mPrinterHandle, position);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addFeedPosition", 0, position);
        } catch (Epos2Exception e) {
            outputException("addFeedPosition", e);
            outputLogReturnFunction("addFeedPosition", e.getErrorStatus(), position);
            throw e;
        }
    }

    /**
     * x1 and x2 are widened to long to match the native signature; lineStyle stays an int.
     */
    public void addHLine(int x1, int x2, int lineStyle) throws Epos2Exception {
        outputLogCallFunction("addHLine", x1, x2, lineStyle);
        try {
            checkHandle();
            int ret = nativeEpos2AddHLine(this.mPrinterHandle, (long) x1, (long) x2, lineStyle);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addHLine", 0, x1, x2, lineStyle);
        } catch (Epos2Exception e) {
            outputException("addHLine", e);
            outputLogReturnFunction("addHLine", e.getErrorStatus(), x1, x2, lineStyle);
            throw e;
        }
    }

    /**
     * Only width is passed as an int; the six other measures are widened to long for the native
     * call.
     */
    public void addLayout(int width, int height, int length, int margin, int align, int offsetX, int offsetY) throws Epos2Exception {
        outputLogCallFunction("addLayout", width, height, length, margin, align, offsetX, offsetY);
        try {
            checkHandle();
            int ret = nativeEpos2AddLayout(this.mPrinterHandle, width, (long) height, (long) length, (long) margin, (long) align, (long) offsetX, (long) offsetY);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addLayout", 0, width, height, length, margin, align, offsetX, offsetY);
        } catch (Epos2Exception e) {
            outputException("addLayout", e);
            outputLogReturnFunction("addLayout", e.getErrorStatus(), width, height, length, margin, align, offsetX, offsetY);
            throw e;
        }
    }

    /**
     * No arguments to validate; only the handle check comes before the native call.
     */
    public void addRotateBegin() throws Epos2Exception {
        outputLogCallFunction("addRotateBegin");
        try {
            checkHandle();
            int ret = nativeEpos2AddRotateBegin(this.mPrinterHandle);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addRotateBegin", 0);
        } catch (Epos2Exception e) {
            outputException("addRotateBegin", e);
            outputLogReturnFunction("addRotateBegin", e.getErrorStatus());
            throw e;
        }
    }

    /**
     * Same steps as addRotateBegin, with its own native call.
     */
    public void addRotateEnd() throws Epos2Exception {
        outputLogCallFunction("addRotateEnd");
        try {
            checkHandle();
            int ret = nativeEpos2AddRotateEnd(this.mPrinterHandle);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addRotateEnd", 0);
        } catch (Epos2Exception e) {
            outputException("addRotateEnd", e);
            outputLogReturnFunction("addRotateEnd", e.getErrorStatus());
            throw e;
        }
    }

    /**
     * pattern goes through as an int, and repeat and cycle as long. No range checks happen on the
     * Java side.
     */
    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception {
        outputLogCallFunction("addSound", pattern, repeat, cycle);
        try {
            checkHandle();
            int ret = nativeEpos2AddSound(this.mPrinterHandle, pattern, (long) repeat, (long) cycle);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addSound", 0, pattern, repeat, cycle);
        } catch (Epos2Exception e) {
            outputException("addSound", e);
            outputLogReturnFunction("addSound", e.getErrorStatus(), pattern, repeat, cycle);
            throw e;
        }
    }

    /**
     * y1 is widened but y2 stays an int, and lineInfo is handed over as the same array reference,
     * matching the native signature.
     */
    public void addVLineBegin(int y1, int y2, int[] lineInfo) throws Epos2Exception {
        outputLogCallFunction("addVLineBegin", y1, y2, lineInfo);
        try {
            checkHandle();
            int ret = nativeEpos2AddVLineBegin(this.mPrinterHandle, (long) y1, y2, lineInfo);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addVLineBegin", 0, y1, y2, lineInfo);
        } catch (Epos2Exception e) {
            outputException("addVLineBegin", e);
            outputLogReturnFunction("addVLineBegin", e.getErrorStatus(), y1, y2, lineInfo);
            throw e;
        }
    }

    /**
     * x goes through unconverted as an int, with no range check here.
     */
    public void addVLineEnd(int x) throws Epos2Exception {
        outputLogCallFunction("addVLineEnd", x);
        try {
            checkHandle();
            int ret = nativeEpos2AddVLineEnd(this.mPrinterHandle, x);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("addVLineEnd", 0, x);
        } catch (Epos2Exception e) {
            outputException("addVLineEnd", e);
            outputLogReturnFunction("addVLineEnd", e.getErrorStatus(), x);
            throw e;
        }
    }

    @SneakyThrows
    public void connect(String target, int timeout) {
        outputLogCallFunction("connect", target, timeout);
        try {
            if (target == null) {
                throw new Epos2Exception(1);
            }
            checkHandle();
            // The timeout is widened to long, and mContext, stored by the constructor, is sent
            // along with the target.
            int ret = nativeEpos2Connect(this.mPrinterHandle, target, (long) timeout, this.mContext);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            // The interval from mInterval is applied only after a successful connect. Its return
            // code is not checked, so a failure there does not fail connect.
            nativeEpos2SetInterval(this.mPrinterHandle, this.mInterval);
            outputLogReturnFunction("connect", 0, target, timeout);
        } catch (Epos2Exception e) {
            outputException("connect", e);
            outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
            throw e;
        }
    }

    /**
     * Raises Epos2Exception sneakily, like connect. disconnect leaves mPrinterHandle intact; only
     * finalize destroys it.
     */
    @SneakyThrows
    public void disconnect() {
        outputLogCallFunction("disconnect");
        try {
            checkHandle();
            int ret = nativeEpos2Disconnect(this.mPrinterHandle);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("disconnect", 0);
        } catch (Epos2Exception e) {
            outputException("disconnect", e);
            outputLogReturnFunction("disconnect", e.getErrorStatus());
            throw e;
        }
    }

    /**
     * Uses an empty list file name, so the list path passed on is firmwareDirPath unchanged.
     */
    public void downloadFirmwareList(String firmwareDirPath, FirmwareUpdateListener listener) {
        downloadFirmwareList(firmwareDirPath, "", listener);
    }

    @SneakyThrows
    public void downloadFirmwareList(String firmwareDirPath, String firmwareListFileName, FirmwareUpdateListener listener) {
        outputLogCallFunction("downloadFirmwareList", firmwareDirPath, firmwareListFileName);
        try {
            checkHandle();
            // firmwareDirPath must be non-empty, but firmwareListFileName may be empty. A null in
            // either, or a null listener, fails with code 1 after the handle check.
            if (listener == null || firmwareDirPath == null || firmwareDirPath.equals("") || firmwareListFileName == null) {
                throw new Epos2Exception(1);
            }
            try {
                // Plain concatenation with no separator added: "fw/" and "list.txt" give
                // "fw/list.txt", but "fw" gives "fwlist.txt", so the directory needs its trailing
                // separator.
                String firmwareListPath = firmwareDirPath + firmwareListFileName;
                // The helper gets this printer, the directory, the full list path and the
                // listener. Success is logged as soon as start() returns.
                new Printer$DownloadFirmwareListMain(this, firmwareDirPath, firmwareListPath, listener).start();
                outputLogReturnFunction("downloadFirmwareList", 0, firmwareDirPath, firmwareListFileName);
            } catch (Epos2Exception e) {
                throw e;
            }
        } catch (Epos2Exception e2) {
            // Unlike the command wrappers, this path logs only the return status, with no
            // outputException entry.
            outputLogReturnFunction("downloadFirmwareList", e2.getErrorStatus());
            throw e2;
        }
    }

    @Override
    public void finalize() throws Throwable {
        outputLogCallFunction("finalize");
        this.mStatusChangeListener = null;
        this.mReceiveListener = null;
        this.mConnectionListener = null;
        try {
            // Native return codes are ignored here. Zeroing the handle afterward makes a repeated
            // finalize skip the native calls. It also makes getAdmin, getLocation and the listener
            // setters treat the object as having no handle.
            if (this.mPrinterHandle != 0) {
                nativeEpos2Disconnect(this.mPrinterHandle);
                nativeEpos2ClearCommandBuffer(this.mPrinterHandle);
                nativeEpos2DestroyHandle(this.mPrinterHandle);
                this.mPrinterHandle = 0;
            }
        } finally {
            // super.finalize runs in finally, so it happens even if a native call throws; the
            // return log line after the try is skipped in that case.
            super.finalize();
        }
        outputLogReturnFunction("finalize", 0);
    }

    /**
     * The command bytes go to the native call as given, with no null or length check here, and the
     * timeout stays an int.
     */
    public void forceCommand(byte[] command, int timeout) throws Epos2Exception {
        outputLogCallFunction("forceCommand", command, timeout);
        try {
            checkHandle();
            int ret = nativeEpos2ForceCommand(this.mPrinterHandle, command, timeout);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("forceCommand", 0, command, timeout);
        } catch (Epos2Exception e) {
            outputException("forceCommand", e);
            outputLogReturnFunction("forceCommand", e.getErrorStatus(), command, timeout);
            throw e;
        }
    }

    /**
     * repeat is passed through unchecked, as an int.
     */
    public void forceStopSound(int repeat) throws Epos2Exception {
        outputLogCallFunction("forceStopSound", repeat);
        try {
            checkHandle();
            int ret = nativeEpos2ForceStopSound(this.mPrinterHandle, repeat);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("forceStopSound", 0, repeat);
        } catch (Epos2Exception e) {
            outputException("forceStopSound", e);
            outputLogReturnFunction("forceStopSound", e.getErrorStatus(), repeat);
            throw e;
        }
    }

    /**
     * Never throws. A zero handle yields an empty string, while a native null is returned as null,
     * so callers must handle both "" and null. Both failure cases log status 256.
     */
    public String getAdmin() {
        String ret;
        outputLogCallFunction("getAdmin");
        if (this.mPrinterHandle == 0) {
            ret = "";
            outputLogReturnFunction("getAdmin", 256);
        } else {
            ret = nativeEpos2GetAdmin(this.mPrinterHandle);
            if (ret != null) {
                outputLogReturnFunction("getAdmin", 0, ret);
            } else {
                outputLogReturnFunction("getAdmin", 256);
            }
        }
        return ret;
    }

    /**
     * Mirrors getAdmin, including returning "" for a zero handle and null when the native call
     * gives null.
     */
    public String getLocation() {
        String ret;
        outputLogCallFunction("getLocation");
        if (this.mPrinterHandle == 0) {
            ret = "";
            outputLogReturnFunction("getLocation", 256);
        } else {
            ret = nativeEpos2GetLocation(this.mPrinterHandle);
            if (ret != null) {
                outputLogReturnFunction("getLocation", 0, ret);
            } else {
                outputLogReturnFunction("getLocation", 256);
            }
        }
        return ret;
    }

    public LogoKeyCode[] getLogoList() {
        return null;
    }

    /**
     * Validates on the caller's thread and returns at once. The counter arrives later through
     * listener.onGetMaintenanceCounter, called on a newly started thread, and each valid call
     * starts its own thread.
     */
    public void getMaintenanceCounter(int timeout, int type, MaintenanceCounterListener listener) throws Epos2Exception {
        outputLogCallFunction("getMaintenanceCounter", timeout, type);
        try {
            checkHandle();
            int origtimeout = timeout;
            // PARAM_DEFAULT becomes 10000, and the timeout must then lie in 5000 to 60000
            // inclusive: 3000 fails with code 1, 60000 passes and 60001 fails.
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(1);
            } else if (listener == null) {
                throw new Epos2Exception(1);
            } else if (type == 0 || type == 1) {
                // The lock covers only copying the handle and starting the thread, not the native
                // call, which runs on the new thread after the lock is released.
                synchronized (this) {
                    // timeout is reassigned above, so it isn't effectively final and can't be
                    // captured by the anonymous class; threadTimeout is a final copy. Because the
                    // handle is copied, the thread keeps the value read here even if
                    // mPrinterHandle changes later.
                    final long handle = this.mPrinterHandle;
                    final int threadTimeout = timeout;
                    new Thread() {
                        @Override
                        public void run() {
                            int[] value = new int[1];
                            int ret = nativeEpos2GetMaintenanceCounter(handle, threadTimeout, type, value);
                            // On failure the listener gets the native code and a count of 0.
                            if (ret != 0) {
                                listener.onGetMaintenanceCounter(Printer.this, ret, 0);
                                outputLogEvent("onGetMaintenanceCounter", "code->", ret);
                                outputLogReturnFunction("onGetMaintenanceCounter", 0, ret, 0);
                                return;
                            }
                            // Negative counts are reported as 0: -5 becomes 0, while 42 stays 42.
                            int count = value[0] < 0 ? 0 : value[0];
                            listener.onGetMaintenanceCounter(Printer.this, 0, count);
                            outputLogEvent("onGetMaintenanceCounter", "code->", 0, "value->", count);
                            outputLogReturnFunction("onGetMaintenanceCounter", 0, 0, count);
                        }
                    }.start();
                    // Logged as success as soon as the thread starts, before the native result is
                    // known.
                    outputLogReturnFunction("getMaintenanceCounter", 0, timeout, type);
                }
            } else {
                throw new Epos2Exception(1);
            }
        } catch (Epos2Exception e) {
            outputException("getMaintenanceCounter", e);
            outputLogReturnFunction("getMaintenanceCounter", e.getErrorStatus(), timeout, type);
            throw e;
        }
    }

    /**
     * Unlike the settings calls, this runs synchronously: the native call happens on the caller's
     * thread, and the listener is called there before the method returns.
     */
    public void getPrinterFirmwareInfo(int timeout, FirmwareUpdateListener listener) throws Epos2Exception {
        outputLogCallFunction("getPrinterFirmwareInfo", timeout);
        try {
            checkHandle();
            if (listener == null) {
                throw new Epos2Exception(1);
            }
            // The default here is 30000, and the allowed range of 15000 to 60000 is stricter than
            // the 5000 floor used elsewhere, so 10000 fails with code 1.
            if (timeout == PARAM_DEFAULT) {
                timeout = 30000;
            }
            if (timeout < 15000 || 60000 < timeout) {
                throw new Epos2Exception(1);
            }
            // A one-slot array whose element, after a zero return, is wrapped in a FirmwareInfo
            // for the listener.
            String[] info = new String[]{"temp"};
            int ret = nativeEpos2GetFirmwareInformation(this.mPrinterHandle, timeout, info);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            listener.onReceiveFirmwareInformation(new FirmwareInfo(info[0]));
            outputLogReturnFunction("getPrinterFirmwareInfo", 0);
        } catch (Epos2Exception e) {
            // Failures are logged with their status only; no outputException entry is written.
            outputLogReturnFunction("getPrinterFirmwareInfo", e.getErrorStatus());
            throw e;
        }
    }

    /**
     * Asynchronous like getMaintenanceCounter, with the same timeout default and range. The
     * setting value reaches listener.onGetPrinterSetting from a new thread.
     */
    public void getPrinterSetting(int timeout, int type, PrinterSettingListener listener) throws Epos2Exception {
        outputLogCallFunction("getPrinterSetting", timeout, type);
        try {
            checkHandle();
            int origtimeout = timeout;
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(1);
            } else if (listener == null) {
                throw new Epos2Exception(1);
            } else if (type == 0 || type == 1 || type == 2) {
                synchronized (this) {
                    final long handle = this.mPrinterHandle;
                    final int threadTimeout = timeout;
                    new Thread() {
                        @Override
                        public void run() {
                            int[] value = new int[1];
                            int ret = nativeEpos2GetPrinterSetting(handle, threadTimeout, type, value);
                            // Success hands over value[0] unchanged, unlike getMaintenanceCounter,
                            // which clamps negatives. Failure reports the native code with value
                            // 0.
                            if (ret == 0) {
                                listener.onGetPrinterSetting(Printer.this, 0, value[0]);
                                outputLogEvent("onGetPrinterSetting", "code->", 0, "value->", value[0]);
                                outputLogReturnFunction("onGetPrinterSetting", 0, 0, value[0]);
                                return;
                            }
                            listener.onGetPrinterSetting(Printer.this, ret, 0);
                            outputLogEvent("onGetPrinterSetting", "code->", ret, "value->", 0);
                            outputLogReturnFunction("onGetPrinterSetting", 0, ret, 0);
                        }
                    }.start();
                    outputLogReturnFunction("getPrinterSetting", 0, timeout, type);
                }
            } else {
                throw new Epos2Exception(1);
            }
        } catch (Epos2Exception e) {
            outputException("getPrinterSetting", e);
            outputLogReturnFunction("getPrinterSetting", e.getErrorStatus(), timeout, type);
            throw e;
        }
    }

    /**
     * No handle check and no exception. The native status object is returned as is, and when the
     * native call yields null, that null goes back to the caller with status 257 logged.
     */
    public PrinterStatusInfo getStatus() {
        outputLogCallFunction("getStatus");
        PrinterStatusInfo status = nativeEpos2GetStatus(this.mPrinterHandle);
        if (status != null) {
            int connection = status.getConnection();
            int online = status.getOnline();
            int coverOpen = status.getCoverOpen();
            int paper = status.getPaper();
            int paperFeed = status.getPaperFeed();
            int panelSwitch = status.getPanelSwitch();
            int waitOnline = status.getWaitOnline();
            int drawer = status.getDrawer();
            int errorStatus = status.getErrorStatus();
            int autoRecoverError = status.getAutoRecoverError();
            int buzzer = status.getBuzzer();
            int adapter = status.getAdapter();
            int batteryLevel = status.getBatteryLevel();
            // The fields are read only for this log line; the returned object is the one from the
            // native call.
            outputLogReturnFunction("getStatus", 0, "connection->" + connection, "online->" + online, "coverOpen->" + coverOpen, "paper->" + paper, "paperFeed->" + paperFeed, "panelSwitch->" + panelSwitch, "waitOnline->" + waitOnline, "drawer->" + drawer, "errorStatus->" + errorStatus, "autoRecoverError->" + autoRecoverError, "buzzer->" + buzzer, "adapter->" + adapter, "batteryLevel->" + batteryLevel);
        } else {
            outputLogReturnFunction("getStatus", 257);
        }
        return status;
    }

    public void registerLogo(int keycode1, int keycode2, Bitmap source, int x, int y, int width, int height, int color, int mode, int halftone, double brightness) {
    }

    /**
     * Checks the handle, then the id format, before any native call. Log entries use the name
     * "getPrintJobStatus", not this method's name.
     */
    public void requestPrintJobStatus(String printJobId) throws Epos2Exception {
        outputLogCallFunction("getPrintJobStatus", printJobId);
        try {
            checkHandle();
            checkPrintJobIdFormat(printJobId);
            int ret = nativeEpos2RequestPrintJobStatus(this.mPrinterHandle, printJobId);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("getPrintJobStatus", 0, printJobId);
        } catch (Epos2Exception e) {
            outputException("getPrintJobStatus", e);
            outputLogReturnFunction("getPrintJobStatus", e.getErrorStatus(), printJobId);
            throw e;
        }
    }

    /**
     * Same validation and thread pattern as getMaintenanceCounter, but the listener gets only a
     * result code: the native code on failure, 0 on success.
     */
    public void resetMaintenanceCounter(int timeout, int type, MaintenanceCounterListener listener) throws Epos2Exception {
        outputLogCallFunction("resetMaintenanceCounter", timeout, type);
        try {
            checkHandle();
            int origtimeout = timeout;
            if (timeout == PARAM_DEFAULT) {
                timeout = 10000;
            }
            if (timeout < 5000 || 60000 < timeout) {
                throw new Epos2Exception(1);
            } else if (listener == null) {
                throw new Epos2Exception(1);
            } else if (type == 0 || type == 1) {
                synchronized (this) {
                    final long handle = this.mPrinterHandle;
                    final int threadTimeout = timeout;
                    new Thread() {
                        @Override
                        public void run() {
                            int ret = nativeEpos2ResetMaintenanceCounter(handle, threadTimeout, type);
                            if (ret != 0) {
                                listener.onResetMaintenanceCounter(Printer.this, ret);
                                outputLogEvent("onResetMaintenanceCounter", "code->", ret);
                                outputLogReturnFunction("onResetMaintenanceCounter", 0, ret);
                                return;
                            }
                            listener.onResetMaintenanceCounter(Printer.this, 0);
                            outputLogEvent("onResetMaintenanceCounter", "code->", 0);
                            outputLogReturnFunction("onResetMaintenanceCounter", 0, 0);
                        }
                    }.start();
                    outputLogReturnFunction("resetMaintenanceCounter", 0, timeout, type);
                }
            } else {
                throw new Epos2Exception(1);
            }
        } catch (Epos2Exception e) {
            outputException("resetMaintenanceCounter", e);
            outputLogReturnFunction("resetMaintenanceCounter", e.getErrorStatus(), timeout, type);
            throw e;
        }
    }

    /**
     * Sends with an empty print job id and flag 0. The timeout is widened to long but not
     * range-checked here, and Epos2Exception is raised sneakily.
     */
    @SneakyThrows
    public void sendData(int timeout) {
        outputLogCallFunction("sendData", timeout);
        try {
            checkHandle();
            int ret = nativeEpos2SendData(this.mPrinterHandle, (long) timeout, "", 0);
            if (ret != 0) {
                throw new Epos2Exception(ret);
            }
            outputLogReturnFunction("sendData", 0, timeout);
        } catch (Epos2Exception e) {
            outputException("sendData", e);
            outputLogReturnFunction("sendData", e.getErrorStatus(), timeout);
            throw e;
        }
    }

    /**
     * Ignored while mPrinterHandle is 0, so a listener set after finalize is dropped. Passing null
     * clears the slot when a handle exists.
     */
    public void setConnectionEventListener(ConnectionListener l) {
        outputLogCallFunction("setConnectionEventListener", l);
        if (this.mPrinterHandle != 0) {
            if (l == null) {
                l = null;
            }
            this.mConnectionListener = l;
        }
    }

    /**
     * Accepts 1 to 3 settings: a null map, an empty one, or one with 4 or more entries fails with
     * code 1. Validation runs on the caller's thread, and the outcome reaches
     * listener.onSetPrinterSetting from a new thread.
     */
    public void setPrinterSetting(int timeout, Map<Integer, Integer> settings, PrinterSettingListener listener) throws Epos2Exception {
        outputLogCallFunction("setPrinterSetting", Integer.valueOf(timeout), settings);
        try {
            checkHandle();
            if (settings == null) {
                throw new Epos2Exception(1);
            }
            int count = settings.size();
            if (count <= 0) {
                throw new Epos2Exception(1);
            } else if (count > 3) {
                throw new Epos2Exception(1);
            } else {
                int[] type = new int[count];
                int[] value = new int[count];
                int index = 0;
                // The map's iteration order fixes the index pairing: for entries 0->6 then 2->5,
                // type becomes [0, 2] and value [6, 5]. A null key or value throws
                // NullPointerException at intValue, which this method does not catch.
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    type[index] = e.getKey().intValue();
                    value[index] = e.getValue().intValue();
                    index++;
                }
                // The timeout is checked only after the arrays are built, with the same default of
                // 10000 and range of 5000 to 60000 as the getters.
                int origtimeout = timeout;
                if (timeout == PARAM_DEFAULT) {
                    timeout = 10000;
                }
                if (timeout < 5000 || 60000 < timeout) {
                    throw new Epos2Exception(1);
                } else if (listener == null) {
                    throw new Epos2Exception(1);
                } else {
                    synchronized (this) {
                        final long handle = this.mPrinterHandle;
                        final int threadTimeout = timeout;
                        new Thread() {
                            @Override
                            public void run() {
                                // One native call carries every setting at once, so a nonzero code
                                // is reported once for the whole batch, not per entry.
                                int ret = nativeEpos2SetPrinterSetting(handle, threadTimeout, type, value);
                                if (ret != 0) {
                                    listener.onSetPrinterSetting(Printer.this, ret);
                                    outputLogEvent("onSetPrinterSetting", "code->", ret);
                                    outputLogReturnFunction("onSetPrinterSetting", 0, ret);
                                    return;
                                }
                                listener.onSetPrinterSetting(Printer.this, 0);
                                outputLogEvent("onSetPrinterSetting", "code->", 0);
                                outputLogReturnFunction("onSetPrinterSetting", 0, 0);
                            }
                        }.start();
                        // Success is logged as soon as the thread starts, with the adjusted
                        // timeout.
                        outputLogReturnFunction("setPrinterSetting", 0, timeout, settings);
                    }
                }
            }
        } catch (Epos2Exception e2) {
            outputException("getPrinterSetting", e2);
            outputLogReturnFunction("setPrinterSetting", e2.getErrorStatus(), Integer.valueOf(timeout), settings);
            throw e2;
        }
    }

    /**
     * Same rule as setConnectionEventListener: ignored while the handle is 0.
     */
    public void setReceiveEventListener(ReceiveListener l) {
        outputLogCallFunction("setReceiveEventListener", l);
        if (this.mPrinterHandle != 0) {
            if (l == null) {
                l = null;
            }
            this.mReceiveListener = l;
        }
    }

    /**
     * Same rule as setConnectionEventListener: ignored while the handle is 0.
     */
    public void setStatusChangeEventListener(StatusChangeListener l) {
        outputLogCallFunction("setStatusChangeEventListener", l);
        if (this.mPrinterHandle != 0) {
            if (l == null) {
                l = null;
            }
            this.mStatusChangeListener = l;
        }
    }

    public void unregisterAllLogo() {
    }

    public void unregisterLogo(int keycode1, int keycode2) {
    }

    /**
     * After the handle check, needs a non-null FirmwareInfo, listener and context, or fails with
     * code 1. The work goes to a helper object built with this printer and started here.
     */
    @SneakyThrows
    public void updateFirmware(FirmwareInfo ifs, FirmwareUpdateListener listener, Context context) {
        outputLogCallFunction("updateFirmware");
        try {
            checkHandle();
            if (listener == null || ifs == null || context == null) {
                throw new Epos2Exception(1);
            }
            try {
                new Printer$UpdateFirmwareMain(this, ifs, listener, context).start();
                outputLogReturnFunction("updateFirmware", 0);
            } catch (Epos2Exception e) {
                throw e;
            }
        } catch (Epos2Exception e2) {
            outputLogReturnFunction("updateFirmware", e2.getErrorStatus());
            throw e2;
        }
    }

    /**
     * URL variant: url, userName, password, listener and context must all be non-null. Success is
     * logged once the helper's start() returns.
     */
    @SneakyThrows
    public void updateFirmware(URL url, String userName, String password, FirmwareUpdateListener listener, Context context) {
        outputLogCallFunction("updateFirmware");
        try {
            checkHandle();
            if (listener == null || url == null || userName == null || password == null || context == null) {
                throw new Epos2Exception(1);
            }
            try {
                new Printer$UpdateFirmwareWithUrlMain(this, url, userName, password, listener, context).start();
                outputLogReturnFunction("updateFirmware", 0);
            } catch (Epos2Exception e) {
                throw e;
            }
        } catch (Epos2Exception e2) {
            outputLogReturnFunction("updateFirmware", e2.getErrorStatus());
            throw e2;
        }
    }

    /**
     * Besides non-null arguments, requires currentImagesFirmwareInfo and firmwareImage to be set
     * on this printer. Both start null, so a fresh instance fails with code 1.
     */
    @SneakyThrows
    public void verifyUpdate(FirmwareInfo ifs, FirmwareUpdateListener listener) {
        outputLogCallFunction("verifyUpdate", ifs);
        try {
            checkHandle();
            if (listener == null || ifs == null) {
                throw new Epos2Exception(1);
            } else if (this.currentImagesFirmwareInfo == null || this.firmwareImage == null) {
                throw new Epos2Exception(1);
            } else {
                try {
                    new VerifyUpdateMain(this, ifs, listener).start();
                    outputLogReturnFunction("verifyUpdate", 0);
                } catch (Epos2Exception e) {
                    throw e;
                }
            }
        } catch (Epos2Exception e2) {
            outputLogReturnFunction("verifyUpdate", e2.getErrorStatus());
            throw e2;
        }
    }

    /**
     * URL variant of verifyUpdate: it checks currentImagesFirmwareUrl instead of
     * currentImagesFirmwareInfo, together with firmwareImage.
     */
    @SneakyThrows
    public void verifyUpdate(URL url, String userName, String password, FirmwareUpdateListener listener) {
        outputLogCallFunction("verifyUpdate", url);
        try {
            checkHandle();
            if (listener == null || url == null || userName == null || password == null) {
                throw new Epos2Exception(1);
            } else if (this.currentImagesFirmwareUrl == null || this.firmwareImage == null) {
                throw new Epos2Exception(1);
            } else {
                try {
                    new VerifyUpdateWithUrlMain(this, url, userName, password, listener).start();
                    outputLogReturnFunction("verifyUpdate", 0);
                } catch (Epos2Exception e) {
                    throw e;
                }
            }
        } catch (Epos2Exception e2) {
            outputLogReturnFunction("verifyUpdate", e2.getErrorStatus());
            throw e2;
        }
    }
}
