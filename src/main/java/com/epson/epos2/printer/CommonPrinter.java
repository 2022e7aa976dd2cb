/*
 * Wraps a native printer library behind Java methods that each check the printer handle, call one
 * native function and turn a nonzero status into an Epos2Exception. Each wrapper that reaches
 * native code logs its call and its return status, plus the exception when one occurs. The logging
 * goes through methods looked up by reflection in initializeOuputLogFunctions, and a logging
 * failure is swallowed so it never changes the command's outcome. addText can pass its string
 * through an optional character processor loaded by class name. addImage flattens a Bitmap into a
 * BGR byte array before handing it over, and getCommandBuffer lends the caller's list to
 * addCommandBuffer only for the length of one native call.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Base class for printers.
 */
public abstract class CommonPrinter {
    /**
     * Every native wrapper below follows this shape: log the call, check the handle, call native
     * code, turn a nonzero status into Epos2Exception, then either log and rethrow or log status
     * 0. The exception is caught into a local first so the return entry is written before it
     * leaves; without that step a failing call would leave a call entry with no matching return
     * entry. align is passed on unchecked; ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT are 0, 1 and
     * 2.
     */
    public void addTextAlign(int align) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextAlign", align);
        try {
            checkHandle();

            // The native status is passed into the exception unchanged; only 0 counts as success.
            int errorCode = nativeEpos2AddTextAlign(getEdcHandle(), align);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextAlign", exception);
            outputLogReturnFunction("addTextAlign", exception.getErrorStatus(), align);
            throw exception;
        }
        outputLogReturnFunction("addTextAlign", 0, align);
    }

    /**
     * addImage rejects a bitmap whose width or height is below these values, so a 0×50 bitmap
     * fails with ERR_PARAM before the output byte array is allocated.
     */
    private static final int MIN_IMAGE_WIDTH = 1;
    private static final int MIN_IMAGE_HEIGHT = 1;

    /**
     * Starting value of mInterval, which getInterval reports until a setInterval call succeeds;
     * setInterval documents the unit as milliseconds.
     */
    private static final int INTERVAL_DEFAULT = 3000;

    /**
     * Set by addText. APMClass is set on every call that finds the class, and APMInstance is set
     * once on the first such call. APMPresent takes the initializer's result. Once APMInstance is
     * non-null, initialization is not tried again, even if APMPresent stayed false.
     */
    public Class APMClass;
    public Object APMInstance;
    public boolean APMPresent;


    /**
     * Body of the command buffer.
     */
    private static final int GET_COMMAND_BODY = 0;

    /**
     * Header of the command buffer.
     */
    private static final int GET_COMMAND_HEADER = 1;

    /**
     * Footer of the command buffer.
     */
    private static final int GET_COMMAND_FOOTER = 2;


    /**
     * Paper is OK.
     */
    public static final int PAPER_OK = 0;

    /**
     * Paper is NearEnd.
     */
    public static final int PAPER_NEAR_END = 1;

    /**
     * Paper is Empty.
     */
    public static final int PAPER_EMPTY = 2;


    /**
     * No error.
     */
    public static final int NO_ERR = 0;

    /**
     * Mechanical error.
     */
    public static final int MECHANICAL_ERR = 1;

    /**
     * Auto cutter error.
     */
    public static final int AUTOCUTTER_ERR = 2;

    /**
     * Unrecover Error. 
     */
    public static final int UNRECOVER_ERR = 3;

    /**
     * Auto Recovery Error.
     */
    public static final int AUTORECOVER_ERR = 4;


    /**
     * The battery temperature is heating up.
     */
    public static final int BATTERY_OVERHEAT = 2;


    /**
     * Wrong paper.
     */
    public static final int WRONG_PAPER = 3;


    /**
     * The cover is open.
     */
    public static final int COVER_OPEN = 4;


    /**
     * The head temperature is heating up.
     */
    public static final int HEAD_OVERHEAT = 0;


    /**
     * The motor temperature is heating up.
     */
    public static final int MOTOR_OVERHEAT = 1;


    /**
     * No exception.
     */
    public static final int NO_EXCEPTION = 0;


    /**
     * Japanese font is selected.
     */
    public static final int MODEL_JAPANESE = 1;

    /**
     * Chinese font is selected.
     */
    public static final int MODEL_CHINESE = 2;

    /**
     * Taiwanese font is selected.
     */
    public static final int MODEL_TAIWAN = 3;

    /**
     * Korean font is selected.
     */
    public static final int MODEL_KOREAN = 4;

    /**
     * Thai font is selected.
     */
    public static final int MODEL_THAI = 5;

    /**
     * "Southeast Asian" font is selected.
     */
    public static final int MODEL_SOUTHASIA = 6;


    /**
     * Japanese font.
     */
    public static final int LANG_JA = 1;

    /**
     * English font.
     */
    public static final int LANG_EN = 0;

    /**
     * Chinese font.
     */
    public static final int LANG_ZH_CN = 2;

    /**
     * Taiwanese font.
     */
    public static final int LANG_ZH_TW = 3;

    /**
     * Korean font.
     */
    public static final int LANG_KO = 4;

    /**
     * Thai font
     */
    public static final int LANG_TH = 5;

    /**
     * Vietnamese font.
     */
    public static final int LANG_VI = 6;

    /**
     * LANG_ values 1 to 6 share their numbers with MODEL_JAPANESE to MODEL_SOUTHASIA, so an int
     * alone does not show which group it came from; this value follows LANG_VI as 7.
     */
    public static final int LANG_MULTI = 7;




    /**
     * Unavailable.
     */
    public static final int COLOR_NONE = 0;

    /**
     * Set the first color.
     */
    public static final int COLOR_1 = 1;

    /**
     * Set the second color.
     */
    public static final int COLOR_2 = 2;

    /**
     * Set the third color.
     */
    public static final int COLOR_3 = 3;

    /**
     * Set the fourth color.
     */
    public static final int COLOR_4 = 4;


    /**
     * The drawer pulse constants run 0 to 4 in steps of one, not the number in their names:
     * PULSE_300 is 2. addPulse and forcePulse pass such a value straight to native code.
     */
    public static final int PULSE_100 = 0;

    public static final int PULSE_200 = 1;

    public static final int PULSE_300 = 2;

    public static final int PULSE_400 = 3;

    public static final int PULSE_500 = 4;


    /**
     * Values 0 to 3 for addPageDirection, which sends them unchecked.
     */
    public static final int DIRECTION_LEFT_TO_RIGHT = 0;

    public static final int DIRECTION_BOTTOM_TO_TOP = 1;

    public static final int DIRECTION_RIGHT_TO_LEFT = 2;

    public static final int DIRECTION_TOP_TO_BOTTOM = 3;


    /**
     * Values for addImage's last argument, compress, which reaches native code unchanged.
     */
    public static final int COMPRESS_NONE = 0;
    public static final int COMPRESS_DEFLATE = 1;
    public static final int COMPRESS_AUTO = 2;


    /**
     * Parameter is unspecified.
     */
    public static final int PARAM_UNSPECIFIED = -1;

    /**
     * Consumed by addTextAlign.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Native handle for this printer, where 0 means none; checkHandle rejects every command while
     * it is 0. getEdcHandle and the direct field reads both yield this value, and every logging
     * helper sends it along with each entry.
     */
    public long mPrinterHandle = 0L;
    /**
     * Stays null unless a caller assigns it; addText hands it to APMInitialize as it is.
     */
    public Context mContext = null;
    /**
     * Changed only by a successful setInterval.
     */
    public int mInterval = INTERVAL_DEFAULT;

    /**
     * Non-null only while getCommandBuffer runs: it points this field at the caller's list and
     * resets it to null in a finally block. addCommandBuffer appends only while the field is set.
     * Because the list is a raw type, it receives Byte objects boxed from the ints passed in.
     */
    public ArrayList commandBuffer;

    /**
     * Native entry points, bound when the static block loads the epos2 library. Each returns a
     * status that the wrappers treat as success only when it is 0. An int argument widens where a
     * signature asks for long; for example, addFeedLine(3) reaches nativeEpos2AddFeedLine as 3L.
     */
    public native int nativeEpos2StartMonitor(long edcHandle);
    public native int nativeEpos2StopMonitor(long edcHandle);
    public native int nativeEpos2SetInterval(long edcHandle, long interval);
    /**
     * getCommandBuffer points commandBuffer at the caller's list before this call and clears it
     * afterwards, so anything added through addCommandBuffer during the call lands in that list.
     */
    public native int nativeEpos2GetCommandBuffer(long edcHandle, int kind);
    public native int nativeEpos2AddCommand(long edcHandle, byte[] data);
    public native int nativeEpos2AddText(long edcHandle, String data);
    public native int nativeEpos2AddTextAlign(long edcHandle, int align);
    public native int nativeEpos2AddTextFont(long edcHandle, int font);
    public native int nativeEpos2AddTextLang(long edcHandle, int lang);
    public native int nativeEpos2AddTextRotate(long edcHandle, int rotate);
    public native int nativeEpos2AddTextSize(long edcHandle, long w, long h);
    public native int nativeEpos2AddTextSmooth(long edcHandle, int b);
    /**
     * The order here is rev, bold, ul, color, whereas addTextStyle takes reverse, underline, bold,
     * color and reorders its arguments to match this order.
     */
    public native int nativeEpos2AddTextStyle(long edcHandle, int rev, int bold, int ul, int color);
    public native int nativeEpos2AddFeedLine(long edcHandle, long line);
    /**
     * buf is the array addImage builds, 3 bytes per pixel in blue, green, red order; w and h are
     * the bitmap's pixel size.
     */
    public native int nativeEpos2AddImage(long edcHandle, byte[] buf, long w, long h,
        long x, long y, long width, long height, int color, int mode, int halftone, double bright, int compress);
    public native int nativeEpos2AddBarcode(long edcHandle, String data, int type,
        int hri, int font, long w, long h);
    
    public native int nativeEpos2ForcePulse(long edcHandle, int pulse, int ontime, int offtime);
    public native int nativeEpos2ForceReset(long edcHandle, int timeout);
    public native int nativeEpos2ClearCommandBuffer(long edcHandle);
    public native int nativeEpos2AddSymbol(long edcHandle, String data, int type, int level,
        long w, long h, long cell);
    public native int nativeEpos2AddCut(long edcHandle, int type);
    public native int nativeEpos2AddPulse(long edcHandle, int pulse, int ontime);
    public native int nativeEpos2AddHPosition(long edcHandle, long input);
    public native int nativeEpos2AddLineSpace(long edcHandle, long input);
    public native int nativeEpos2AddLogo(long edcHandle, long input1, long input2);
    public native int nativeEpos2ForceRecover(long edcHandle, int timeout);
    public native int nativeEpos2AddFeedUnit(long edcHandle, long unit);
    public native int nativeEpos2BeginTransaction(long edcHandle);
    public native int nativeEpos2EndTransaction(long edcHandle);

    public native int nativeEpos2AddPageArea(long edcHandle, long x, long y, long w, long h);
    public native int nativeEpos2AddPageBegin(long edcHandle);
    public native int nativeEpos2AddPageDirection(long edcHandle, int dir);
    public native int nativeEpos2AddPageEnd(long edcHandle);
    public native int nativeEpos2AddPageLine(long edcHandle, long x1, long y1, long x2, long y2, int width);
    public native int nativeEpos2AddPagePosition(long edcHandle, long x, long y);
    public native int nativeEpos2AddPageRectangle(long edcHandle, long x1, long y1, long x2, long y2, int width);


    /**
     * Adds text. The characters are processed by the APM interface when it is available.
     * @param data  printing character which you want to print
     */
    public void addText(String data) {
        Epos2Exception exception = null;
        outputLogCallFunction("addText", data);
        try {
            checkHandle();
            // null is rejected before the APM step, so the optional processor never receives it.
            if(null == data) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            try {
                // Get APM interface
                APMClass = Class.forName("eu.epson.rdc.apm.APMInterface");
                // APMInstance is assigned before APMInitialize runs. If initialization throws or
                // returns false, later calls see a non-null instance and skip it, APMPresent stays
                // false and no text is processed from then on.
                if (APMInstance == null) {
                    APMInstance = APMClass.newInstance();
                    // Initialize APM interface
                    Method methodInitialize = APMClass.getMethod("APMInitialize", Context.class);
                    if (methodInitialize != null) {
                        // The Boolean result is unboxed, so a null return throws
                        // NullPointerException; the catch-all below logs it and APMPresent stays
                        // false.
                        APMPresent = (Boolean)methodInitialize.invoke(APMInstance, mContext);
                    }
                }
                if (APMClass != null && APMInstance != null && APMPresent) {
                    // Process character data by APM interface
                    Method methodProcessChars = APMClass.getMethod("APMProcessChars", String.class);
                    if (methodProcessChars != null) {
                        // The processed string replaces data, so the native call and the return
                        // log entry see the converted text, while the call entry already holds the
                        // original.
                        data = (String)methodProcessChars.invoke(APMInstance, data);
                    }
                }
            } catch(ClassNotFoundException e) {
            } catch(IllegalArgumentException e) {
                outputLogCallFunction("APM IllegalArgumentException: ", e.getMessage());
            } catch(IllegalAccessException e) {
                outputLogCallFunction("APM IllegalAccessException: ", e.getMessage());
            } catch(Exception e) {
                outputLogCallFunction("APM Exception: ", e.getMessage());
            }

            int errorCode = nativeEpos2AddText(getEdcHandle(), data);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addText", exception);
            outputLogReturnFunction("addText", exception.getErrorStatus(), data);
            // sneakyThrow lets this method, which declares no checked exception, still throw the
            // Epos2Exception; callers get no compiler prompt to catch it.
            throw sneakyThrow(exception);
        }
        outputLogReturnFunction("addText", 0, data);
    }

    /**
     * Returns the monitoring interval. <br/><br/>
     * 
     * @return  interval which you set.
     */
    public int getInterval() {
        // Returns the last interval the native side accepted, or 3000 before any setInterval has
        // succeeded; it does not query native code.
        return mInterval;
    }

    /**
     * Sets the monitoring interval. <br/><br/>
     * @param interval  Interval [msec].
     */
    public void setInterval(int interval) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("setInterval", interval);
        try {
            checkHandle();

            // The native call comes first, and mInterval changes only after it returns 0, so a
            // rejected value leaves getInterval where it was.
            int errorCode = nativeEpos2SetInterval(mPrinterHandle, interval);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }

            mInterval = interval;
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("setInterval", exception);
            outputLogReturnFunction("setInterval", exception.getErrorStatus(), interval);
            throw exception;
        }
        outputLogReturnFunction("setInterval", 0, interval);
    }

    /**
     * Same shape as addTextAlign, but declared without throws; the Epos2Exception still escapes
     * through sneakyThrow. FONT_A to FONT_E are 0 to 4.
     */
    public void addTextFont(int font) {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextFont", font);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddTextFont(getEdcHandle(), font);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextFont", exception);
            outputLogReturnFunction("addTextFont", exception.getErrorStatus(), font);
            throw sneakyThrow(exception);
        }
        outputLogReturnFunction("addTextFont", 0, font);
    }

    /** 
     * Begins a transaction. <br/><br/>
     * 
     */
    public void beginTransaction() {
        // Pair with endTransaction. Neither method tracks whether a transaction is open, so the
        // caller keeps the order. The raw field and getEdcHandle give the same handle.
        Epos2Exception exception = null;
        outputLogCallFunction("beginTransaction");
        try {
            checkHandle();
            int errorCode = nativeEpos2BeginTransaction(mPrinterHandle);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("beginTransaction", exception);
            outputLogReturnFunction("beginTransaction", exception.getErrorStatus());
            throw sneakyThrow(exception);
        }
        outputLogReturnFunction("beginTransaction", 0);
    }

    /**
     * Ends a transaction. <br/><br/>
     * 
     */
    public void endTransaction() {
        // Declared without throws like beginTransaction; a nonzero native status still reaches the
        // caller as Epos2Exception through sneakyThrow.
        Epos2Exception exception = null;
        outputLogCallFunction("endTransaction");
        try {
            checkHandle();
            int errorCode = nativeEpos2EndTransaction(mPrinterHandle);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("endTransaction", exception);
            outputLogReturnFunction("endTransaction", exception.getErrorStatus());
            throw sneakyThrow(exception);
        }
        outputLogReturnFunction("endTransaction", 0);
    }

    /**
     * lang is one of LANG_EN to LANG_MULTI, 0 to 7, and is passed on unchecked.
     */
    public void addTextLang(int lang) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextLang", lang);
        try {
            checkHandle();
            
            int errorCode = nativeEpos2AddTextLang(getEdcHandle(), lang);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextLang", exception);
            outputLogReturnFunction("addTextLang", exception.getErrorStatus(), lang);
            throw exception;
        }
        outputLogReturnFunction("addTextLang", 0, lang);
    }

    /**
     * It is the processing which gets a command buffer under printing or the command buffer before printing. <br/><br/>
     * 
     */
    private void getCommandBuffer(ArrayList data, int kind) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("getCommandBuffer", kind);
        try {
            checkHandle();
            
            // This check runs after checkHandle, so with no handle the caller gets ERR_FAILURE
            // even if data is also null.
            if(null == data) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            
            // From here until the finally block, addCommandBuffer appends into the caller's list,
            // so bytes added during the native call collect in data in arrival order. The list is
            // not cleared first, so earlier contents stay in front.
            commandBuffer = data;

            int errorCode = nativeEpos2GetCommandBuffer(getEdcHandle(), kind);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        finally {
            // Runs on success and failure alike, so addCommandBuffer cannot write into the list
            // after the caller has it back; a byte added after this point is dropped.
            commandBuffer = null;
        }

        if(null != exception) {
            outputException("getCommandBuffer", exception);
            outputLogReturnFunction("getCommandBuffer", exception.getErrorStatus());
            throw exception;
        }
        // The success entry records kind, while the failure entry above records only the status.
        outputLogReturnFunction("getCommandBuffer", 0, kind);
    }


    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextStyle", reverse, underline, bold, color);
        try {
            checkHandle();

            // bold and underline swap places here to fit the native parameter order of rev, bold,
            // ul, color.
            int errorCode = nativeEpos2AddTextStyle(getEdcHandle(), reverse, bold, underline, color);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextStyle", exception);
            outputLogReturnFunction("addTextStyle", exception.getErrorStatus(), reverse, underline, bold, color);
            throw exception;
        }
        outputLogReturnFunction("addTextStyle", 0, reverse, underline, bold, color);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextSize", width, height);
        try {
            checkHandle();

            // width and height widen to long for the native call.
            int errorCode = nativeEpos2AddTextSize(getEdcHandle(), width, height);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextSize", exception);
            outputLogReturnFunction("addTextSize", exception.getErrorStatus(), width, height);
            throw exception;
        }
        outputLogReturnFunction("addTextSize", 0, width, height);
    }

    /**
     * Guards every command wrapper: a zero handle fails with ERR_FAILURE before any native code
     * runs. It compares only against 0, so any nonzero value passes.
     */
    public void checkHandle() throws Epos2Exception {
        if(0 == mPrinterHandle) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
        }
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        Epos2Exception exception = null;
        // The log receives the array object itself, not a copy of its bytes.
        outputLogCallFunction("addCommand", data);
        try {
            checkHandle();
            
            // An empty array passes this check, since only null is rejected; the bytes go to
            // native code unexamined.
            if(null == data) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
            
            int errorCode = nativeEpos2AddCommand(getEdcHandle(), data);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addCommand", exception);
            outputLogReturnFunction("addCommand", exception.getErrorStatus(), data);
            throw exception;
        }
        outputLogReturnFunction("addCommand", 0, data);
    }
    
    /**
     * Unlike the other wrappers, this never throws: with a zero handle it skips the native call,
     * and the native status is ignored, so the return entry always logs 0.
     */
    public void clearCommandBuffer() {
        outputLogCallFunction("clearCommandBuffer");
        
        if (getEdcHandle() != 0L) {
            nativeEpos2ClearCommandBuffer(getEdcHandle());
        }
        
        outputLogReturnFunction("clearCommandBuffer", 0);    
    }
    
    
    /**
     * pulse, ontime and offtime reach native code unchecked.
     */
    public void forcePulse(int pulse, int ontime, int offtime) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("forcePulse", pulse, ontime, offtime);
        try {
            checkHandle();

            int errorCode = nativeEpos2ForcePulse(mPrinterHandle, pulse, ontime, offtime);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("forcePulse", exception);
            outputLogReturnFunction("forcePulse", exception.getErrorStatus(), pulse, ontime, offtime);
            throw exception;
        }
        outputLogReturnFunction("forcePulse", 0, pulse, ontime, offtime);
    }

    /**
     * timeout is passed as given; nothing here bounds it.
     */
    public void forceReset(int timeout) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("forceReset", timeout);
        try {
            checkHandle();

            int errorCode = nativeEpos2ForceReset(mPrinterHandle, timeout);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("forceReset", exception);
            outputLogReturnFunction("forceReset", exception.getErrorStatus(), timeout);
            throw exception;
        }
        outputLogReturnFunction("forceReset", 0, timeout);
    }

    /**
     * timeout is passed as given, as in forceReset.
     */
    public void forceRecover(int timeout) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("forceRecover", timeout);
        try {
            checkHandle();

            int errorCode = nativeEpos2ForceRecover(mPrinterHandle, timeout);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("forceRecover", exception);
            outputLogReturnFunction("forceRecover", exception.getErrorStatus(), timeout);
            throw exception;
        }
        outputLogReturnFunction("forceRecover", 0, timeout);
    }


    /**
     * unit widens to long and is sent unchecked.
     */
    public void addFeedUnit(int unit) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addFeedUnit", unit);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddFeedUnit(getEdcHandle(), unit);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addFeedUnit", exception);
            outputLogReturnFunction("addFeedUnit", exception.getErrorStatus(), unit);
            throw exception;
        }
        outputLogReturnFunction("addFeedUnit", 0, unit);
    }

    /**
     * line widens to long; addFeedLine(3) sends 3L.
     */
    public void addFeedLine(int line) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addFeedLine", line);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddFeedLine(getEdcHandle(), line);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addFeedLine", exception);
            outputLogReturnFunction("addFeedLine", exception.getErrorStatus(), line);
            throw exception;
        }
        outputLogReturnFunction("addFeedLine", 0, line);
    }
    
    /**
     * Converts the whole bitmap into a BGR byte array blended over white, then sends it with the
     * placement and conversion settings to native code; x, y, width and height play no part in the
     * conversion. Although declared without throws, it fails with Epos2Exception through
     * sneakyThrow: ERR_PARAM for a null or empty bitmap, ERR_MEMORY when a copy or allocation
     * fails.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, 
    		int halftone, double brightness, int compress) {
    	Epos2Exception exception = null;
    	// Only data through mode are logged, so halftone, brightness and compress appear in
    	// neither log entry.
    	outputLogCallFunction("addImage", data, x, y, width, height, color, mode);
    	try {
    		checkHandle();
    		
    		if(null == data) {
    			throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    		}

    		int originalW = data.getWidth();
    		int originalH = data.getHeight();
    		// Holds one row at a time, so only originalW ints are live; the row loop refills it
    		// for each sy.
    		int[] pixels = new int[originalW];
    		// gamma is 1.0, so the table below is linear, array[i] = 1 - i/255: array[0] is 1.0,
    		// array[51] is 0.8 and array[255] is 0.0.
    		double gamma = 1 / 1.0;
    		double[] array = new double[256];

			/* The image must not be empty */
    		if(MIN_IMAGE_WIDTH > originalW || MIN_IMAGE_HEIGHT > originalH) {
    			throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    		}
    		
    		// A bitmap not in ARGB_8888, including one whose getConfig returns null, is copied
    		// into an immutable ARGB_8888 bitmap; the caller's bitmap is only read. A null copy is
    		// reported as ERR_MEMORY.
    		Bitmap.Config config = data.getConfig();
    		Bitmap workBitmap = data;
    		if(config != Bitmap.Config.ARGB_8888) {
    			workBitmap = data.copy(Bitmap.Config.ARGB_8888, false);
    			if(null == workBitmap) {
    				throw new Epos2Exception(Epos2Exception.ERR_MEMORY);
    			}
    		}
    		
    		for (int i = 0; i < 256; i++) {
    			array[i] = (double) 1 - Math.pow((double) i / 255, gamma);
    		}

    		// Three bytes per pixel in row-major order, so 100×50 gives 15000 bytes. ssDataIndex
    		// advances by 3 per pixel and ends exactly at the array length.
    		byte[] ssData = new byte[3 * originalW * originalH];
    		int ssDataIndex = 0;
    		
    		for(int sy = 0; sy < originalH; sy++)
    		{
    			// Reads row sy into pixels with stride originalW, so bitmapIdx equals sx within
    			// each row.
    			workBitmap.getPixels(pixels, 0, originalW, 0, sy, originalW, 1);

    			int bitmapIdx = 0;
				for(int sx = 0; sx < originalW; sx++, bitmapIdx++ )
				{
					// Splits the packed ARGB int: 0x80336699 gives a=128, r=51, gr=102, b=153.
					int a = (pixels[bitmapIdx] >> 24) & 0xff;
					int r = (pixels[bitmapIdx] >> 16) & 0xff;
					int gr = (pixels[bitmapIdx] >> 8) & 0xff;
					int b = pixels[bitmapIdx] & 0xff;
					
					// An opaque pixel is copied as blue, green, red, the byte order the native
					// call receives.
					if(255 == a)
					{
						ssData[ssDataIndex] = (byte) b;
						ssData[ssDataIndex + 1] = (byte) gr;
						ssData[ssDataIndex + 2] = (byte) r;
					}
					else if(a == 0)
					{
						// A fully transparent pixel becomes white, 255 in all three bytes.
						ssData[ssDataIndex] = (byte)0xff;
						ssData[ssDataIndex + 1] = (byte)0xff;
						ssData[ssDataIndex + 2] = (byte)0xff;
					}
					else
					{
						// A partially transparent pixel is blended over white: 255 - (1 - c/255)·a
						// equals c·a/255 + (255 - a). With a=128 and b=51, array[51]=0.8 gives 255
						// - 102.4 = 152.6, which the cast truncates to 152. The result stays
						// within 0..255 because array[c]·a never exceeds 255.
						ssData[ssDataIndex] = (byte)(255 - array[b] * a);
						ssData[ssDataIndex + 1] = (byte)(255 - array[gr] * a);
						ssData[ssDataIndex + 2] = (byte)(255 - array[r] * a);
					}
					ssDataIndex += 3;
				}
    		}
    		// w and h are the bitmap's own size, widened to long, and they match the row and
    		// column count of ssData.
    		int errorCode = nativeEpos2AddImage(getEdcHandle(), ssData, originalW, originalH, x, y, width, height, color, mode, halftone, brightness, compress);
    		if(0 != errorCode) {
    			throw new Epos2Exception(errorCode);
    		}
    	} catch(Epos2Exception e) {
    	    exception = e;
    	} catch(OutOfMemoryError e) {
    	    Epos2Exception memoryException = new Epos2Exception(Epos2Exception.ERR_MEMORY);
    	    outputException("addImage", memoryException);
    	    throw sneakyThrow(memoryException);
    	}
    	if(null != exception) {
    		outputException("addImage", exception);
    		outputLogReturnFunction("addImage", exception.getErrorStatus(), data, x, y, width, height, color, mode);
    		throw sneakyThrow(exception);
    	}
    	outputLogReturnFunction("addImage", 0, data, x, y, width, height, color, mode);
    }
    
    /**
     * Shared flags and sentinels: TRUE is 1 and FALSE is 0. UNKNOWN is -3 and PARAM_DEFAULT is -2,
     * apart from PARAM_UNSPECIFIED at -1.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int UNKNOWN = -3;
    public static final int PARAM_DEFAULT = -2;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int FONT_C = 2;
    public static final int FONT_D = 3;
    public static final int FONT_E = 4;
    /**
     * Values for addImage's mode argument.
     */
    public static final int MODE_MONO = 0;
    public static final int MODE_GRAY16 = 1;
    public static final int MODE_MONO_HIGH_DENSITY = 2;
    /**
     * Values for addImage's halftone argument.
     */
    public static final int HALFTONE_DITHER = 0;
    public static final int HALFTONE_ERROR_DIFFUSION = 1;
    public static final int HALFTONE_THRESHOLD = 2;
    /**
     * Values for addCut, which passes them unchecked.
     */
    public static final int CUT_NO_FEED = 0;
    public static final int CUT_FEED = 1;
    public static final int CUT_RESERVE = 2;
    /**
     * DRAWER_HIGH and DRAWER_2PIN are both 0, and DRAWER_LOW and DRAWER_5PIN are both 1, so the
     * value alone does not tell the two pairs apart.
     */
    public static final int DRAWER_HIGH = 0;
    public static final int DRAWER_LOW = 1;
    public static final int DRAWER_2PIN = 0;
    public static final int DRAWER_5PIN = 1;
    /**
     * Values for addBarcode's hri argument.
     */
    public static final int HRI_NONE = 0;
    public static final int HRI_ABOVE = 1;
    public static final int HRI_BELOW = 2;
    public static final int HRI_BOTH = 3;
    /**
     * Values 0 to 15 for addBarcode's type; BARCODE_EAN13 and BARCODE_JAN13 are distinct numbers,
     * 2 and 3.
     */
    public static final int BARCODE_UPC_A = 0;
    public static final int BARCODE_UPC_E = 1;
    public static final int BARCODE_EAN13 = 2;
    public static final int BARCODE_JAN13 = 3;
    public static final int BARCODE_EAN8 = 4;
    public static final int BARCODE_JAN8 = 5;
    public static final int BARCODE_CODE39 = 6;
    public static final int BARCODE_ITF = 7;
    public static final int BARCODE_CODABAR = 8;
    public static final int BARCODE_CODE93 = 9;
    public static final int BARCODE_CODE128 = 10;
    public static final int BARCODE_GS1_128 = 11;
    public static final int BARCODE_GS1_DATABAR_OMNIDIRECTIONAL = 12;
    public static final int BARCODE_GS1_DATABAR_TRUNCATED = 13;
    public static final int BARCODE_GS1_DATABAR_LIMITED = 14;
    public static final int BARCODE_GS1_DATABAR_EXPANDED = 15;
    /**
     * Values 0 to 18 for addSymbol's type.
     */
    public static final int SYMBOL_PDF417_STANDARD = 0;
    public static final int SYMBOL_PDF417_TRUNCATED = 1;
    public static final int SYMBOL_QRCODE_MODEL_1 = 2;
    public static final int SYMBOL_QRCODE_MODEL_2 = 3;
    public static final int SYMBOL_QRCODE_MICRO = 4;
    public static final int SYMBOL_MAXICODE_MODE_2 = 5;
    public static final int SYMBOL_MAXICODE_MODE_3 = 6;
    public static final int SYMBOL_MAXICODE_MODE_4 = 7;
    public static final int SYMBOL_MAXICODE_MODE_5 = 8;
    public static final int SYMBOL_MAXICODE_MODE_6 = 9;
    public static final int SYMBOL_GS1_DATABAR_STACKED = 10;
    public static final int SYMBOL_GS1_DATABAR_STACKED_OMNIDIRECTIONAL = 11;
    public static final int SYMBOL_GS1_DATABAR_EXPANDED_STACKED = 12;
    public static final int SYMBOL_AZTECCODE_FULLRANGE = 13;
    public static final int SYMBOL_AZTECCODE_COMPACT = 14;
    public static final int SYMBOL_DATAMATRIX_SQUARE = 15;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_8 = 16;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_12 = 17;
    public static final int SYMBOL_DATAMATRIX_RECTANGLE_16 = 18;
    /**
     * LEVEL_0 to LEVEL_8 equal their digits, and LEVEL_L to LEVEL_H continue from 9 to 12;
     * addSymbol passes level on unchecked.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_L = 9;
    public static final int LEVEL_M = 10;
    public static final int LEVEL_Q = 11;
    public static final int LEVEL_H = 12;
    /**
     * Style values for addPageLine and addPageRectangle.
     */
    public static final int LINE_THIN = 0;
    public static final int LINE_MEDIUM = 1;
    public static final int LINE_THICK = 2;
    public static final int LINE_THIN_DOUBLE = 3;
    public static final int LINE_MEDIUM_DOUBLE = 4;
    public static final int LINE_THICK_DOUBLE = 5;
    
    public static final int MODEL_ANK = 0;
    /**
     * 256 and 257 lie just above the 0..255 range of a byte value.
     */
    public static final int RETURN_NULL_CHARACTER = 256;
    public static final int RETURN_NULL = 257;
    public static final int SWITCH_ON = 1;
    public static final int SWITCH_OFF = 0;
    /**
     * Event values overlap: EVENT_RECONNECTING and EVENT_ONLINE are 0, EVENT_RECONNECT and
     * EVENT_OFFLINE are 1, and EVENT_DISCONNECT and EVENT_POWER_OFF are 2. Compare an event only
     * against the group it belongs to.
     */
    public static final int EVENT_RECONNECTING = 0;
    public static final int EVENT_RECONNECT = 1;
    public static final int EVENT_DISCONNECT = 2;
    public static final int EVENT_POWER_OFF = 2;
    public static final int EVENT_COVER_CLOSE = 3;
    public static final int EVENT_COVER_OPEN = 4;
    public static final int EVENT_ONLINE = 0;
    public static final int EVENT_OFFLINE = 1;
    public static final int EVENT_PAPER_OK = 5;
    public static final int EVENT_PAPER_NEAR_END = 6;
    public static final int EVENT_PAPER_EMPTY = 7;
    public static final int EVENT_DRAWER_HIGH = 8;
    public static final int EVENT_DRAWER_LOW = 9;
    
    /**
     * Sends only the handle; the interval reaches native code through setInterval alone, so it
     * must be set separately. Pair with stopMonitor.
     */
    public void startMonitor() throws Epos2Exception {
    	Epos2Exception exception = null;
    	outputLogCallFunction("startMonitor");
    	try {
    		checkHandle();
    		int errorCode = nativeEpos2StartMonitor(mPrinterHandle);
    		if(0 != errorCode) {
    			throw new Epos2Exception(errorCode);
    		}
    	} catch(Epos2Exception e) {
    		exception = e;
    	}
    	if(null != exception) {
    		outputException("startMonitor", exception);
    		outputLogReturnFunction("startMonitor", exception.getErrorStatus());
    		throw exception;
    	}
    	outputLogReturnFunction("startMonitor", 0);
    }
    
    /**
     * Mirrors startMonitor with the same handle check and logging.
     */
    public void stopMonitor() throws Epos2Exception {
    	Epos2Exception exception = null;
    	outputLogCallFunction("stopMonitor");
    	try {
    		checkHandle();
    		int errorCode = nativeEpos2StopMonitor(mPrinterHandle);
    		if(0 != errorCode) {
    			throw new Epos2Exception(errorCode);
    		}
    	} catch(Epos2Exception e) {
    		exception = e;
    	}
    	if(null != exception) {
    		outputException("stopMonitor", exception);
    		outputLogReturnFunction("stopMonitor", exception.getErrorStatus());
    		throw exception;
    	}
    	outputLogReturnFunction("stopMonitor", 0);
    }

    /**
     * linespc widens to long and is sent unchecked.
     */
    public void addLineSpace(int linespc) throws Epos2Exception {
    	Epos2Exception exception = null;
    	outputLogCallFunction("addLineSpace", linespc);
    	try {
    		checkHandle();
    		int errorCode = nativeEpos2AddLineSpace(getEdcHandle(), linespc);
    		if(0 != errorCode) {
    			throw new Epos2Exception(errorCode);
    		}
    	} catch(Epos2Exception e) {
    		exception = e;
    	}
    	if(null != exception) {
    		outputException("addLineSpace", exception);
    		outputLogReturnFunction("addLineSpace", exception.getErrorStatus(), linespc);
    		throw exception;
    	}
    	outputLogReturnFunction("addLineSpace", 0, linespc);
    }

    /**
     * smooth is passed on as an int flag.
     */
    public void addTextSmooth(int smooth) throws Epos2Exception {
		Epos2Exception exception = null;
		outputLogCallFunction("addTextSmooth", smooth);
		try {
			checkHandle();
			int errorCode = nativeEpos2AddTextSmooth(getEdcHandle(), smooth);
			if(0 != errorCode) {
				throw new Epos2Exception(errorCode);
			}
		} catch(Epos2Exception e) {
			exception = e;
		}
		if(null != exception) {
			outputException("addTextSmooth", exception);
			outputLogReturnFunction("addTextSmooth", exception.getErrorStatus(), smooth);
			throw exception;
		}
		outputLogReturnFunction("addTextSmooth", 0, smooth);
	}

    /**
     * rotate is passed on as an int flag.
     */
    public void addTextRotate(int rotate) throws Epos2Exception {
		Epos2Exception exception = null;
		outputLogCallFunction("addTextRotate", rotate);
		try {
			checkHandle();
			int errorCode = nativeEpos2AddTextRotate(getEdcHandle(), rotate);
			if(0 != errorCode) {
				throw new Epos2Exception(errorCode);
			}
		} catch(Epos2Exception e) {
			exception = e;
		}
		if(null != exception) {
			outputException("addTextRotate", exception);
			outputLogReturnFunction("addTextRotate", exception.getErrorStatus(), rotate);
			throw exception;
		}
		outputLogReturnFunction("addTextRotate", 0, rotate);
	}

    
    
    /**
     * Forwards to the reflected logger with the current handle, passing mClassOutputLog as the
     * receiver. If initializeOuputLogFunctions never ran or failed, the Method is null, and the
     * resulting NullPointerException is swallowed, so logging silently does nothing.
     */
    public void outputLogCallFunction(String TAG, Object... dispArgsObjAry) {
        try {
            // dispArgsObjAry goes in as a single argument, matching the Object[] parameter looked
            // up in initializeOuputLogFunctions.
            this.mOutputLogCallFunctionMethod.invoke(this.mClassOutputLog, TAG, this.mPrinterHandle, dispArgsObjAry);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * retStatus is 0 on success and the exception's error status on failure.
     */
    public void outputLogReturnFunction(String TAG, int retStatus, Object... dispArgsObjAry) {
        try {
            this.mOutputLogReturnFunctionMethod.invoke(this.mClassOutputLog, TAG, this.mPrinterHandle, retStatus, dispArgsObjAry);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Same forwarding and silent failure as outputLogCallFunction, through the outputLogEvent
     * method.
     */
    public void outputLogEvent(String TAG, Object... dispArgsObjAry) {
        try {
            this.mOutputLogEventMethod.invoke(this.mClassOutputLog, TAG, this.mPrinterHandle, dispArgsObjAry);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Records the exception object alongside the handle; callers write this before the return
     * entry.
     */
    public void outputException(String TAG, Exception exceptionObj) {
        try {
            this.mOutputExceptionMethod.invoke(this.mClassOutputLog, TAG, this.mPrinterHandle, exceptionObj);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Must run before any logging produces output. All five lookups share one try, so if one
     * fails, the fields after it stay null and readLogSettings is not called. Each helper then
     * swallows its own failure. Any exception here prints a stack trace, and the method returns
     * normally.
     */
    public void initializeOuputLogFunctions(Context context) {
        try {
            this.mClassOutputLog                    = Class.forName("com.epson.epos2.OutputLog");
            this.mOutputLogCallFunctionMethod       = this.mClassOutputLog.getDeclaredMethod("outputLogCallFunction", new Class[] { String.class, Long.TYPE, Object[].class });
            this.mOutputLogCallFunctionMethod.setAccessible(true);
            this.mOutputLogReturnFunctionMethod     = this.mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", new Class[] { String.class, Long.TYPE, Integer.TYPE, Object[].class });
            this.mOutputLogReturnFunctionMethod.setAccessible(true);
            this.mOutputExceptionMethod             = this.mClassOutputLog.getDeclaredMethod("outputException", new Class[] { String.class, Long.TYPE, Exception.class });
            this.mOutputExceptionMethod.setAccessible(true);
            this.mOutputLogEventMethod              = this.mClassOutputLog.getDeclaredMethod("outputLogEvent", new Class[] { String.class, Long.TYPE, Object[].class });
            this.mOutputLogEventMethod.setAccessible(true);
            Method mReadSettingsFileMethod = this.mClassOutputLog.getDeclaredMethod("readLogSettings", new Class[] { Context.class });
            mReadSettingsFileMethod.setAccessible(true);
            // readLogSettings receives the Context passed here, which need not be mContext.
            mReadSettingsFileMethod.invoke(this.mClassOutputLog, new Object[] { context });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns mPrinterHandle, so wrappers that call this and wrappers that read the field send the
     * same handle.
     */
    private long getEdcHandle() {
        return mPrinterHandle;
    }

    /**
     * Appends a byte to the list that getCommandBuffer is collecting into.
     */
    private void addCommandBuffer(int buf) {
        // Only the low 8 bits are kept, so 0x1B1 becomes byte 0xB1, -79 as a signed Java byte.
        // While commandBuffer is null, outside getCommandBuffer, the byte is dropped.
        if(null != commandBuffer) {
            commandBuffer.add((byte)buf);
        }    
    }

    /**
     * Filled by initializeOuputLogFunctions and null until then; the four Method fields serve the
     * four logging helpers.
     */
    private Class                   mClassOutputLog                     = null;
    private Method                  mOutputLogCallFunctionMethod        = null;
    private Method                  mOutputLogReturnFunctionMethod      = null;
    private Method                  mOutputExceptionMethod              = null;
    private Method                  mOutputLogEventMethod               = null;

    /**
     * Only null data is rejected; nothing here validates its content, type or sizes. height goes
     * to native code but into neither log entry.
     */
    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addBarcode", data, type, hri, font, width);
        try {
            checkHandle();

            if(null == data) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }

            int errorCode = nativeEpos2AddBarcode(getEdcHandle(), data, type, hri, font, width, height);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addBarcode", exception);
            outputLogReturnFunction("addBarcode", exception.getErrorStatus(), data, type, hri, font, width);
            throw exception;
        }
        outputLogReturnFunction("addBarcode", 0, data, type, hri, font, width);
    }

    /**
     * Declared without throws; a nonzero status still reaches the caller as Epos2Exception through
     * sneakyThrow.
     */
    public void addCut(int type) {
        Epos2Exception exception = null;
        outputLogCallFunction("addCut", type);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddCut(getEdcHandle(), type);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addCut", exception);
            outputLogReturnFunction("addCut", exception.getErrorStatus(), type);
            throw sneakyThrow(exception);
        }
        outputLogReturnFunction("addCut", 0, type);
    }


    /**
     * Logs under the tag addTextPosition rather than its own name, so that is the tag to search
     * for in the log.
     */
    public void addHPosition(int x) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addTextPosition", x);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddHPosition(getEdcHandle(), x);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addTextPosition", exception);
            outputLogReturnFunction("addTextPosition", exception.getErrorStatus(), x);
            throw exception;
        }
        outputLogReturnFunction("addTextPosition", 0, x);
    }

    /**
     * Both keys widen to long and are passed as two separate numbers.
     */
    public void addLogo(int key1, int key2) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addLogo", key1, key2);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddLogo(getEdcHandle(), key1, key2);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addLogo", exception);
            outputLogReturnFunction("addLogo", exception.getErrorStatus(), key1, key2);
            throw exception;
        }
        outputLogReturnFunction("addLogo", 0, key1, key2);
    }



    /**
     * Sends one page-mode command. None of the page methods check that addPageBegin came first or
     * that addPageEnd closes the page, so the caller keeps that order.
     */
    public void addPageArea(int x, int y, int width, int height) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageArea", x, y, width, height);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageArea(getEdcHandle(), x, y, width, height);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageArea", exception);
            outputLogReturnFunction("addPageArea", exception.getErrorStatus(), x, y, width, height);
            throw exception;
        }
        outputLogReturnFunction("addPageArea", 0, x, y, width, height);
    }

    /**
     * Opens the page sequence that addPageEnd closes; no flag records whether a page is already
     * open.
     */
    public void addPageBegin() throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageBegin");
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageBegin(getEdcHandle());
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageBegin", exception);
            outputLogReturnFunction("addPageBegin", exception.getErrorStatus());
            throw exception;
        }
        outputLogReturnFunction("addPageBegin", 0);
    }

    public void addPageDirection(int direction) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageDirection", direction);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageDirection(getEdcHandle(), direction);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageDirection", exception);
            outputLogReturnFunction("addPageDirection", exception.getErrorStatus(), direction);
            throw exception;
        }
        outputLogReturnFunction("addPageDirection", 0, direction);
    }

    public void addPageEnd() throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageEnd");
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageEnd(getEdcHandle());
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageEnd", exception);
            outputLogReturnFunction("addPageEnd", exception.getErrorStatus());
            throw exception;
        }
        outputLogReturnFunction("addPageEnd", 0);
    }

    /**
     * style takes the LINE_ values.
     */
    public void addPageLine(int x1, int y1, int x2, int y2, int style) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageLine", x1, y1, x2, y2, style);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageLine(getEdcHandle(), x1, y1, x2, y2, style);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageLine", exception);
            outputLogReturnFunction("addPageLine", exception.getErrorStatus(), x1, y1, x2, y2, style);
            throw exception;
        }
        outputLogReturnFunction("addPageLine", 0, x1, y1, x2, y2, style);
    }

    /**
     * x and y widen to long.
     */
    public void addPagePosition(int x, int y) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPagePosition", x, y);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPagePosition(getEdcHandle(), x, y);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPagePosition", exception);
            outputLogReturnFunction("addPagePosition", exception.getErrorStatus(), x, y);
            throw exception;
        }
        outputLogReturnFunction("addPagePosition", 0, x, y);
    }

    /**
     * style takes the LINE_ values, as in addPageLine.
     */
    public void addPageRectangle(int x1, int y1, int x2, int y2, int style) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPageRectangle", x1, y1, x2, y2, style);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPageRectangle(getEdcHandle(), x1, y1, x2, y2, style);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPageRectangle", exception);
            outputLogReturnFunction("addPageRectangle", exception.getErrorStatus(), x1, y1, x2, y2, style);
            throw exception;
        }
        outputLogReturnFunction("addPageRectangle", 0, x1, y1, x2, y2, style);
    }


    /**
     * drawer and time fill the native pulse and ontime slots, in that order.
     */
    public void addPulse(int drawer, int time) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addPulse", drawer, time);
        try {
            checkHandle();

            int errorCode = nativeEpos2AddPulse(getEdcHandle(), drawer, time);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addPulse", exception);
            outputLogReturnFunction("addPulse", exception.getErrorStatus(), drawer, time);
            throw exception;
        }
        outputLogReturnFunction("addPulse", 0, drawer, time);
    }



    /**
     * width, height and size widen to long, with size filling the native cell slot; only null data
     * is rejected here.
     */
    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        Epos2Exception exception = null;
        outputLogCallFunction("addSymbol", data, type, level, width, height, size);
        try {
            checkHandle();

            if(null == data) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }

            int errorCode = nativeEpos2AddSymbol(getEdcHandle(), data, type, level, width, height, size);
            if(0 != errorCode) {
                throw new Epos2Exception(errorCode);
            }
        }
        catch(Epos2Exception e) {
            exception = e;
        }
        if(null != exception) {
            outputException("addSymbol", exception);
            outputLogReturnFunction("addSymbol", exception.getErrorStatus(), data, type, level, width, height, size);
            throw exception;
        }
        outputLogReturnFunction("addSymbol", 0, data, type, level, width, height, size);
    }

    /**
     * Rethrows a checked exception from a method that does not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the original throwable is
        // thrown unchanged and the compiler sees no checked exception. The RuntimeException return
        // type only lets callers write throw sneakyThrow(e); the method never returns.
        throw (T) thrown;
    }



    static {
        try {
            // Binds the native methods above when the class is initialized. Only
            // NoClassDefFoundError is caught; any other error from loading propagates out of class
            // initialization.
            System.loadLibrary("epos2");
        }
        catch(NoClassDefFoundError e) {
        }
    }
}
