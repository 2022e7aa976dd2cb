package com.epson.epos2.linedisplay;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;

/**
 * Wraps one native display handle. Commands are queued with the add methods and sent with
 * sendData. Every public call is logged through a logger reached by reflection.
 */
public class LineDisplay {
    /**
     * Constant values for models
     */
    public static final int                 DM_D110                         = 0;
    public static final int                 DM_D210                         = 1;
    public static final int                 DM_D30                          = 2;

    /**
     * Constant values for EscapeParameter
     */
    public static final int                 CURSOR_NONE                     = 0;
    public static final int                 CURSOR_UNDERLINE                = 1;

    public static final int                 MARQUEE_WALK                    = 0;
    public static final int                 MARQUEE_PLACE                   = 1;

    public static final int                 SCROLL_OVERWRITE                = 0;
    public static final int                 SCROLL_VERTICAL                 = 1;
    public static final int                 SCROLL_HORIZONTAL               = 2;

    public static final int                 MOVE_TOP_LEFT                   = 0;
    public static final int                 MOVE_TOP_RIGHT                  = 1;
    public static final int                 MOVE_BOTTOM_LEFT                = 2;
    public static final int                 MOVE_BOTTOM_RIGHT               = 3;

    /**
     * Values rise with brightness, from 0 for 20 percent to 3 for 100 percent.
     */
    public static final int                 BRIGHTNESS_100                  = 3;
    public static final int                 BRIGHTNESS_60                   = 2;
    public static final int                 BRIGHTNESS_40                   = 1;
    public static final int                 BRIGHTNESS_20                   = 0;

    public static final int                 LANG_EN                         = 0;
    public static final int                 LANG_JA                         = 1;

    public static final int                 PARAM_DEFAULT                   = -2;

    public static final int                 TRUE                            = 1;
    public static final int                 FALSE                           = 0;

    /**
     * Return codes used for logging
     */
    private static final int                NO_EXCEPTION                    = 0;
    /**
     * Used only as logged return codes for getAdmin, getLocation and getStatus. They are never
     * thrown.
     */
    private static final int                RETURN_NULL_CHARACTER           = 256;
    private static final int                RETURN_NULL                     = 257;

    // Event type
    public static final int                 EVENT_RECONNECTING              = 0;
    public static final int                 EVENT_RECONNECT                 = 1;
    public static final int                 EVENT_DISCONNECT                = 2;

    /**
     * 0 means no native handle. It is set once by initializeDisplayInstance and reset to 0 only by
     * finalize.
     */
    private long                            mDisplayHandle                  = 0;
    private ReceiveListener                 mReceiveListener                = null;
    private ConnectionListener              mConnectionListener             = null;
    private Context                         mContext                        = null;
    /**
     * Static, so it is shared by every LineDisplay instance and written only by getStatus.
     */
    private static int                      connection                      = 0;

    private Class mClassOutputLog = null;
    private Method mOutputLogCallFunctionMethod = null;
    private Method mOutputLogReturnFunctionMethod = null;
    private Method mOutputExceptionMethod = null;
    private Method mOutputLogEventMethod = null;
    private Method mReadLogSettingsMethod = null;

    static {
        try {
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e) {
        }
    }

