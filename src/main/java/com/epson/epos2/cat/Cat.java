package com.epson.epos2.cat;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.ArrayList;

/***************************************************************************
 * Cat class
 *
 * Implement connection and command issuing processes
 ***************************************************************************/
public class Cat {
	
	static {
		// Loaded once when the class is initialized, before any native method below can be called.
		// A NoClassDefFoundError raised here is ignored.
		try {
			System.loadLibrary("epos2");
		}
		catch (NoClassDefFoundError e) {
		}
	}

	/*
	 * Value of param argument
	 */
	public static final int PARAM_DEFAULT                             = -2;

	/*
	 * Value of payment condition
	 */
	public static final int PAYMENT_CONDITION_LUMP_SUM                = 0;
	public static final int PAYMENT_CONDITION_BONUS_1                 = 1;
	public static final int PAYMENT_CONDITION_BONUS_2                 = 2;
	public static final int PAYMENT_CONDITION_BONUS_3                 = 3;
	public static final int PAYMENT_CONDITION_INSTALLMENT_1           = 4;
	public static final int PAYMENT_CONDITION_INSTALLMENT_2           = 5;
	public static final int PAYMENT_CONDITION_REVOLVING               = 6;
	public static final int PAYMENT_CONDITION_COMBINATION_1           = 7;
	public static final int PAYMENT_CONDITION_COMBINATION_2           = 8;
	public static final int PAYMENT_CONDITION_DEBIT                   = 9;
	public static final int PAYMENT_CONDITION_ELECTRONIC_MONEY        = 10;
	public static final int PAYMENT_CONDITION_OTHER                   = 11;

	/*
	 * Value of service argument
	 */
	public static final int SERVICE_CREDIT                            = 0;
	public static final int SERVICE_DEBIT                             = 1;
	public static final int SERVICE_UNIONPAY                          = 2;
	public static final int SERVICE_EDY                               = 3;
	public static final int SERVICE_ID                                = 4;
	public static final int SERVICE_NANACO                            = 5;
	public static final int SERVICE_QUICPAY                           = 6;
	public static final int SERVICE_SUICA                             = 7;
	public static final int SERVICE_WAON                              = 8;
	public static final int SERVICE_POINT                             = 9;
	public static final int SERVICE_COMMON                            = 10;

	/*
	 * Value of TrainingMode
	 */
	public static final int FALSE                                     = 0;
	public static final int TRUE                                      = 1;

	/*
	 * SUE log status values
	 */
	public static final int SUE_LOGSTATUS_OK                          = 0;
	public static final int SUE_LOGSTATUS_NEARFULL                    = 1;
	public static final int SUE_LOGSTATUS_FULL                        = 2;

	/*
	 * SUE power status values
	 */
	public static final int SUE_POWER_ONLINE                          = 2001;
	public static final int SUE_POWER_OFF_OFFLINE                     = 2004;

	/*
	 * Value of event type of ConnectionListener
	 */
	public static final int EVENT_RECONNECTING                        = 0;
	public static final int EVENT_RECONNECT                           = 1;
	public static final int EVENT_DISCONNECT                          = 2;
	
	/**
	 * 0 means no native handle. checkHandle, the listener setters and the getters all treat 0 as
	 * not initialized.
	 */
	private long mCatHandle = 0;
	private Context mContext = null;
	
	private AuthorizeSalesListener mAuthorizeSalesListener = null;
	
	private AuthorizeVoidListener mAuthorizeVoidListener = null;
	
	private AuthorizeRefundListener mAuthorizeRefundLitener = null;

	private AuthorizeCompletionListener mAuthorizeCompletionListener = null;

	private AccessDailyLogListener mAccessDailyLogListener = null;
	
	private DirectIOCommandReplyListener mDirectIOCommandReplyListener = null;

	private StatusUpdateListener mStatusUpdateListener = null;

	private ConnectionListener mConnectionListener = null;
	
	/**
	 * 0 is also the lower bound accepted by setTimeout.
	 */
	private int mTimeout = TIMEOUT_DEFAULT;
	
	private int mTrainingMode = FALSE;

	private Class mClassOutputLog = null;
	
	private Method mOutputLogCallFunctionMethod = null;
	
    private Method mOutputLogReturnFunctionMethod = null;

    private Method mOutputExceptionMethod = null;
    
    private Method mOutputLogEventMethod =  null;

