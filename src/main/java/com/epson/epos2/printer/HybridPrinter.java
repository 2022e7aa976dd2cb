/*
 * Wraps a native printer handle and exposes the printer's operations as Java methods, among them
 * connecting, forcing commands, waiting for or cancelling insertion, ejecting paper, reading and
 * cleaning the MICR reader, and selecting paper type. The constructor initializes the native
 * environment by reflection and then creates the handle. Most public operations follow one
 * pattern: check the handle, call the matching native function, and turn a nonzero result into an
 * Epos2Exception after logging it. The wait time, Mode40Cpl value and paper type are cached only
 * after the native setter succeeds, and later native calls are given the cached wait time and
 * Mode40Cpl value. Three private callbacks forward events to optional listeners, and finalize
 * disconnects and destroys the handle.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

public class HybridPrinter extends CommonPrinter {
    /**
     * Integer codes grouped by name prefix. Each 0-based group reuses small values, so the same
     * number means different things in different groups. The EVENT_ group instead runs from 12 to
     * 19 and does not collide with the 0-based values.
     */
    public static final int INSERTION_WAIT_SLIP = 0;
    public static final int INSERTION_WAIT_VALIDATION = 1;
    public static final int INSERTION_WAIT_MICR = 2;
    public static final int INSERTION_WAIT_NONE = 3;
    public static final int MICR_FONT_E13B = 0;
    public static final int MICR_FONT_CMC7 = 1;
    public static final int METHOD_WAITINSERTION = 0;
    public static final int METHOD_SENDDATA = 1;
    public static final int METHOD_CANCELINSERTION = 2;
    public static final int METHOD_EJECTPAPER = 3;
    public static final int METHOD_READMICRDATA = 4;
    public static final int METHOD_CLEANMICRREADER = 5;
    public static final int PAPER_TYPE_RECEIPT = 0;
    public static final int PAPER_TYPE_SLIP = 1;
    public static final int PAPER_TYPE_ENDORSE = 2;
    public static final int PAPER_TYPE_VALIDATION = 3;
    public static final int REMOVAL_WAIT_PAPER = 0;
    public static final int REMOVAL_WAIT_NONE = 1;
    public static final int SLIP_PAPER_OK = 0;
    public static final int SLIP_PAPER_EMPTY = 1;
    public static final int EVENT_INSERTION_WAIT_SLIP = 12;
    public static final int EVENT_INSERTION_WAIT_VALIDATION = 13;
    public static final int EVENT_INSERTION_WAIT_MICR = 14;
    public static final int EVENT_INSERTION_WAIT_NONE = 15;
    public static final int EVENT_REMOVAL_WAIT_PAPER = 16;
    public static final int EVENT_REMOVAL_WAIT_NONE = 17;
    public static final int EVENT_SLIP_PAPER_OK = 18;
    public static final int EVENT_SLIP_PAPER_EMPTY = 19;
    /**
     * Listeners are assigned only through the setters below and read only by the private
     * callbacks; finalize clears all three.
     */
    private HybdStatusChangeListener mStatusChangeListener;
    private HybdReceiveListener mReceiveListener;
    private ConnectionListener mConnectionListener;
    /**
     * Cached copies of the last values the native layer accepted; their initial values match the
     * *_DEFAULT constants below. mWaitTime is the wait argument for readMicrData, cleanMicrReader
     * and waitInsertion, and mMode40Cpl is the mode argument for forceCommand and sendData.
     */
    private int mWaitTime = 500;
    private int mMode40Cpl = 1;
    private int mPaperType = 0;
    private static final int WAITTIME_DEFAULT = 500;
    private static final int MODE40CPL_DEFAULT = 1;
    private static final int PAPER_TYPE_DEFAULT = 0;

    /**
     * Reached only through this() from the public constructor.
     */
    private HybridPrinter() {
    }

    /**
     * Order matters: logging is set up first, then the native environment, then mContext is
     * stored, and last the handle is created. An Epos2Exception from handle creation propagates
     * and aborts construction.
     */
    public HybridPrinter(int series, Context context) throws Epos2Exception {
        this();
        initializeOuputLogFunctions(context);
        outputLogCallFunction("HybridPrinter", series, context);

        // Initialize the native environment synchronously.
        try {
            // The initializer class and its method are found by name at run time, and
            // setAccessible lets the call reach the method even if it is not public.
            Class<?> cls = Class.forName("com.epson.epos2.NativeInitializer");
            Method method = cls.getDeclaredMethod("initializeNativeEnv", Context.class);
            method.setAccessible(true);
            method.invoke(cls, context);
        }
        catch (Exception e) {
            // Any failure here, including a missing class or method, is logged and printed but not
            // rethrown, so construction goes on to create the handle.
            outputException("HybridPrinter", e);
            e.printStackTrace();
        }

        // Stored before the handle exists; connect later hands it to the native connect call.
        mContext = context;

        initializePrinterInstance(series);

        outputLogReturnFunction("HybridPrinter", 0, series, context);
    }

    /**
     * The native side writes the new handle into a one-element array used as an out-parameter. On
     * a nonzero result this method throws before mPrinterHandle is assigned, so the field keeps
     * its previous value.
     */
    private void initializePrinterInstance(int series) throws Epos2Exception {
        long[] handlep = new long[1];
        int resultCode = nativeEpos2CreateHandle(series, handlep);
        if (resultCode != 0) {
            throw new Epos2Exception(resultCode);
        }
        mPrinterHandle = handlep[0];
        handlep[0] = 0;
    }

    @Override
    public void finalize() throws Throwable {
        outputLogCallFunction("finalize");

        // Listeners are cleared before teardown, so any callback that arrives during or after it
        // finds no listener and only logs.
        mStatusChangeListener = null;
        mReceiveListener = null;
        mConnectionListener = null;

        try {
            // Teardown runs only for a live handle, in the order disconnect, clear command buffer,
            // destroy. Resetting the field to 0 means a second call skips the native calls. After
            // that, the listener setters ignore new listeners, and getLocation and getAdmin return
            // an empty string.
            if (mPrinterHandle != 0) {
                nativeEpos2Disconnect(mPrinterHandle);
                nativeEpos2ClearCommandBuffer(mPrinterHandle);
                nativeEpos2DestroyHandle(mPrinterHandle);
                mPrinterHandle = 0;
            }
        }
        finally {
            // Runs in finally, so the superclass finalizer still runs if a native call throws.
            super.finalize();
        }

        outputLogReturnFunction("finalize", 0);
    }

    /**
     * Forwards an event code to the status-change listener, if one is set. The event itself is
     * logged only when a listener received it, while the call and return are logged either way.
     */
    private void onHybdStatusChange(int eventType) {
        outputLogCallFunction("onHybdStatusChange", eventType, this);
        if (mStatusChangeListener != null) {
            mStatusChangeListener.onHybdStatusChange(this, eventType);
            outputLogEvent("onHybdStatusChange", "eventType->", eventType);
        }
        outputLogReturnFunction("onHybdStatusChange", 0, eventType, this);
    }

    /**
     * Reads all thirteen fields of status before anything else, so it expects a non-null status.
     * The listener gets the original object, and the event log is written after the listener
     * returns.
     */
    private void onHybdReceive(int method, int resultCode, String printJobId, HybridPrinterStatusInfo status) {
        int tempConnection = 0;
        int tempOnline = 0;
        int tempCoverOpen = 0;
        int tempPaper = 0;
        int tempPaperFeed = 0;
        int tempPanelSwitch = 0;
        int tempWaitOnline = 0;
        int tempDrawer = 0;
        int tempErrorStatus = 0;
        int tempAutoRecoverError = 0;
        int tempInsertionWaiting = 0;
        int tempRemovalWaiting = 0;
        int tempSlipPaper = 0;
        tempConnection = status.getConnection();
        tempOnline = status.getOnline();
        tempCoverOpen = status.getCoverOpen();
        tempPaper = status.getPaper();
        tempPaperFeed = status.getPaperFeed();
        tempPanelSwitch = status.getPanelSwitch();
        tempWaitOnline = status.getWaitOnline();
        tempDrawer = status.getDrawer();
        tempErrorStatus = status.getErrorStatus();
        tempAutoRecoverError = status.getAutoRecoverError();
        tempInsertionWaiting = status.getInsertionWaiting();
        tempRemovalWaiting = status.getRemovalWaiting();
        tempSlipPaper = status.getSlipPaper();

        outputLogCallFunction("onHybdReceive", method, resultCode, status, this);
        if (mReceiveListener != null) {
            mReceiveListener.onHybdReceive(this, method, resultCode, printJobId, status);
            outputLogEvent("onHybdReceive", "method->", method, "code->", resultCode,
                    "connection->", tempConnection, "online->", tempOnline,
                    "coverOpen->", tempCoverOpen, "paper->", tempPaper,
                    "paperFeed->", tempPaperFeed, "panelSwitch->", tempPanelSwitch,
                    "waitOnline->", tempWaitOnline, "drawer->", tempDrawer,
                    "errorStatus->", tempErrorStatus, "autoRecoverError->", tempAutoRecoverError,
                    "insertionWaiting->", tempInsertionWaiting, "removalWaiting->", tempRemovalWaiting,
                    "slipPaper->", tempSlipPaper);
        }
        outputLogReturnFunction("onHybdReceive", 0, method, resultCode, status, this);
    }

    /**
     * Same flow as onHybdStatusChange, but for connection events and the connection listener.
     */
    private void onConnection(int eventType) {
        outputLogCallFunction("onConnection", eventType, this);
        if (mConnectionListener != null) {
            mConnectionListener.onConnection(this, eventType);
            outputLogEvent("onConnection", "eventType->", eventType);
        }
        outputLogReturnFunction("onConnection", 0, eventType, this);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        outputLogCallFunction("connect", target, timeout);

        try {
            // A null target is rejected with code 1 before the handle is checked.
            if (target == null) {
                throw new Epos2Exception(1);
            }

            checkHandle();

            int resultCode = nativeEpos2Connect(mPrinterHandle, target, timeout, mContext);
            if (resultCode != 0) {
                throw new Epos2Exception(resultCode);
            }

            // Reached only after a successful connect, because any failure above throws first; it
            // pushes the inherited interval setting to the native layer.
            nativeEpos2SetInterval(mPrinterHandle, mInterval);
        } catch (Epos2Exception e) {
            outputException("connect", e);
            outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
            throw e;
        }

        outputLogReturnFunction("connect", 0, target, timeout);
    }

    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");

        try {
            checkHandle();

            int resultCode = nativeEpos2Disconnect(mPrinterHandle);
            if (resultCode != 0) {
                throw new Epos2Exception(resultCode);
            }
        } catch (Epos2Exception e) {
            outputException("disconnect", e);
            outputLogReturnFunction("disconnect", e.getErrorStatus());
            throw e;
        }

        outputLogReturnFunction("disconnect", 0);
    }

    public void forceCommand(byte[] command, int method) throws Epos2Exception {
        outputLogCallFunction("forceCommand", command, method);

        try {
            checkHandle();

            // The mode comes from the cached mMode40Cpl, so it can only be changed through
            // setMode40Cpl, not per call.
            int resultCode = nativeEpos2ForceCommand(mPrinterHandle, command, mMode40Cpl, method);
            if (resultCode != 0) {
                throw new Epos2Exception(resultCode);
            }
        } catch (Epos2Exception e) {
            outputException("forceCommand", e);
            outputLogReturnFunction("forceCommand", e.getErrorStatus(), command, method);
            throw e;
        }

        outputLogReturnFunction("forceCommand", 0, command, method);
    }

    /**
     * Does nothing when the handle is 0, such as after finalize, so the listener is silently
     * dropped. Passing null clears the current listener; the same holds for the two setters below.
     */
    public void setReceiveEventListener(HybdReceiveListener l) {
        outputLogCallFunction("setReceiveEventListener", l);

        if (mPrinterHandle == 0) {
            return;
        }
        mReceiveListener = (l == null) ? null : l;
    }

    public void setStatusChangeEventListener(HybdStatusChangeListener l) {
        outputLogCallFunction("setStatusChangeEventListener", l);

        if (mPrinterHandle == 0) {
            return;
        }
        mStatusChangeListener = (l == null) ? null : l;
    }

    public void setConnectionEventListener(ConnectionListener l) {
        outputLogCallFunction("setConnectionEventListener", l);

        if (mPrinterHandle == 0) {
            return;
        }
        mConnectionListener = (l == null) ? null : l;
    }

    /**
     * Returns an empty string when there is no handle, but returns null when the native call
     * yields null. Both cases are logged with code 256, so callers must handle both "" and null.
     */
    public String getLocation() {
        outputLogCallFunction("getLocation");

        String location = null;

        if (mPrinterHandle == 0) {
            outputLogReturnFunction("getLocation", 256);
            return "";
        }

        location = nativeEpos2GetLocation(mPrinterHandle);
        if (location != null) {
            outputLogReturnFunction("getLocation", 0, location);
        } else {
            outputLogReturnFunction("getLocation", 256);
        }
        return location;
    }

    /**
     * Behaves like getLocation: an empty string without a handle, and possibly null from the
     * native call.
     */
    public String getAdmin() {
        outputLogCallFunction("getAdmin");

        String admin = null;

        if (mPrinterHandle == 0) {
            outputLogReturnFunction("getAdmin", 256);
            return "";
        }

        admin = nativeEpos2GetAdmin(mPrinterHandle);
        if (admin != null) {
            outputLogReturnFunction("getAdmin", 0, admin);
        } else {
            outputLogReturnFunction("getAdmin", 256);
        }

        return admin;
    }

    public void setWaitTime(int waitTime) throws Epos2Exception {
        outputLogCallFunction("setWaitTime", waitTime);

        try {
            checkHandle();

            int res = nativeEpos2SetWaitTime(mPrinterHandle, waitTime);

            if (res != 0) {
                throw new Epos2Exception(res);
            }

            // The cache is updated only after the native call returns 0. For example, if
            // setWaitTime(1000) is rejected on a fresh object, getWaitTime still returns 500.
            mWaitTime = waitTime;
        } catch (Epos2Exception e) {
            outputException("setWaitTime", e);
            outputLogReturnFunction("setWaitTime", e.getErrorStatus(), waitTime);
            throw e;
        }

        outputLogReturnFunction("setWaitTime", 0, waitTime);
    }

    /**
     * Returns the cached value; it does not query the device.
     */
    public int getWaitTime() {
        return mWaitTime;
    }

    public void setMode40Cpl(int mode40cpl) throws Epos2Exception {
        outputLogCallFunction("setMode40Cpl", mode40cpl);

        try {
            checkHandle();

            int resultCode = nativeEpos2SetMode40Cpl(mPrinterHandle, mode40cpl);
            if (resultCode != 0) {
                throw new Epos2Exception(resultCode);
            }

            // Set only on success, so forceCommand and sendData keep using the last accepted value
            // after a rejected call.
            mMode40Cpl = mode40cpl;
        } catch (Epos2Exception e) {
            outputException("setMode40Cpl", e);
            outputLogReturnFunction("setMode40Cpl", e.getErrorStatus(), mode40cpl);
            throw e;
        }

        outputLogReturnFunction("setMode40Cpl", 0, mode40cpl);
    }

    public int getMode40Cpl() {
        return mMode40Cpl;
    }

    /**
     * Unlike the operation methods, it passes mPrinterHandle straight to the native call with no
     * handle check, and returns the result as is. A null result is logged with code 257 and
     * returned to the caller.
     */
    public HybridPrinterStatusInfo getStatus() {
        outputLogCallFunction("getStatus");

        int tempConnection = 0;
        int tempOnline = 0;
        int tempCoverOpen = 0;
        int tempPaper = 0;
        int tempPaperFeed = 0;
        int tempPanelSwitch = 0;
        int tempWaitOnline = 0;
        int tempDrawer = 0;
        int tempErrorStatus = 0;
        int tempAutoRecoverError = 0;
        int tempInsertionWaiting = 0;
        int tempRemovalWaiting = 0;
        int tempSlipPaper = 0;
        HybridPrinterStatusInfo status = null;

        status = nativeEpos2GetStatus(mPrinterHandle);
        if (status != null) {
            tempConnection = status.getConnection();
            tempOnline = status.getOnline();
            tempCoverOpen = status.getCoverOpen();
            tempPaper = status.getPaper();
            tempPaperFeed = status.getPaperFeed();
            tempPanelSwitch = status.getPanelSwitch();
            tempWaitOnline = status.getWaitOnline();
            tempDrawer = status.getDrawer();
            tempErrorStatus = status.getErrorStatus();
            tempAutoRecoverError = status.getAutoRecoverError();
            tempInsertionWaiting = status.getInsertionWaiting();
            tempRemovalWaiting = status.getRemovalWaiting();
            tempSlipPaper = status.getSlipPaper();

            outputLogReturnFunction("getStatus", 0, "connection->" + tempConnection, "online->" + tempOnline,
                    "coverOpen->" + tempCoverOpen, "paper->" + tempPaper, "paperFeed->" + tempPaperFeed,
                    "panelSwitch->" + tempPanelSwitch, "waitOnline->" + tempWaitOnline,
                    "drawer->" + tempDrawer,
                    "errorStatus->" + tempErrorStatus, "autoRecoverError->" + tempAutoRecoverError,
                    "insertionWaiting->" + tempInsertionWaiting,
                    "removalWaiting->" + tempRemovalWaiting,
                    "slipPaper->" + tempSlipPaper);
        } else {
            outputLogReturnFunction("getStatus", 257);
        }

        return status;
    }

    public void readMicrData(int font, int width) throws Epos2Exception {
        // Font and width come from the caller, while the wait value is the cached mWaitTime from
        // setWaitTime. No data is returned here; only success or an Epos2Exception.
        outputLogCallFunction("readMicrData", font, mWaitTime, width);

        try {
            checkHandle();

            int res = nativeEpos2ReadMicrData(mPrinterHandle, font, mWaitTime, width);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("readMicrData", e);
            outputLogReturnFunction("readMicrData", e.getErrorStatus(), font, mWaitTime, width);
            throw e;
        }

        outputLogReturnFunction("readMicrData", 0, font, mWaitTime, width);
    }

    public void sendData(int width) throws Epos2Exception {
        outputLogCallFunction("sendData", mMode40Cpl, width);

        try {
            checkHandle();

            // Uses the cached mMode40Cpl and always passes 0 as the last native argument.
            int res = nativeEpos2SendData(mPrinterHandle, mMode40Cpl, width, 0);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("sendData", e);
            outputLogReturnFunction("sendData", e.getErrorStatus(), mMode40Cpl, width);
            throw e;
        }

        outputLogReturnFunction("sendData", 0, mMode40Cpl, width);
    }

    public void cleanMicrReader(int waitTime) throws Epos2Exception {
        outputLogCallFunction("cleanMicrReader", mWaitTime, waitTime);

        try {
            checkHandle();

            // Two wait values reach the native call: the cached mWaitTime and the waitTime
            // argument. They are independent, and the argument does not update the cache.
            int res = nativeEpos2CleanMicrReader(mPrinterHandle, mWaitTime, waitTime);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("cleanMicrReader", e);
            outputLogReturnFunction("cleanMicrReader", e.getErrorStatus(), mWaitTime, waitTime);
            throw e;
        }

        outputLogReturnFunction("cleanMicrReader", 0, mWaitTime, waitTime);
    }

    /**
     * Takes no input beyond the handle; a nonzero native result becomes an Epos2Exception.
     */
    public void ejectPaper() throws Epos2Exception {
        outputLogCallFunction("ejectPaper");

        try {
            checkHandle();

            int res = nativeEpos2EjectPaper(mPrinterHandle);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("ejectPaper", e);
            outputLogReturnFunction("ejectPaper", e.getErrorStatus());
            throw e;
        }

        outputLogReturnFunction("ejectPaper", 0);
    }

    /**
     * Same shape as ejectPaper: a handle check, one native call, and a nonzero result thrown.
     */
    public void cancelInsertion() throws Epos2Exception {
        outputLogCallFunction("cancelInsertion");

        try {
            checkHandle();

            int res = nativeEpos2CancelInsertion(mPrinterHandle);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("cancelInsertion", e);
            outputLogReturnFunction("cancelInsertion", e.getErrorStatus());
            throw e;
        }

        outputLogReturnFunction("cancelInsertion", 0);
    }

    public void waitInsertion(int waitTime) throws Epos2Exception {
        outputLogCallFunction("waitInsertion", mWaitTime, waitTime);

        try {
            checkHandle();

            // As in cleanMicrReader, both the cached mWaitTime and the caller's waitTime are
            // passed, and the cache is left unchanged.
            int res = nativeEpos2WaitInsertion(mPrinterHandle, mWaitTime, waitTime);

            if (res != 0) {
                throw new Epos2Exception(res);
            }
        } catch (Epos2Exception e) {
            outputException("waitInsertion", e);
            outputLogReturnFunction("waitInsertion", e.getErrorStatus(), mWaitTime, waitTime);
            throw e;
        }

        outputLogReturnFunction("waitInsertion", 0, mWaitTime, waitTime);
    }

    public void selectPaperType(int type) throws Epos2Exception {
        outputLogCallFunction("selectPaperType", type);

        try {
            checkHandle();

            int res = nativeEpos2SelectPaperType(mPrinterHandle, type);

            if (res != 0) {
                throw new Epos2Exception(res);
            }

            // Cached only on success, so getPaperType returns 0, the value of PAPER_TYPE_RECEIPT,
            // until a selection is accepted.
            mPaperType = type;
        } catch (Epos2Exception e) {
            outputException("selectPaperType", e);
            outputLogReturnFunction("selectPaperType", e.getErrorStatus(), type);
            throw e;
        }

        outputLogReturnFunction("selectPaperType", 0, type);
    }

    public int getPaperType() {
        return mPaperType;
    }

    /**
     * Native entry points bound by name. The Java methods above treat an int result of 0 as
     * success and anything else as an error code. Int arguments passed to long parameters are
     * widened automatically.
     */
    public native int nativeEpos2CreateHandle(int series, long[] handlep);

    public native int nativeEpos2DestroyHandle(long printerHandle);

    public native int nativeEpos2Disconnect(long printerHandle);

    public native int nativeEpos2Connect(long printerHandle, String target, long timeout,
                                          Object context);

    public native int nativeEpos2SetMode40Cpl(long printerHandle, int val);

    public native int nativeEpos2ForceCommand(long printerHandle, byte[] command, int mode, int timeout);

    public native String nativeEpos2GetLocation(long printerHandle);

    public native String nativeEpos2GetAdmin(long printerHandle);

    public native int nativeEpos2SetWaitTime(long printerHandle, long time);

    public native HybridPrinterStatusInfo nativeEpos2GetStatus(long printerHandle);

    public native int nativeEpos2ReadMicrData(long printerHandle, int font, long wait, long timeout);

    public native int nativeEpos2SendData(long printerHandle, int mode, long method, int timeout);

    public native int nativeEpos2CleanMicrReader(long printerHandle, long wait, long timeout);

    public native int nativeEpos2EjectPaper(long printerHandle);

    public native int nativeEpos2CancelInsertion(long printerHandle);

    public native int nativeEpos2WaitInsertion(long printerHandle, long wait, long timeout);

    public native int nativeEpos2SelectPaperType(long printerHandle, int type);
}