    /**
     * <p>Create the LineDisplay instance</p>
     * <p>Create System resources required for the LineDisplay instance</p>
     * @param deviceModel
     *            Specify the display model<br>
     *           <ul>
     *          <li> DM_D110
     *          <li> DM_D210
     *          <li> DM_D30
     *           </ul>
     * @param context
     *            Specify the Context of the activity
     * @exception Epos2Exception
     *          If the handle could not be created
     * @see #finalize()
     */
    public LineDisplay(int deviceModel, Context context) throws Epos2Exception {
        // Must run before any other logging call. The output helpers invoke the Method fields it
        // fills, and while those are null every log call fails silently.
        initializeOuputLogFunctions(context);
        // The handle is still 0 at this point, so this entry is logged with handle 0.
        outputLogCallFunction("LineDisplay", deviceModel, context);
        // A failure in native environment setup is logged and printed but not rethrown, so
        // construction still goes on to create the handle.
        try {
            Class nativeInitializerClass = Class.forName("com.epson.epos2.NativeInitializer");
            Method initializeNativeEnvMethod = nativeInitializerClass.getDeclaredMethod("initializeNativeEnv", Context.class);
            initializeNativeEnvMethod.setAccessible(true);
            initializeNativeEnvMethod.invoke(nativeInitializerClass, context);
        } catch (Exception e) {
            outputException("LineDisplay", e);
            e.printStackTrace();
        }
        mContext = context;
        // Throws if the native handle cannot be created. In that case the success log below is not
        // written.
        initializeDisplayInstance(deviceModel);
        outputLogReturnFunction("LineDisplay", NO_EXCEPTION, deviceModel, context);
    }