    private Method mReadLogSettingsMethod = null;

	/**
	 * Shared by every instance and written only by getStauts.
	 */
	private static int connection = 0;
	
	/**
	 * Status logged for a call that returned normally.
	 */
	private static final int NO_EXCEPTION = 0;

	private static final int TIMEOUT_DEFAULT                          = 0;

	/**
	 * Logged as the return status when a getter has no string to report.
	 */
	private static final int RETURN_NULL_CHARACTER                    = 256;
	
	/**
	 * Logged as the return status when getStauts gets null from the native layer.
	 */
	private static final int RETURN_NULL                              = 257;
	/**********************************************************
	 * constructor & finalize
	 *********************************************************/
	
	/**
	 * Constructor of Cat class, required context argument within.
	 * Use this constructor.
	 * 
	 * @param context
	 *        Context 
	 * @exception Epos2Exception Refer to error code.
	 */
	public Cat(Context context) throws Epos2Exception {
		// Logging must be set up before the first output call, because every output helper invokes
		// the cached Method fields; until they are set, each log call quietly does nothing.
		initializeOuputLogFunctions(context);
		outputLogCallFunction("Cat", context);
		
		try {
			// Sets up the native environment before the handle is created. A failure here is
			// logged and printed but does not stop construction.
			Class cls = Class.forName("com.epson.epos2.NativeInitializer");
			Method method = cls.getDeclaredMethod("initializeNativeEnv", Context.class);
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			outputException("Cat", e);
			e.printStackTrace();
		}
		
		// Stored before the handle is created; connect later passes this context to the native
		// layer.
		mContext = context;
		// If the native handle cannot be created, the Epos2Exception escapes the constructor and
		// no instance is produced.
		initializeCatInstance();
		outputLogEvent("Cat", context);
		
	}
		
	/**
	 * Releases the listeners and the native handle
	 *        
	 */
	@Override
	public void finalize() throws Throwable{
		outputLogCallFunction("finalize");
		mAuthorizeSalesListener = null;
		
		mAuthorizeVoidListener = null;
		
		mAuthorizeRefundLitener = null;
		
		mAuthorizeCompletionListener = null;
		
		mAccessDailyLogListener = null;
		
		mDirectIOCommandReplyListener = null;

		mStatusUpdateListener = null;

		mConnectionListener = null;

		try {
			// Disconnect runs before destroy while the handle is still valid; the native return
			// codes are ignored here. Resetting to 0 makes every later handle check see an
			// uninitialized object.
			if (mCatHandle != 0) {
				nativeEpos2Disconnect(mCatHandle);
				nativeEpos2DestroyHandle(mCatHandle);
				mCatHandle = 0;
			}
		}
		finally {
			// In a finally block, so the superclass finalizer still runs if a native call throws.
			super.finalize();
		}
		outputLogReturnFunction("finalize", NO_EXCEPTION);
    }
	
	
	/**********************************************************
	 * method
	 *********************************************************/
	
	/**
	 * Create Cat instance based on mCatHandle which gathered from native layer
	 * 
	 * @exception Epos2Exception Refer to error code.
	 */
	public void initializeCatInstance() throws Epos2Exception {
		 // A one-element array acts as an out parameter, because Java cannot pass a long by
		 // reference; the native call writes the new handle into index 0.
		 long catHandle[] = new long[1];
         catHandle[0] = 0;

         int res = nativeEpos2CreateHandle(catHandle);
         // A nonzero result is the native error code, and in that case mCatHandle keeps its
         // previous value.
         if (res != 0) {
             throw new Epos2Exception(res);
         }

         mCatHandle = catHandle[0];
         catHandle[0] = 0;
	}
	