    /**
     * Looks up the logging methods by reflection and caches them. A failure part way leaves the
     * later Method fields null, and the matching log calls then do nothing.
     */
    private void initializeOuputLogFunctions(Context context) {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
            mOutputLogCallFunctionMethod = mClassOutputLog.getDeclaredMethod("outputLogCallFunction", String.class, long.class, Object[].class);
            mOutputLogCallFunctionMethod.setAccessible(true);
            mOutputLogReturnFunctionMethod = mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", String.class, long.class, int.class, Object[].class);
            mOutputLogReturnFunctionMethod.setAccessible(true);
            mOutputExceptionMethod = mClassOutputLog.getDeclaredMethod("outputException", String.class, long.class, Exception.class);
            mOutputExceptionMethod.setAccessible(true);
            mOutputLogEventMethod = mClassOutputLog.getDeclaredMethod("outputLogEvent", String.class, long.class, Object[].class);
            mOutputLogEventMethod.setAccessible(true);
            mReadLogSettingsMethod = mClassOutputLog.getDeclaredMethod("readLogSettings", Context.class);
            mReadLogSettingsMethod.setAccessible(true);

            // The Class object is passed as the receiver. Method.invoke ignores the receiver only
            // for static methods; otherwise the call throws and is caught below.
            mReadLogSettingsMethod.invoke(mClassOutputLog, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Register the ReceiveListener
     *
     * @param l ReceiveListener
     */
    public void setReceiveEventListener(ReceiveListener l) {
        outputLogCallFunction("setReceiveEventListener", l);
        // With no handle the call returns without storing the listener, so registering after
        // finalize has no effect.
        if (mDisplayHandle == 0) {
            return;
        }
        mReceiveListener = (l == null ? null : l);
    }

    /**
     * The connection event listener
     * Register the ConnectionListener
     * @param l ConnectionListener
     */
    public void setConnectionEventListener(ConnectionListener l) {
        outputLogCallFunction("setConnectionEventListener", l);
        // With no handle the call returns without storing the listener, so registering after
        // finalize has no effect.
        if (mDisplayHandle == 0) {
            return;
        }
        mConnectionListener = (l == null ? null : l);
    }

    /**
     * Establishes a connection to the display
     *
     * @param target
     *            Connection target
     * @param timeout
     *            Timeout
     * @exception Epos2Exception
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        // Logged before validation, so a null target also appears in the call log.
        outputLogCallFunction("connect", target, timeout);
        try{
            // A null target is rejected with status 1 before the handle check, so it reports 1
            // even when there is no handle.
            if (target == null) {
                throw new Epos2Exception(1);
            }
            checkHandle();
            // timeout is widened to long for the native call. mContext is the Context given to the
            // constructor.
            int error = nativeEpos2Connect(mDisplayHandle, target, timeout, mContext);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("connect", e);
            outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
            throw e;
        }
        outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout);
    }

    /**
     * Closes a connection to a display
     * @exception Epos2Exception
     */
    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");
        try {
            // Disconnecting keeps the handle, so the instance can connect again. The handle is
            // only destroyed in finalize.
            checkHandle();
            int error = nativeEpos2Disconnect(mDisplayHandle);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("disconnect", e);
            outputLogReturnFunction("disconnect", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("disconnect", NO_EXCEPTION);
    }

    /**
     * Clears the command buffer
     */
    public void clearCommandBuffer() {
        outputLogCallFunction("clearCommandBuffer");
        // Unlike the add methods, this does not throw when there is no handle. It skips the native
        // call, ignores the native result and always logs success.
        if (mDisplayHandle != 0) {
            nativeEpos2ClearCommandBuffer(mDisplayHandle);
        }
        outputLogReturnFunction("clearCommandBuffer", NO_EXCEPTION);
    }

    /**
     * Called from native code when data is received; forwards it to the ReceiveListener.
     */
    private void onDispReceive(int code) {
        // Invoked only from native code, which finds this method by its name and signature, so
        // renaming it or changing its parameter stops event delivery. The event is logged after
        // the listener returns. If the listener throws, neither that entry nor the return log is
        // written.
        outputLogCallFunction("onDispReceive", code, this);
        if (mReceiveListener != null) {
            mReceiveListener.onDispReceive(this, code);
            outputLogEvent("onDispReceive", "code->", code);
        }
        outputLogReturnFunction("onDispReceive", NO_EXCEPTION, code, this);
    }

    /**
     * Called from native code on a connection event; forwards it to the ConnectionListener.
     */
    private void onConnection(int type) {
        // Invoked only from native code, which finds this method by its name and signature, so
        // renaming it or changing its parameter stops event delivery. If the listener throws, the
        // event and return logs are skipped.
        outputLogCallFunction("onConnection", type, this);
        if (mConnectionListener != null) {
            mConnectionListener.onConnection(this, type);
            outputLogEvent("onConnection", "eventType->", type);
        }
        outputLogReturnFunction("onConnection", NO_EXCEPTION, type, this);
    }



    /**
     * Adds a command to show the clock.
     */
    public void addShowClock() throws  Epos2Exception{
        outputLogCallFunction("addShowClock");
        try {
            checkHandle();
            int error = nativeEpos2AddShowClock(mDisplayHandle);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addShowClock", e);
            outputLogReturnFunction("addShowClock", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("addShowClock", NO_EXCEPTION);
    }

    /**
     * Adds a command to create a window.
     *
     * @param number
     *              the window number to create
     * @param x
     *              X-coordinate of the window
     * @param y
     *              Y-coordinate of the window
     * @param width
     *              width of the window
     * @param height
     *              height of the window
     * @param attribute
     *              the window attributes
     */
    public void addCreateWindow(int number, int x, int y, int width, int height, int attribute) throws Epos2Exception {
        outputLogCallFunction("addCreateWindow", number, x, y, width, height, attribute);
        try {
            checkHandle();
            int error = nativeEpos2AddCreateWindow(mDisplayHandle, number, x, y, width, height, attribute);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addCreateWindow", e);
            outputLogReturnFunction("addCreateWindow", e.getErrorStatus(), number, x, y, width, height, attribute);
            throw e;
        }
        outputLogReturnFunction("addCreateWindow", NO_EXCEPTION, number, x, y, width, height, attribute);
    }

    /**
     * Adds a command to destroy a window.
     *
     * @param number
     *              the window number to destroy
     */
    public void addDestroyWindow(int number) throws Epos2Exception {
        outputLogCallFunction("addDestroyWindow", number);
        try {
            checkHandle();
            int error = nativeEpos2AddDestroyWindow(mDisplayHandle, number);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addDestroyWindow", e);
            outputLogReturnFunction("addDestroyWindow", e.getErrorStatus(), number);
            throw e;
        }
        outputLogReturnFunction("addDestroyWindow", NO_EXCEPTION, number);
    }

    /**
     * Adds a character string to display
     *
     * @param text
     *            character string to display
     */
    public void addText(String text) throws Epos2Exception {
        outputLogCallFunction("addText", text);
        try {
            checkHandle();
            int error = nativeEpos2AddText(mDisplayHandle, text);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addText", e);
            outputLogReturnFunction("addText", e.getErrorStatus(), text);
            throw e;
        }
        outputLogReturnFunction("addText", NO_EXCEPTION, text);
    }

    /**
     * Adds a character string to display
     *
     * @param text
     *            character string to display
     * @param language
     *            Language setting<br>
     *            <ul>
     *            <li> LANG_EN:English mode
     *            <li> LANG_JA:Japanese mode
     *            </ul>
     */
    public void addText(String text, int language) throws Epos2Exception {
        outputLogCallFunction("addText", text, language);
        try {
            checkHandle();
            int error = nativeEpos2AddTextLang(mDisplayHandle, text, language);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addText", e);
            outputLogReturnFunction("addText", e.getErrorStatus(), text, language);
            throw e;
        }
        outputLogReturnFunction("addText", NO_EXCEPTION, text, language);
    }

    /**
     * Adds a character string to display at the given position
     *
     * @param text
     *            character string to display
     * @param column
     *            Column number to display the character string
     * @param row
     *            line number to display the character string
     */
    public void addText(String text, int column, int row) throws Epos2Exception {
        outputLogCallFunction("addText", text, column, row);
        try {
            checkHandle();
            int error = nativeEpos2AddTextPosition(mDisplayHandle, text, column, row);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addText", e);
            outputLogReturnFunction("addText", e.getErrorStatus(), text, column, row);
            throw e;
        }
        outputLogReturnFunction("addText", NO_EXCEPTION, text, column, row);
    }

    /**
     * Adds a character string to display at the given position
     *
     * @param text
     *            character string to display
     * @param column
     *            Column number to display the character string
     * @param row
     *            line number to display the character string
     * @param language
     *            Language setting<br>
     *            <ul>
     *            <li> LANG_EN:English mode
     *            <li> LANG_JA:Japanese mode
     *            </ul>
     */
    public void addText(String text, int column, int row, int language) throws Epos2Exception {
        outputLogCallFunction("addText", text, column, row, language);
        try {
            checkHandle();
            int error = nativeEpos2AddTextPositionLang(mDisplayHandle, text, column, row, language);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addText", e);
            outputLogReturnFunction("addText", e.getErrorStatus(), text, column, row, language);
            throw e;
        }
        outputLogReturnFunction("addText", NO_EXCEPTION, text, column, row, language);
    }

    /**
     * Adds a character string to display inverted
     *
     * @param text
     *            character string to display
     */
    public void addReverseText(String text) throws Epos2Exception {
        outputLogCallFunction("addReverseText", text);
        try {
            checkHandle();
            int error = nativeEpos2AddReverseText(mDisplayHandle, text);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addReverseText", e);
            outputLogReturnFunction("addReverseText", e.getErrorStatus(), text);
            throw e;
        }
        outputLogReturnFunction("addReverseText", NO_EXCEPTION, text);
    }

    /**
     * Adds a character string to display inverted
     *
     * @param text
     *            character string to display
     * @param language
     *            Language setting<br>
     *            <ul>
     *            <li> LANG_EN:English mode
     *            <li> LANG_JA:Japanese mode
     *            </ul>
     */
    public void addReverseText(String text, int language) throws Epos2Exception {
        outputLogCallFunction("addReverseText", text, language);
        try {
            checkHandle();
            int error = nativeEpos2AddReverseTextLang(mDisplayHandle, text, language);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addReverseText", e);
            outputLogReturnFunction("addReverseText", e.getErrorStatus(), text, language);
            throw e;
        }
        outputLogReturnFunction("addReverseText", NO_EXCEPTION, text, language);
    }

    /**
     * Adds a character string to display inverted at the given position
     *
     * @param text
     *            character string to display
     * @param column
     *            Column number to display the character string
     * @param row
     *            line number to display the character string
     */
    public void addReverseText(String text, int column, int row) throws Epos2Exception {
        outputLogCallFunction("addReverseText", text, column, row);
        try {
            checkHandle();
            int error = nativeEpos2AddReverseTextPosition(mDisplayHandle, text, column, row);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addReverseText", e);
            outputLogReturnFunction("addReverseText", e.getErrorStatus(), text, column, row);
            throw e;
        }
        outputLogReturnFunction("addReverseText", NO_EXCEPTION, text, column, row);
    }

    /**
     * Adds a character string to display inverted at the given position
     *
     * @param text
     *            character string to display
     * @param column
     *            Column number to display the character string
     * @param row
     *            line number to display the character string
     * @param language
     *            Language setting<br>
     *            <ul>
     *            <li> LANG_EN:English mode
     *            <li> LANG_JA:Japanese mode
     *            </ul>
     */
    public void addReverseText(String text, int column, int row, int language) throws Epos2Exception {
        outputLogCallFunction("addReverseText", text, column, row, language);
        try {
            checkHandle();
            int error = nativeEpos2AddReverseTextPositionLang(mDisplayHandle, text, column, row, language);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addReverseText", e);
            outputLogReturnFunction("addReverseText", e.getErrorStatus(), text, column, row, language);
            throw e;
        }
        outputLogReturnFunction("addReverseText", NO_EXCEPTION, text, column, row, language);
    }

    /**
     * Adds a scrolling character string.
     *
     * @param text
     *              character string to display as scroll string
     * @param direction
     *             <ul>
     *            <li> MARQUEE_WALK
     *            <li> MARQUEE_PLACE
     *             </ul>
     * @param column
     *              scroll parameter
     * @param row
     *              scroll parameter
     * @param width
     *              scroll parameter
     * @param interval
     *              scroll interval
     */
    public void addMarqueeText(String text, int direction, int column, int row, int width, int interval)throws Epos2Exception {
        outputLogCallFunction("addMarqueeText", text, direction, column, row, width, interval);
        try {
            checkHandle();
            // width reaches the native side in its parameter named times.
            int error = nativeEpos2AddMarqueeText(mDisplayHandle, text, direction, column, row, width, interval);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addMarqueeText", e);
            outputLogReturnFunction("addMarqueeText", e.getErrorStatus(), text, direction, column, row, width, interval);
            throw e;
        }
        outputLogReturnFunction("addMarqueeText", NO_EXCEPTION, text, direction, column, row, width, interval);
    }

    /**
     * Adds a command to move the cursor
     *
     * @param dir
     *          direction of cursor movement.
     *          <ul>
     *            <li> MOVE_TOP_LEFT
     *            <li> MOVE_TOP_RIGHT
     *            <li> MOVE_BOTTOM_LEFT
     *            <li> MOVE_BOTTOM_RIGHT
     *          </ul>
     */
    public void addMoveCursorPosition(int dir) throws Epos2Exception {
        outputLogCallFunction("addMoveCursorPosition", dir);
        try {
            checkHandle();
            int error = nativeEpos2AddMoveCursorPosition(mDisplayHandle, dir);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addMoveCursorPosition", e);
            outputLogReturnFunction("addMoveCursorPosition", e.getErrorStatus(), dir);
            throw e;
        }
        outputLogReturnFunction("addMoveCursorPosition", NO_EXCEPTION, dir);
    }

    /**
     * Adds a command to set the cursor position
     *
     * @param column 
     *               Column number of the cursor
     * @param row
     *               line number of the cursor
     */
    public void addSetCursorPosition(int column, int row) throws Epos2Exception {
        outputLogCallFunction("addSetCursorPosition", column, row);
        try {
            checkHandle();
            int error = nativeEpos2AddSetCursorPosition(mDisplayHandle, column, row);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addSetCursorPosition", e);
            outputLogReturnFunction("addSetCursorPosition", e.getErrorStatus(), column, row);
            throw e;
        }
        outputLogReturnFunction("addSetCursorPosition", NO_EXCEPTION, column, row);
    }

    /**
     * Adds a command to set the type of cursor to display
     *
     * @param mode
     *             <ul>
     *            <li> CURSOR_NONE:Do not display the cursor
     *            <li> CURSOR_UNDERLINE:Display underline at the cursor
     *            </ul>
     */
    public void addSetCursorType(int mode) throws Epos2Exception {
        outputLogCallFunction("addSetCursorType", mode);
        try {
            checkHandle();
            int error = nativeEpos2AddSetCursorType(mDisplayHandle, mode);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addSetCursorType", e);
            outputLogReturnFunction("addSetCursorType", e.getErrorStatus(), mode);
            throw e;
        }
        outputLogReturnFunction("addSetCursorType", NO_EXCEPTION, mode);
    }


    /**
     * Adds a command to set blinking.
     *
     * @param blinkPattern
     *            blink setting
     */
    public void addSetBlink(int blinkPattern) throws Epos2Exception {
        outputLogCallFunction("addSetBlink", blinkPattern);
        try {
            checkHandle();
            // blinkPattern reaches the native side in its parameter named reserved.
            int error = nativeEpos2AddSetBlink(mDisplayHandle, blinkPattern);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addSetBlink", e);
            outputLogReturnFunction("addSetBlink", e.getErrorStatus(), blinkPattern);
            throw e;
        }
        outputLogReturnFunction("addSetBlink", NO_EXCEPTION, blinkPattern);
    }

    /**
     * Adds a command to set the brightness.
     * @param level
     *             <ul>
     *            <li> BRIGHTNESS_100
     *            <li> BRIGHTNESS_60
     *            <li> BRIGHTNESS_40
     *            <li> BRIGHTNESS_20
     *            </ul>
     */
    public void addSetBrightness(int level) throws Epos2Exception {
        outputLogCallFunction("addSetBrightness", level);
        try {
            checkHandle();
            int error = nativeEpos2AddSetBrightness(mDisplayHandle, level);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addSetBrightness", e);
            outputLogReturnFunction("addSetBrightness", e.getErrorStatus(), level);
            throw e;
        }
        outputLogReturnFunction("addSetBrightness", NO_EXCEPTION, level);
    }

    /**
     * Adds a command to change the current window.
     *
     * @param number
     *              the window number to set as the current window
     */
    public void addSetCurrentWindow(int number) throws Epos2Exception {
        outputLogCallFunction("addSetCurrentWindow", number);
        try {
            checkHandle();
            int error = nativeEpos2AddSetCurrentWindow(mDisplayHandle, number);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addSetCurrentWindow", e);
            outputLogReturnFunction("addSetCurrentWindow", e.getErrorStatus(), number);
            throw e;
        }
        outputLogReturnFunction("addSetCurrentWindow", NO_EXCEPTION, number);
    }

    /**
     * Adds a command to clear the current window.
     */
    public void addClearCurrentWindow() throws Epos2Exception {
        outputLogCallFunction("addClearCurrentWindow");
        try {
            checkHandle();
            int error = nativeEpos2AddClearCurrentWindow(mDisplayHandle);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addClearCurrentWindow", e);
            outputLogReturnFunction("addClearCurrentWindow", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("addClearCurrentWindow", NO_EXCEPTION);
    }


    /**
     * 	Inserts the user code.
     *
     * @param data
     *             Writes byte type data.
     */
    public void addCommand(byte[] data) throws Epos2Exception {
        // The array is wrapped so the log records it as a single parameter.
        outputLogCallFunction("addCommand", new Object[]{data});
        try {
            checkHandle();
            int error = nativeEpos2AddCommand(mDisplayHandle, data);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addCommand", e);
            outputLogReturnFunction("addCommand", e.getErrorStatus(), new Object[]{data});
            throw e;
        }
        outputLogReturnFunction("addCommand", NO_EXCEPTION, new Object[]{data});
    }

    /**
     * Adds an initialize command.
     */
    public void addInitialize() throws Epos2Exception {
        outputLogCallFunction("addInitialize");
        try {
            checkHandle();
            int error = nativeEpos2AddInitialize(mDisplayHandle);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("addInitialize", e);
            outputLogReturnFunction("addInitialize", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("addInitialize", NO_EXCEPTION);
    }

    /**
     * Transmits the configured data to the display
     */
    public void sendData() throws Epos2Exception {
        outputLogCallFunction("sendData");
        try {
            checkHandle();
            // Sends the commands queued by the add methods since the buffer was last cleared.
            int error = nativeEpos2SendData(mDisplayHandle);
            if (error != NO_EXCEPTION) {
                throw new Epos2Exception(error);
            }
        } catch (Epos2Exception e) {
            outputException("sendData", e);
            outputLogReturnFunction("sendData", e.getErrorStatus());
            throw e;
        }
        outputLogReturnFunction("sendData", NO_EXCEPTION);
    }

    /**
     * Obtains the display status
     * @return DisplayStatusInfo
     */
    public DisplayStatusInfo getStatus() {
        outputLogCallFunction("getStatus");
        // There is no handle check here. A zero handle is passed to native as is, and the result
        // may be null.
        DisplayStatusInfo status = nativeEpos2GetStatus(mDisplayHandle);
        if (status != null) {
            // connection is static, so each successful read overwrites the value shared by all
            // instances.
            connection = status.getConnection();
            outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
        } else {
            outputLogReturnFunction("getStatus", RETURN_NULL);
        }
        return status;
    }

    /**
     * Obtains the administrator name. <br>
     * Returns an empty string if there is no handle.
     */
    public String getAdmin() {
        outputLogCallFunction("getAdmin");
        // With no handle this returns "" rather than calling native.
        if (mDisplayHandle == 0) {
            outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
            return "";
        }
        String admin = nativeEpos2GetAdmin(mDisplayHandle);
        // A null from native is returned as null. It is logged with the same code as the no-handle
        // case, which returns "".
        if(admin != null) {
            outputLogReturnFunction("getAdmin", NO_EXCEPTION, admin);
        } else {
            outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
        }
        return admin;
    }

    /**
     * Obtains the location name. <br>
     * Returns an empty string if there is no handle.
     */
    public String getLocation() {
        outputLogCallFunction("getLocation");
        if (mDisplayHandle == 0) {
            outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
            return "";
        }
        String location = nativeEpos2GetLocation(mDisplayHandle);
        // A null from native is returned as null. It is logged with the same code as the no-handle
        // case, which returns "".
        if (location != null) {
            outputLogReturnFunction("getLocation", NO_EXCEPTION, location);
        } else {
            outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
        }
        return location;
    }

    /**
     * Disconnects and releases the native handle.
     * @exception Throwable
     */
    @Override
    public void finalize() throws Throwable {

        outputLogCallFunction("finalize");
        // Release listeners
        mReceiveListener = null;
        mConnectionListener = null;

        try {
            if (mDisplayHandle != 0) {
                // Disconnect runs before the handle is destroyed. Both return codes are ignored.
                nativeEpos2Disconnect(mDisplayHandle);
                nativeEpos2DestroyHandle(mDisplayHandle);
                // Zeroing the handle makes a second call do nothing and makes checkHandle fail on
                // any later use.
                mDisplayHandle = 0;
            }
        } finally {
            // Runs even if a native call throws. In that case the return log below is skipped.
            super.finalize();
        }
        // The handle is already 0 here, so this entry is logged with handle 0.
        outputLogReturnFunction("finalize", NO_EXCEPTION);
    }

    /**
     * Every add method, connect, disconnect and sendData call this first. Status 255 means the
     * instance has no native handle.
     */
    public void checkHandle() throws Epos2Exception {
        if (mDisplayHandle == 0) {
            throw new Epos2Exception(255);
        }
    }

    public void initializeDisplayInstance(int device) throws Epos2Exception {
        // The native call returns the handle through this one-element array, because a long cannot
        // be passed by reference.
        long[] handle = new long[1];
        int error = nativeEpos2CreateHandle(device, handle);
        // On failure mDisplayHandle keeps its previous value, which is 0 when called from the
        // constructor.
        if (error != NO_EXCEPTION) {
            throw new Epos2Exception(error);
        }
        mDisplayHandle = handle[0];
        // Clears the local copy. The handle now lives only in mDisplayHandle and is released in
        // finalize.
        handle[0] = 0;
    }

    /**
     * Native entry points in the epos2 library. Each int result is a status code: 0 means success,
     * and any other value becomes the Epos2Exception status. The int column, row, window and
     * timeout arguments are widened to long.
     */
    private native int nativeEpos2CreateHandle(int deviceType, long[] displayHandle);
    private native int nativeEpos2DestroyHandle(long displayHandle);
    private native int nativeEpos2Connect(long displayHandle, String target, long timeout, Object context);
    private native int nativeEpos2Disconnect(long displayHandle);
    public native int nativeEpos2ClearCommandBuffer(long displayHandle);
    public native int nativeEpos2AddShowClock(long displayHandle);
    public native int nativeEpos2AddCreateWindow(long displayHandle, long win_no, long win_x, long win_y, long win_width, long win_height, int attr);
    public native int nativeEpos2AddDestroyWindow(long displayHandle, long win_no);
    public native int nativeEpos2AddText(long displayHandle, String text);
    public native int nativeEpos2AddTextLang(long displayHandle, String text, int lang);
    public native int nativeEpos2AddTextPosition(long displayHandle, String text, long x, long y);
    public native int nativeEpos2AddTextPositionLang(long displayHandle, String text, long x, long y, int lang);
    public native int nativeEpos2AddReverseText(long displayHandle, String text);
    public native int nativeEpos2AddReverseTextLang(long displayHandle, String text, int lang);
    public native int nativeEpos2AddReverseTextPosition(long displayHandle, String text, long x, long y);
    public native int nativeEpos2AddReverseTextPositionLang(long displayHandle, String text, long x, long y, int lang);
    public native int nativeEpos2AddMarqueeText(long displayHandle, String text, int dir, long column, long line, long times, int interval);
    public native int nativeEpos2AddMoveCursorPosition(long displayHandle, int dir);
    public native int nativeEpos2AddSetCursorPosition(long displayHandle, long pos_x, long pos_y);
    public native int nativeEpos2AddSetCursorType(long displayHandle, int cursor_mode);
    public native int nativeEpos2AddSetBlink(long displayHandle, long reserved);
    public native int nativeEpos2AddSetBrightness(long displayHandle, int brightness);
    public native int nativeEpos2AddSetCurrentWindow(long displayHandle, long win_no);
    public native int nativeEpos2AddClearCurrentWindow(long displayHandle);
    public native int nativeEpos2SendData(long displayHandle);
    public native int nativeEpos2AddInitialize(long displayHandle);
    public native int nativeEpos2AddCommand(long displayHandle, byte[] data);
    public native DisplayStatusInfo nativeEpos2GetStatus(long displayHandle);
    public native String nativeEpos2GetAdmin(long displayHandle);
    public native String nativeEpos2GetLocation(long displayHandle);

    /**
     * Every exception is swallowed, including the NullPointerException raised when the Method was
     * never found, so logging can never make an API call fail. The current mDisplayHandle is
     * recorded with each entry.
     */
    private void outputLogCallFunction(String methodName, Object... params) {
        try {
            mOutputLogCallFunctionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, params);
        } catch (Exception e) {
        }
    }

    /**
     * Failures while logging are swallowed so the original exception still reaches the caller.
     */
    private void outputException(String methodName, Exception e) {
        try {
            mOutputExceptionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, e);
        } catch (Exception e2) {
        }
    }

    /**
     * Failures while logging are swallowed. The returnCode is either NO_EXCEPTION, an
     * Epos2Exception status, or one of the RETURN_NULL codes.
     */
    private void outputLogReturnFunction(String methodName, int returnCode, Object... params) {
        try {
            mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, returnCode, params);
        } catch (Exception e) {
        }
    }

    /**
     * Failures while logging are swallowed, so a logging problem never interrupts event delivery.
     */
    private void outputLogEvent(String methodName, Object... params) {
        try {
            mOutputLogEventMethod.invoke(mClassOutputLog, methodName, mDisplayHandle, params);
        } catch (Exception e) {
        }
    }
}