	/**
	 * Set Timeout
	 *        
	 * @param timeout
	 *        Set the timeout in milliseconds (0-999000).<br/>
	 *        Note: The default timeout is 0.
	 * @exception Epos2Exception Refer to error code.
	 */
	public void setTimeout(int timeout) throws Epos2Exception {
		outputLogCallFunction("setTimeout");
		try {
			checkHandle();

			// The accepted range is 0 to 999000 inclusive, so 999000 passes and 999001 or -1 fails
			// with status 1, the code this class uses for rejected arguments. The value is sent
			// with every authorize and daily-log request.
			if (timeout < TIMEOUT_DEFAULT || timeout > 999000){
				throw new Epos2Exception(1);
			}

			mTimeout = timeout;
		}
		catch (Epos2Exception e) {
			outputException("setTimeout", e);
			outputLogReturnFunction("setTimeout", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("setTimeout", NO_EXCEPTION);
	}
		
    /**
	 * Set Training Mode
	 * 
	 * @param mode
	 *          Defines if running Training mode or the contrary.<br>Valid value: TRUE or FALSE<br> 
	 *          Default mode : FALSE
	 * @exception Epos2Exception Refer to error code.
	 */
	public void setTrainingMode(int mode) throws Epos2Exception {
		outputLogCallFunction("setTrainingMode");
		try {
			checkHandle();
			// Only TRUE (1) or FALSE (0) is accepted. The mode is sent with every request,
			// including sendDirectIOCommand.
			if (mode != TRUE && mode != FALSE) {
				throw new Epos2Exception(1);
			}
			mTrainingMode = mode;
		}
		catch (Epos2Exception e) {
			outputException("setTrainingMode", e);
			outputLogReturnFunction("setTrainingMode", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("setTrainingMode", NO_EXCEPTION);
	}
	
    /**
     * Connect device using interface and identifier
     * 
     * @param target
     *        Identifier of the device, ex."TCP:192.168.192.168"
     * @param type
     *        Connection type
     * @exception Epos2Exception Refer to error code.
     */
	public void connect(String target, int type) throws Epos2Exception {
		outputLogCallFunction("connect", target, type);
		try {
			// The target is checked before the handle, so a null target reports status 1 even when
			// the handle is 0.
			if (target == null) {
				throw new Epos2Exception(1);
			}
			
			checkHandle();

			int ret = nativeEpos2Connect(mCatHandle, target, type, mContext);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("connect", e);
			outputLogReturnFunction("connect", e.getErrorStatus(), target, type);
			throw e;
		}
		outputLogReturnFunction("connect", NO_EXCEPTION, target, type);
	}
	
	/**
	 * Disconnect device
	 * 
	 * @exception Epos2Exception Refer to error code.
	 */
	public void disconnect() throws Epos2Exception {
		outputLogCallFunction("disconnect");
		try {
			checkHandle();
			
			int ret = nativeEpos2Disconnect(mCatHandle);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("disconnect", e);
			outputLogReturnFunction("disconnect", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("disconnect", NO_EXCEPTION);
	}
		
	/**
	 * Check the status of handle from Native layer
	 * 
	 * @exception Epos2Exception Refer to error code.
	 */
	public void checkHandle() throws Epos2Exception {
        // Status 255 marks a missing native handle. Every command method calls this first, before
        // it reaches native code.
        if (mCatHandle == 0) {
            throw new Epos2Exception(255);
        }
    }
	
	
	/**
	 * Set EventListener
	 *        
	 * @param listener
	 *        ConnectionListener
	 * @Link ConnectionListener
	 */
	public void setConnectionEventListener(ConnectionListener listener) {
		outputLogCallFunction("setConnectionEventListener", listener);
		// With no handle the listener is silently not stored and no error is raised. Passing null
		// clears a listener that was set earlier.
		if (mCatHandle == 0) {
			return;
		}
		
		if (mCatHandle != 0) {
			mConnectionListener = (listener == null ? null : listener);
		}
	}

	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        DirectIOCommandReplyListener
	 * @Link DirectIOCommandReplyListener
	 */
	public void setDirectIOCommandReplyEventListener(DirectIOCommandReplyListener listener) {
		outputLogCallFunction("setDirectIOCommandReplyEventListener", listener);
        if (mCatHandle == 0) {
            return;
        }
		
		if (mCatHandle != 0) {
			mDirectIOCommandReplyListener = (listener == null ? null : listener);
		}
	}
	
	/**
	 * Send command to the device
	 * 
	 * @param command
	 *          The command to be sent to the device.
	 * @param data
	 *           The command to be sent to the device.
	 * @param string
	 *            The command to be sent to the device.
	 * @param sequence
	 *            Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void sendDirectIOCommand(int command, int data, String string, int sequence) throws Epos2Exception {
		outputLogCallFunction("sendDirectIOCommand", command, data, string, sequence);
		try {
			checkHandle();
			
			// Unlike the authorize and daily-log requests, this request is sent without mTimeout.
			int ret = nativeEpos2SendDirectIOCommand(mCatHandle, command, data, string, sequence, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("sendDirectIOCommand", e);
			outputLogReturnFunction("sendDirectIOCommand", e.getErrorStatus(), command, data, string, sequence);
			throw e;
		}
		outputLogReturnFunction("sendDirectIOCommand", NO_EXCEPTION, command, data, string, sequence);
	}
	
	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        StatusUpdateListener
	 * @Link StatusUpdateListener
	 */
	public void setStatusUpdateEventListener(StatusUpdateListener listener) {
		outputLogCallFunction("setStatusUpdateEventListener", listener);
        if (mCatHandle == 0) {
            return;
        }
		
		if (mCatHandle != 0) {
			mStatusUpdateListener = (listener == null ? null : listener);
		}
	}
	
	
	/**
	 * Callback from the native layer, forwarded to the
	 * ConnectionListener
	 * 
	 * @Link ConnectionListener
	 */
	private void onConnection(int eventType){
		outputLogCallFunction("onConnection", eventType, this);
		
		// The field is read once into a local, so a listener cleared by another thread between the
		// null check and the call cannot cause a NullPointerException.
		ConnectionListener listener = mConnectionListener;
		if (listener != null) {
			listener.onConnection(this, eventType);
			outputLogEvent("onConnection", "eventType->", eventType);
		}
		outputLogReturnFunction("onConnection", NO_EXCEPTION, eventType, this);
	}

	/**
	 * Callback from the native layer, forwarded to the
	 * StatusUpdateListener
	 * 
	 * @Link StatusUpdateListener
	 */
	private void onCatStatusUpdate(int status){
		outputLogCallFunction("onCatStatusUpdate", status, this);
		
		StatusUpdateListener listener = mStatusUpdateListener;
		if (listener != null) {
			listener.onCatStatusUpdate(this, status);
			outputLogEvent("onCatStatusUpdate", "status->", status, this);
		}
		outputLogReturnFunction("onCatStatusUpdate", NO_EXCEPTION, status, this);
	}
	
	/**
	 * Callback from the native layer, forwarded to the
	 * DirectIOCommandReplyListener
	 * 
	 * @Link DirectIOCommandReplyListener
	 */
	private void onCatDirectIOCommandReply(int functionCode, int command, int data, String printerStatusInfo, int status, int oposErrorCode, DirectIOResult result){
		outputLogCallFunction("onCatDirectIOCommandReply", functionCode, command, data, 
				printerStatusInfo, status, oposErrorCode, result, this);
		
		DirectIOCommandReplyListener listener = mDirectIOCommandReplyListener;
		if (listener != null) {
			listener.onCatDirectIOCommandReply(this, functionCode, command, data, 
					printerStatusInfo, status, oposErrorCode, result);
			
			outputLogEvent("onCatDirectIOCommandReply", "code->", functionCode, "command->", command,
					"data->", data, "string->", printerStatusInfo, 
					"sequence->", status, "service->", oposErrorCode,
					"result->", result, this);
		}
		
		outputLogReturnFunction("onCatDirectIOCommandReply", NO_EXCEPTION, functionCode, command, data, printerStatusInfo, 
				status, oposErrorCode, result, this);
	}
	
	/**
	 * Request a sales authorization, the result is notified to the
	 * AuthorizeSalesListener.
	 * 
	 * @param service
	 *       Indicate item to authorize sale.
	 * @param amount
	 *        The amount to authorize.
	 * @param sequence
	 *        Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void authorizeSales(int service, int amount, int sequence) throws Epos2Exception {
		outputLogCallFunction("authorizeSales");
		try {
			checkHandle();
			
			int ret = nativeEpos2AuthorizeSale(mCatHandle, service, amount, sequence, mTimeout, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("authorizeSales", e);
			outputLogReturnFunction("authorizeSales", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("authorizeSales", NO_EXCEPTION);
	}
	
	/**
	 * Callback from the native layer, forwarded to the
	 * AuthorizeSalesListener
	 * 
	 * @Link AuthorizeSalesListener
	 */
	private void onCatAuthorizeSales(int functionCode, int serviceCode, int amount, AuthorizeResult result){
		outputLogCallFunction("onCatAuthorizeSales", functionCode, serviceCode, amount, result, this);
		// Any exception, including one thrown by the listener, is swallowed here so it never
		// propagates back into the native caller. In that case the event and return logs are
		// skipped.
		try {
			AuthorizeSalesListener listener = mAuthorizeSalesListener;
			if (listener != null) {
				listener.onCatAuthorizeSales(this, functionCode, serviceCode, amount, result);
				outputLogEvent("onCatAuthorizeSales", "code->", functionCode, "sequence->", serviceCode, "service->", 
						amount, "result->", result, this);
			}
			outputLogReturnFunction("onCatAuthorizeSales", NO_EXCEPTION, functionCode, serviceCode, amount, 
					result, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Request a void authorization, the result is notified to the
	 * AuthorizeVoidListener.
	 * 
	 * @param service
	 *       Indicate item to authorize.
	 * @param amount
	 *        The amount to authorize.
	 * @param sequence
	 *        Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void authorizeVoid(int service, int amount, int sequence) throws Epos2Exception {
		outputLogCallFunction("authorizeVoid");
		try {
			checkHandle();
			int ret = nativeEpos2AuthorizeVoid(mCatHandle, service, amount, sequence, mTimeout, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("authorizeVoid", e);
			outputLogReturnFunction("authorizeVoid", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("authorizeVoid", NO_EXCEPTION);
	}
		
	/**
	 * Callback from the native layer, forwarded to the
	 * AuthorizeVoidListener
	 * 
	 * @Link AuthorizeVoidListener
	 */
	private void onCatAuthorizeVoid(int functionCode, int serviceCode, int amount, AuthorizeResult result){
		outputLogCallFunction("onCatAuthorizeVoid", functionCode, serviceCode, amount, result, this);
		try {
			AuthorizeVoidListener listener = mAuthorizeVoidListener;
			if (listener != null) {
				listener.onCatAuthorizeVoid(this, functionCode, serviceCode, amount, result);
				outputLogEvent("onCatAuthorizeVoid", "code->", functionCode, "sequence->", serviceCode, 
						"service->", amount, "result->", result, this);
			}
			outputLogReturnFunction("onCatAuthorizeVoid", NO_EXCEPTION, functionCode, serviceCode, amount, this);
		} catch (Exception e) {
		}
	}

	/**
	 * Request a refund authorization, the result is notified to the
	 * AuthorizeRefundListener.
	 * 
	 * @param service
	 *       Indicate item to authorize.
	 * @param amount
	 *        The amount to authorize.
	 * @param sequence
	 *        Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void authorizeRefund(int service, int amount, int sequence) throws Epos2Exception {
		outputLogCallFunction("authorizeRefund");
		try {
			checkHandle();
			
			int ret = nativeEpos2AuthorizeRefund(mCatHandle, service, amount, sequence, mTimeout, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("authorizeRefund", e);
			outputLogReturnFunction("authorizeRefund", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("authorizeRefund", NO_EXCEPTION);
	}
	
	
	/**
	 * Callback from the native layer, forwarded to the
	 * AuthorizeRefundListener
	 * 
	 * @Link AuthorizeRefundListener
	 */
	private void onCatAuthorizeRefund(int functionCode, int serviceCode, int amount, AuthorizeResult result){
		outputLogCallFunction("onCatAuthorizeRefund", functionCode, serviceCode, amount, result, this);
		try {
			AuthorizeRefundListener listener = mAuthorizeRefundLitener;
			if (listener != null) {
				listener.onCatAuthorizeRefund(this, functionCode, serviceCode, amount, result);
				outputLogEvent("onCatAuthorizeRefund", "code->", functionCode, "sequence->", serviceCode, 
						"service->", amount, "result->", result, this);
			}
			outputLogReturnFunction("onCatAuthorizeRefund", NO_EXCEPTION, functionCode, serviceCode, amount, result, this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Request a completion authorization, the result is notified to the
	 * AuthorizeCompletionListener.
	 * 
	 * @param service
	 *        Indicate item to authorize.
	 * @param amount
	 *        The amount to authorize.
	 * @param sequence
	 *        Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void authorizeCompletion(int service, int amount, int sequence) throws Epos2Exception {
		outputLogCallFunction("authorizeCompletion");
		try {
			checkHandle();
			int ret = nativeEpos2AuthorizeCompletion(mCatHandle, service, amount, sequence, mTimeout, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("authorizeCompletion", e);
			outputLogReturnFunction("authorizeCompletion", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("authorizeCompletion", NO_EXCEPTION);
	}

	/**
	 * Callback from the native layer, forwarded to the
	 * AuthorizeCompletionListener
	 * 
	 * @Link AuthorizeCompletionListener
	 */
	private void onCatAuthorizeCompletion(int functionCode, int serviceCode, int amount, AuthorizeResult result){
		outputLogCallFunction("onCatAuthorizeCompletion", functionCode, serviceCode, amount, result, this);
		try {
			AuthorizeCompletionListener listener = mAuthorizeCompletionListener;
			if (listener != null) {
				listener.onCatAuthorizeCompletion(this, functionCode, serviceCode, amount, result);
				outputLogEvent("onCatAuthorizeCompletion", "code->", functionCode, "sequence->", serviceCode, 
						"service->", amount, "result->", result, this);
			}
			
			outputLogReturnFunction("onCatAuthorizeCompletion", NO_EXCEPTION, functionCode, serviceCode, amount, result, this);
		} catch (Exception e) {
		}
	}

	/**
	 * Request transaction log data
	 * 
	 * @param services
	 *        Indicate item to request.
	 * @param code
	 *            Number for identifying the transaction
	 * @exception Epos2Exception Refer to error code.
	 */
	public void accessDailyLog(int services, int code) throws Epos2Exception {
		outputLogCallFunction("accessDailyLog");
		try {
			checkHandle();

			int ret = nativeEpos2AccessDailyLog(mCatHandle, services, code, mTimeout, mTrainingMode);
			if (ret != 0) {
				throw new Epos2Exception(ret);
			}
		}
		catch (Epos2Exception e) {
			outputException("accessDailyLog", e);
			outputLogReturnFunction("accessDailyLog", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("accessDailyLog", NO_EXCEPTION);
	}

	/**
	 * Callback from the native layer, forwarded to the
	 * AccessDailyLogListener
	 * 
	 * @Link AccessDailyLogListener
	 */
	private void onCatAccessDailyLog(int functionCode, int serviceCode, 
			int code, DailyLog[] svArray, int num) {
		outputLogCallFunction("onCatAccessDailyLog", functionCode, serviceCode, code, svArray, num, this);
		try {
			// num sets the list size, and svArray must hold at least num entries. Otherwise the
			// ArrayIndexOutOfBoundsException is swallowed and the listener is not called. With num
			// 0 the listener receives an empty list, and a negative num makes the ArrayList
			// constructor throw, which is also swallowed.
			ArrayList<DailyLog> dailyLogArrayList = new ArrayList<DailyLog>(num);
		
			for(int i = 0; i < num; i++) {
				dailyLogArrayList.add(svArray[i]);
			}

			final AccessDailyLogListener listener = mAccessDailyLogListener;
			if (listener != null) {
				listener.onCatAccessDailyLog(this, functionCode, serviceCode, 
						code, dailyLogArrayList);
				outputLogEvent("onCatAccessDailyLog", "code->", functionCode, "sequence->", serviceCode, "service->", 
						code, "dailyLogArrayList->", dailyLogArrayList, this);
			}
			outputLogReturnFunction("onCatAccessDailyLog", NO_EXCEPTION, functionCode, serviceCode, code, svArray, num, this);
		} catch (Exception e) {
		}
	}

	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        AuthorizeSalesListener
	 * @Link AuthorizeSalesListener
	 */
	public void setAuthorizeSalesEventListener(AuthorizeSalesListener listener) {
		outputLogCallFunction("setAuthorizeSalesEventListener", listener);
		// Like the other setters, the listener is kept only while a handle exists, and null clears
		// it.
		if (mCatHandle != 0) {
			mAuthorizeSalesListener = (listener == null ? null : listener);
		}
	}
	
	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        AuthorizeVoidListener
	 * @Link AuthorizeVoidListener
	 */
	public void setAuthorizeVoidEventListener(AuthorizeVoidListener listener) {
		outputLogCallFunction("setAuthorizeVoidEventListener", listener);
		if (mCatHandle != 0) {
			mAuthorizeVoidListener = (listener == null ? null : listener);
		}
	}
	
	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        AuthorizeRefundListener
	 * @Link AuthorizeRefundListener
	 */
	public void setAuthorizeRefundEventListener(AuthorizeRefundListener listener) {
		outputLogCallFunction("setAuthorizeRefundEventListener", listener);
		if (mCatHandle != 0) {
			mAuthorizeRefundLitener = (listener == null ? null : listener);
		}
	}

	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        AuthorizeCompletionListener
	 * @Link AuthorizeCompletionListener
	 */
	public void setAuthorizeCompletionEventListener(AuthorizeCompletionListener listener) {
		outputLogCallFunction("setAuthorizeCompletionEventListener", listener);
		if (mCatHandle != 0) {
			mAuthorizeCompletionListener = (listener == null ? null : listener);
		}
	}
	
	/**
	 * Set EventListener
	 * 
	 * @param listener
	 *        AccessDailyLogListener
	 * @Link AccessDailyLogListener
	 */
	public void setAccessDailyLogEventListener(AccessDailyLogListener listener) {
		outputLogCallFunction("setAccessDailyLogEventListener", listener);
		if (mCatHandle != 0) {
			mAccessDailyLogListener = (listener == null ? null : listener);
		}
	}
	
	/**
	 * Obtains the value of the responder in charge of the service.
	 * 
	 * @return returns the Admin value of Cat class instance present. <br>
	 *        		Returns an empty string if the handle is not initialized,
	 *        		null if the value could not be obtained.
	 */
	public String getAdmin() {
		outputLogCallFunction("getAdmin");
		// Without a handle this returns an empty string, while a native failure returns null, so
		// callers can tell the two cases apart. Both cases log status 256.
		if (mCatHandle == 0) {
			outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
			return "";
		}

		String admin = nativeEpos2GetAdmin(mCatHandle);

		if (admin != null) {
			outputLogReturnFunction("getAdmin", NO_EXCEPTION, admin);
		}
		else {
			outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
		}
		return admin;
	}
	
    /**
     * Obtains the value of the location to provide the service.
     * 
     * @return returns Location value of Cat class instance present. <br> 
     *         Returns an empty string if the handle is not initialized,
     *         null if the value could not be obtained.
     */
	public String getLocation(){
		outputLogCallFunction("getLocation");
		// An empty string means no handle and null means the native call failed; both log status
		// 256.
		if (mCatHandle == 0) {
			outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
			return "";
		}

		String location = nativeEpos2GetLocation(mCatHandle);

		if (location != null) {
			outputLogReturnFunction("getLocation", NO_EXCEPTION, location);
		}
		else {
			outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
		}
		return location;
	}

    /**
     * Obtain the status of the device.
     * 
     * @return returns the Status value of Cat class instance present. <br>
     *        If an error returns null.
     */
	public CatStatusInfo getStauts(){
		outputLogCallFunction("getStatus");
		CatStatusInfo catStatusInfo = nativeEpos2GetStatus(mCatHandle);
		
		if (catStatusInfo != null) {
			// This writes a static field, so the latest connection value is shared by all Cat
			// instances. It is only updated when the native call returns a status.
			connection = catStatusInfo.getConnection();
			outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
		}
		else {
			// A null status is logged with 257, the code used for null results.
			outputLogReturnFunction("getStatus", RETURN_NULL);
		}
		
		return catStatusInfo;
	}
	
	/**
	 * Obtain the OPOS error code
	 * 
	 * @return oposErrorCode, 0 if the handle is not initialized
	 */
	public int getOposErrorCode() {
		outputLogCallFunction("getOposErrorCode");
		// Without a handle this returns 0 and skips the return log.
		if (mCatHandle == 0) {
			return 0;
		}

		int oposErrorCode = nativeEpos2GetOposErrorCode(mCatHandle);
		outputLogReturnFunction("getOposErrorCode", oposErrorCode);
		return oposErrorCode;
	}

    /**
     * Obtains the current timeout value of the cat object.
     * 
     * @return Returns the current Cat timeout setting in milliseconds.
     */
	public int getTimeout() {
		return mTimeout;
	}
		
	 /**
     * Obtains the current Training Mode value of the cat class.
     * 
     * @return Returns the current Cat TrainingMode setting.
     */
	public int getTrainingMode() {
		return mTrainingMode;
	}
	
	/**
	 * Looks up the OutputLog methods once per instance. If any lookup fails, that field and all
	 * later ones stay null, readLogSettings is never run, and logging becomes a no-op for this
	 * instance.
	 */
	private void initializeOuputLogFunctions(Context context) {
		try {
			mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

			// These parameter types must match OutputLog's declared signatures exactly, with
			// primitive long and int rather than their wrapper classes, or getDeclaredMethod
			// throws NoSuchMethodException.
			Class[] argtypes
				= new Class[] { String.class, long.class, Object[].class };
			mOutputLogCallFunctionMethod
				= mClassOutputLog.getDeclaredMethod("outputLogCallFunction", argtypes);
			mOutputLogCallFunctionMethod.setAccessible(true);

			argtypes
				= new Class[] { String.class, long.class, int.class, Object[].class };
			mOutputLogReturnFunctionMethod
				= mClassOutputLog.getDeclaredMethod("outputLogReturnFunction", argtypes);
			mOutputLogReturnFunctionMethod.setAccessible(true);

			argtypes
				= new Class[] { String.class, long.class, Exception.class };
			mOutputExceptionMethod
				= mClassOutputLog.getDeclaredMethod("outputException", argtypes);
			mOutputExceptionMethod.setAccessible(true);

			argtypes
				= new Class[] { String.class, long.class, Object[].class };
			mOutputLogEventMethod
				= mClassOutputLog.getDeclaredMethod("outputLogEvent", argtypes);
			mOutputLogEventMethod.setAccessible(true);

			argtypes
				= new Class[] { Context.class };
			mReadLogSettingsMethod
				= mClassOutputLog.getDeclaredMethod("readLogSettings", argtypes);
			mReadLogSettingsMethod.setAccessible(true);
			mReadLogSettingsMethod.invoke(mClassOutputLog, context);
		}
		catch (Exception e) {
			// The failure is only printed and not rethrown, so the constructor carries on without
			// logging.
			e.printStackTrace();
		}
	}
	
	private void outputLogCallFunction(String functionName, Object... params) {
		try {
			// params is cast to Object so the whole varargs array reaches OutputLog as its single
			// Object[] argument; without the cast, invoke would spread the elements across its own
			// varargs and the signature would not match. Any failure, including a null Method when
			// lookup failed, is swallowed, so logging can never break a call.
			mOutputLogCallFunctionMethod.invoke(mClassOutputLog, functionName, mCatHandle, (Object)params);
		} catch (Exception e) {
		}
	}

	private void outputLogReturnFunction(String functionName, int ret, Object... params) {
		try {
			// ret is boxed to an Integer for the int parameter, and mCatHandle is logged as 0
			// until a handle exists.
			mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, functionName, mCatHandle, ret, (Object)params);
		} catch (Exception e) {
		}
	}
	
	private void outputException(String functionName, Exception e) {
		try {
			// Errors raised while logging are swallowed so the original exception is still
			// rethrown by the caller.
			mOutputExceptionMethod.invoke(mClassOutputLog, functionName, mCatHandle, e);
		} catch (Exception e2) {
		}
	}
	
	private void outputLogEvent(String functionName, Object... params) {
		try {
			mOutputLogEventMethod.invoke(mClassOutputLog, functionName, mCatHandle, (Object)params);
		} catch (Exception e) {
		}
	}
	
	
	/**********************************************************
	 * native method
	 *********************************************************/
	
	private native int nativeEpos2CreateHandle(long[] handle);
	
	private native int nativeEpos2DestroyHandle(long handle);
	
	private native int nativeEpos2Connect(long pph, String deviceName, long deviceType, Object context);
	
	private native int nativeEpos2Disconnect(long pph);

	/**
	 * The Java ints passed in are widened to the long parameters. Changing these signatures
	 * requires matching changes in the native library.
	 */
	public native int nativeEpos2SendDirectIOCommand(long pph, long command, long data, String printerStatusInfo, long status, int trainingModeEnabled);
	
	public native int nativeEpos2AuthorizeSale(long pph, int command, long data, long status, long oposErrorCode, int trainingModeEnabled);
	
	public native int nativeEpos2AuthorizeVoid(long pph, int command, long data, long status, long oposErrorCode, int trainingModeEnabled);
	
	public native int nativeEpos2AuthorizeRefund(long pph, int command, long data, long status, long oposErrorCode, int trainingModeEnabled);

	public native int nativeEpos2AuthorizeCompletion(long pph, int command, long data, long status, long oposErrorCode, int trainingModeEnabled);

	public native int nativeEpos2AccessDailyLog(long pph, int command, long data, long status, int trainingModeEnabled);

	public native String nativeEpos2GetAdmin(long pph);
	
	public native String nativeEpos2GetLocation(long pph);
	
	public native CatStatusInfo nativeEpos2GetStatus(long pph);
	
	public native int nativeEpos2GetOposErrorCode(long pph);
}
