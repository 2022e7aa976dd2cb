/*
 * Wraps a native cash changer handle in Java calls and passes native events on to application
 * listeners. The constructor first finds logging hooks by reflection, then sets up the native
 * environment and creates the handle. Each device operation checks that handle, calls its native
 * function and turns a non-zero status into an Epos2Exception. Native events arrive through the
 * private on... callbacks, which build maps from parallel key and value arrays and hand them to
 * whichever listener is registered. finalize clears the listeners, disconnects and destroys the
 * handle, so later handle checks fail. Most public methods log their call and result through the
 * reflected hooks, which do nothing if they could not be found.
 */
package com.epson.epos2.cashchanger;

import android.content.Context;

import com.epson.epos2.ConnectionListener;
import com.epson.epos2.Epos2Exception;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CashChangerクラス<p>
 *	釣銭機の接続／切断、釣銭機の操作、状態の取得、イベントの設定を行います。
 *
 */
public  class CashChanger {
	/*-----------------------------------------------------------------------------*
	 * Enum definition
	 *-----------------------------------------------------------------------------*/

	/*----  Public Constants  ----*/
	/** endDepositのパラメータ：DEPOSIT_CHANGE */
	public final static int	DEPOSIT_CHANGE							= 0;
	/** endDepositのパラメータ：DEPOSIT_NOCHANGE */
	public final static int	DEPOSIT_NOCHANGE						= 1;
	/** endDepositのパラメータ：DEPOSIT_REPAY */
	public final static int	DEPOSIT_REPAY							= 2;
	/** パラメーター既定値 */
	public final static int PARAM_DEFAULT							= -2;
	/** 手動入力モード(setConfigCountModeのパラメータ)*/
	public final static int COUNT_MODE_MANUAL_INPUT					= 0x00;
	/** 自動計数モード(setConfigCountModeのパラメータ)*/
	public final static int COUNT_MODE_AUTO_COUNT					= 0x01;
	/** 釣銭を全て回収(collectCashのパラメータ) */
	public final static int COLLECT_ALL_CASH						= 0;
	/** 釣銭の一部を回収(collectCashのパラメータ) */
	public final static int COLLECT_PART_OF_CASH					= 1;
	/**
	 * デバイスが何らかの操作を実行中を表す。
	 */
	public final static int	STATUS_BUSY								= 0;
	/**
	 * デバイスが一時停止（休止）中
	 */
	public final static int	STATUS_PAUSE							= 1;
	/** デバイスが操作を完了したことを表す。 */
	public final static int	STATUS_END								= 2;
	/** デバイスが何らかの異常を持っていることを表す。 */
	public final static int	STATUS_ERR								= 3;
	public final static int	TRUE									= 1;
	public final static int	FALSE									= 0;

	/**
	 * Private codes given to the logging hook as the return code: 0 for success, while the other
	 * two mark that a getter returned an empty or null string or a null status object instead of a
	 * native status.
	 */
	private static final int NO_EXCEPTION							= 0;
	private static final int RETURN_NULL_CHARACTER					= 0x100;
	private static final int RETURN_NULL							= 0x101;
	public static final int EVENT_RECONNECTING						= 0;
	public static final int EVENT_RECONNECT							= 1;
	public static final int EVENT_DISCONNECT						= 2;
	/** SUE_POWER_ONLINE */
	public static final int SUE_POWER_ONLINE						= 2001;
	/** SUE_POWER_OFF */
	public static final int SUE_POWER_OFF							= 2002;
	/** SUE_POWER_OFFLINE */
	public static final int SUE_POWER_OFFLINE						= 2003;
	/** SUE_POWER_OFF_OFFLINE */
	public static final int SUE_POWER_OFF_OFFLINE					= 2004;

	/** 釣銭の状態：釣銭無し
	 */
	public static final int ST_EMPTY								= 0x0000;
	/** 釣銭の状態：釣銭残り僅か
	 */
	public static final int ST_NEAR_EMPTY							= 0x0001;
	/**
	 * 釣銭の状態：釣銭OK
	 */
	public static final int ST_OK									= 0x0002;
	/**
	 * 釣銭の状態：満杯に近い
	 */
	public static final int ST_NEAR_FULL							= 0x0003;
	/**
	 * 釣銭の状態：満杯
	 */
	public static final int ST_FULL									= 0x0004;

	/** 硬貨釣銭機NearEmpty*/
	public static final int SUE_STATUS_NEAREMPTY					= 12;
	/** 硬貨釣銭機Empty*/
	public static final int SUE_STATUS_EMPTY						= 11;
	/** 硬貨釣銭機EmptyOK.*/
	public static final int SUE_STATUS_EMPTYOK						= 13;

	/** 硬貨釣銭機NearFull*/
	public static final int SUE_STATUS_NEARFULL						= 22;
	/** 硬貨釣銭機Full*/
	public static final int SUE_STATUS_FULL							= 21;
	/** 硬貨釣銭機FullOK*/
	public static final int SUE_STATUS_FULLOK						= 23;

	/** 硬貨釣銭機Jam*/
	public static final int SUE_STATUS_JAM							= 31;
	/** 硬貨釣銭機JamOK*/
	public static final int SUE_STATUS_JAMOK						= 32;

	/*-----------------------------------------------------------------------------*
	 * Listener implementation variable
	 *-----------------------------------------------------------------------------*/
	private long			mCashChangerHandle						= 0L;
	/**
	 * Context saved by the constructor and passed to nativeEpos2Connect on every connect.
	 */
	private Context			mContext								= null;

	/**
	 * There is one listener slot per event kind. Each slot stays null until its setter is called
	 * while a handle exists, and finalize resets every slot to null.
	 */
	private CashCountListener
							mCashCountListener						= null;
	private DepositListener	mDepositListener						= null;
	private DispenseListener
							mDispenseListener						= null;
	private DirectIOCommandReplyListener
							mDirectIOCommandReplyListener			= null;
	private DirectIOListener
							mDirectIOListener						= null;
	private StatusUpdateListener
							mStatusUpdateListener					= null;
	private ConfigChangeListener
							mConfigChangeListener					= null;
	private CollectListener	mCollectListener						= null;
	private CommandReplyListener
							mCommandReplyListener					= null;
	private StatusChangeListener
							mStatusChangeListener					= null;
	private ConnectionListener
							mConnectionListener						= null;

	/*-----------------------------------------------------------------------------*
	 * Variable
	 *-----------------------------------------------------------------------------*/
	private static int connection = 0;

	/**
	 * SDKロードライブラリ
	 */
	static {
		// Only NoClassDefFoundError is absorbed here; any other error from loading the library
		// escapes and fails initialization of this class.
		try {
			System.loadLibrary("epos2");
		} catch (NoClassDefFoundError e) {
		}
	}

	/**
	 * CashChangerクラスのコンストラクター<p>
	 *	ネイティブ環境を初期化し、釣銭機のハンドルを生成します。
	 *	
	 * @param context
	 *				アプリケーションのContextの指定します
	 * @throws Epos2Exception
	 */
	public CashChanger(Context context) throws Epos2Exception{
		/*---- Initialize OutputLog class ----*/
		initializeOuputLogFunctions(context);
		// This is logged before the handle exists, so the entry carries a handle of 0, while the
		// event logged at the end of the constructor carries the created handle.
		outputLogCallFunction("CashChanger", context);


		// The native environment setup is looked up and called by reflection. Any failure is
		// logged and printed, and construction still goes on to create the handle.
		try {
	        Class<?> cls = Class.forName("com.epson.epos2.NativeInitializer");
	        Method m = cls.getDeclaredMethod("initializeNativeEnv",new Class[]{Context.class});
		    m.setAccessible(true);
	        m.invoke(cls, context);
	    } catch (Exception e) {
    		outputException("CashChanger", e);
    		e.printStackTrace();
	    }

	    /*** 初期化処理を呼び出す(JNI内) ***/
		mContext				= context;

		// Throws if the native handle cannot be created, so a constructed object holds the created
		// handle until finalize clears it.
		initializeCashChangerInstance();
		outputLogEvent("CashChanger", context);
	}

	/**
	 * Reflected logging class and methods, filled in by initializeOuputLogFunctions. Any of them
	 * left null turns the matching log helper into a no-op, because its invoke throws and the
	 * exception is discarded.
	 */
	private Class mClassOutputLog							= null;

	private Method mOutputLogCallFunctionMethod				= null;
	private Method mOutputLogReturnFunctionMethod			= null;
	private Method mOutputExceptionMethod					= null;
	private Method mOutputLogEventMethod					= null;
	private Method mReadLogSettingsMethod					= null;

	/**
	 * Looks up each logging method in turn, makes it accessible, then reads the log settings from
	 * the context. A failed lookup stops the sequence: that method and all later ones stay null,
	 * and the settings are not read.
	 */
	private void initializeOuputLogFunctions(Context context) {
		try {
	        mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

	        mOutputLogCallFunctionMethod = mClassOutputLog.getDeclaredMethod("outputLogCallFunction",new Class[]{String.class, long.class, Object[].class});
	        mOutputLogCallFunctionMethod.setAccessible(true);

	        mOutputLogReturnFunctionMethod = mClassOutputLog.getDeclaredMethod("outputLogReturnFunction",new Class[]{String.class, long.class, int.class, Object[].class});
	        mOutputLogReturnFunctionMethod.setAccessible(true);

	        mOutputExceptionMethod = mClassOutputLog.getDeclaredMethod("outputException",new Class[]{String.class, long.class, Exception.class});
	        mOutputExceptionMethod.setAccessible(true);

	        mOutputLogEventMethod = mClassOutputLog.getDeclaredMethod("outputLogEvent",new Class[]{String.class, long.class, Object[].class});
	        mOutputLogEventMethod.setAccessible(true);

	        mReadLogSettingsMethod = mClassOutputLog.getDeclaredMethod("readLogSettings",new Class[]{Context.class});
	        mReadLogSettingsMethod.setAccessible(true);

	        mReadLogSettingsMethod.invoke(mClassOutputLog, context);

	    } catch (Exception e) {
    		e.printStackTrace();
	    }
	}

	/**
	 * Each helper forwards the current handle together with its arguments. Exceptions, including
	 * those from a null method reference, are discarded, so logging cannot interrupt the caller.
	 */
	private void outputLogCallFunction(String className, Object... list) {
		try {
			mOutputLogCallFunctionMethod.invoke(mClassOutputLog, className, mCashChangerHandle, list);
	    } catch (Exception e) {
	    }

	}
	private void outputLogReturnFunction(String className, int retCode, Object... list) {
		try {
			mOutputLogReturnFunctionMethod.invoke(mClassOutputLog, className, mCashChangerHandle, retCode, list);
	    } catch (Exception e) {
	    }
	}

	private void outputException(String className, Exception e) {
		try {
			mOutputExceptionMethod.invoke(mClassOutputLog, className, mCashChangerHandle, e);
	    } catch (Exception e1) {
	    }
	}

	private void outputLogEvent(String className, Object... list) {
		try {
			mOutputLogEventMethod.invoke(mClassOutputLog, className, mCashChangerHandle, list);
	    } catch (Exception e) {
	    }
	}


	/*-----------------------------------------------------------------------------*
	 * Native(JNI) function
	 *-----------------------------------------------------------------------------*/
	public native int nativeEpos2BeginDeposit(long cashChangerHandle);

	public native int nativeEpos2CollectCash(long cashChangerHandle, int collectPart);

	private native int nativeEpos2Connect(long cashChangerHandle, String target, long interfaceType, Object context);

	private native int nativeEpos2CreateHandle(long[] cashChangerHandle);

	private native int nativeEpos2DestroyHandle(long cashChangerHandle);

	private native int nativeEpos2Disconnect(long cashChangerHandle);

	public native String nativeEpos2GetAdmin(long cashChangerHandle);

	public native String nativeEpos2GetLocation(long cashChangerHandle);

	public native int nativeEpos2GetOposErrorCode(long cashChangerHandle);

	public native CashChangerStatusInfo nativeEpos2GetStatus(long cashChangerHandle);

	public native int nativeEpos2OpenDrawer(long cashChangerHandle);

	public native int nativeEpos2PauseDeposit(long cashChangerHandle);

	public native int nativeEpos2ReadCashCount(long cashChangerHandle);

	public native int nativeEpos2RestartDeposit(long cashChangerHandle);

	public native int nativeEpos2SendCommand(long cashChangerHandle, byte[] cmd);

	public native int nativeEpos2SendDirectIOCommand(long cashChangerHandle, long command, long data, String string);

	public native int nativeEpos2SetConfigCountMode(long cashChangerHandle, int cashCountMode);

	public native int nativeEpos2SetConfigLeftCash(long cashChangerHandle, long cachID, long leftQuantity);

	public native int nativeEpos2DispenseCash(long cashChangerHandle, String[] key, long[] value, int size);

	public native int nativeEpos2DispenseChange(long cashChangerHandle, long amount);

	public native int nativeEpos2EndDeposit(long cashChangerHandle, int depositAction);

	/*-----------------------------------------------------------------------------*
	 * CallBack(from JNI)
	 *-----------------------------------------------------------------------------*/
	private void onCChangerCashCount(int code, String[] key, int[] value, int size) {
		outputLogCallFunction("onCChangerCashCount", code, key, value, size, this);
		try {

			// A size of 0 gives a null map, not an empty one. Otherwise pairs are inserted in
			// order, so a repeated key keeps the later value; for example key [a, b, a], value [1,
			// 2, 5] and size 3 give {a=5, b=2}. The loop trusts size, so arrays shorter than size
			// throw, and the outer catch swallows that along with any listener exception.
			HashMap<String, Integer> mapData = null;
			if (size == 0) {
				mapData = null;
			} else {
				mapData = new HashMap<String, Integer>();
				for (int i = 0; i < size; i++){
					mapData.put(key[i], value[i]);
				}
			}

			// The null check and the call both use this local copy, so clearing the field at the
			// same moment cannot turn the call into a NullPointerException.
			CashCountListener l = mCashCountListener;
			if (l != null) {
				l.onCChangerCashCount(this, code, mapData);
				// The event is logged only when a listener actually received it.
				outputLogEvent("onCChangerCashCount", "code->", code, "key->", key, "value->", value, "dataSize->", size, this);
			}

			outputLogReturnFunction("onCChangerCashCount", NO_EXCEPTION, code, mapData, this);
		} catch(Exception e) {}
	}

	private void onCChangerCollect(int code) {
		outputLogCallFunction("onCChangerCollect", code, this);

		// Unlike the callbacks that build maps, this one has no catch, so an exception thrown by
		// the listener leaves the method without writing the return log.
		CollectListener l = mCollectListener;
		if (l != null) {
			l.onCChangerCollect(this, code);
			outputLogEvent("onCChangerCollect", "code->", code, this);
		}
		outputLogReturnFunction("onCChangerCollect", NO_EXCEPTION, code, this);

	}

	private void onCChangerCommandReply(int code, byte[] data) {
		outputLogCallFunction("onCChangerCommandReply", code, data, this);

		CommandReplyListener l = mCommandReplyListener;
		if (l != null) {
			// The reply bytes go to the listener exactly as they came from the native call.
			l.onCChangerCommandReply(this, code, data);
			outputLogEvent("onCChangerCommandReply", "code->", code, "data->", data, this);
		}

		outputLogReturnFunction("onCChangerCommandReply", NO_EXCEPTION, code, data, this);
	}

	private void onCChangerConfigChange(int code) {
		outputLogCallFunction("onCChangerConfigChange", code, this);

		ConfigChangeListener l = mConfigChangeListener;
		if (l != null) {
			l.onCChangerConfigChange(this, code);
			outputLogEvent("onCChangerConfigChange", "code->", code, this);
		}

		outputLogReturnFunction("onCChangerConfigChange", NO_EXCEPTION, code, this);
	}

	private void onCChangerDeposit(int code, int status, int amount, String[] key, int[] value, int size) {
		outputLogCallFunction("onCChangerDeposit", code, status, amount, key, value, this);

		try {


			// Same map construction as onCChangerCashCount: size 0 gives null, duplicate keys keep
			// the last value, and errors are swallowed by the catch below.
			HashMap<String, Integer> mapData = null;
			if (size == 0) {
				mapData = null;
			} else {
				mapData = new HashMap<String, Integer>();
				for (int i = 0; i < size; i++){
					mapData.put(key[i], value[i]);
				}
			}

			DepositListener l = mDepositListener;
			if (l != null) {
				l.onCChangerDeposit(this, code, status, amount, mapData);
				outputLogEvent("onCChangerDeposit", "code->", code, "status->", status, "amount->", amount, "key->", key, "value->", value, this);

			}

			outputLogReturnFunction("onCChangerDeposit", NO_EXCEPTION, code, status, amount, mapData, this);
		} catch(Exception e) {}

	}

	private void onCChangerDirectIO(int eventNumber, int data, String object) {
		outputLogCallFunction("onCChangerDirectIO", eventNumber, data, object, this);

		DirectIOListener l = mDirectIOListener;
		if (l != null) {
			// The native values are passed straight through; no map is built for this event.
			l.onCChangerDirectIO(this, eventNumber, data, object);
			outputLogEvent("onCChangerDirectIO", "eventNumber->", eventNumber, "data->", data, "string->", object, this);
		}

		outputLogReturnFunction("onCChangerDirectIO", NO_EXCEPTION, eventNumber, data, object, this);
	}

	private void onCChangerDirectIOCommandReply(int code, int response, int data, String string) {
		outputLogCallFunction("onCChangerDirectIOCommandReply", code, response, data, string, this);

		DirectIOCommandReplyListener l = mDirectIOCommandReplyListener;
		if (l !=  null) {
			l.onCChangerDirectIOCommandReply(this, code, response, data, string);
			outputLogEvent("onCChangerDirectIOCommandReply", "code->", code, "command->", response, "data->", data, "string->", string, this);
		}

		outputLogReturnFunction("onCChangerDirectIOCommandReply", NO_EXCEPTION, code, response, data, string, this);
	}

	private void onCChangerDispense(int code) {
		outputLogCallFunction("onCChangerDispense", code, this);

		DispenseListener l = mDispenseListener;
		if (l != null) {
			l.onCChangerDispense(this, code);
			outputLogEvent("onCChangerDispense", "code->", code, this);
		}

		outputLogReturnFunction("onCChangerDispense", NO_EXCEPTION, code, this);
	}

	private void onCChangerStatusChange(int code, String[] key, int[] status, int statusSize) {
		outputLogCallFunction("onCChangerStatusChange", code, key, status, statusSize, this);
		try {


			// Pairs key[i] with status[i] for i below statusSize, and a statusSize of 0 gives a
			// null map.
			HashMap<String, Integer> mapData = null;
			if (statusSize == 0) {
				mapData = null;
			} else {
				mapData = new HashMap<String, Integer>();
				for (int i = 0; i < statusSize; i++){
					mapData.put(key[i], status[i]);
				}
			}

			StatusChangeListener l = mStatusChangeListener;
			if (l != null) {
				l.onCChangerStatusChange(this, code, mapData);
				outputLogEvent("onCChangerStatusChange", "code->", code, "key->", key, "status->", status, "statusSize->", statusSize, this);

			}

			// Unlike the deposit and cash count callbacks, the return log here carries the raw
			// arrays instead of the built map.
			outputLogReturnFunction("onCChangerStatusChange", NO_EXCEPTION, code, key, status, statusSize, this);
		} catch(Exception e) {}
	}

	private void onCChangerStatusUpdate(int status) {
		outputLogCallFunction("onCChangerStatusUpdate", status, this);

		StatusUpdateListener l = mStatusUpdateListener;
		if (l != null) {
			l.onCChangerStatusUpdate(this, status);
			outputLogEvent("onCChangerStatusUpdate", "status->", status, this);
		}

		outputLogReturnFunction("onCChangerStatusUpdate", NO_EXCEPTION, status, this);
	}

	private void onConnection(int status) {
		outputLogCallFunction("onConnection", status, this);

		ConnectionListener l = mConnectionListener;
		if (l != null) {
			l.onConnection(this, status);

			outputLogEvent("onConnection", "eventType->", status);
		}

		outputLogReturnFunction("onConnection", NO_EXCEPTION, status, this);
	}

	/*-----------------------------------------------------------------------------*
	 * public function
	 *-----------------------------------------------------------------------------*/
	/**
	 * 入金受付を開始します。
	 * @throws Epos2Exception
	 */
	public void beginDeposit() throws Epos2Exception {
		outputLogCallFunction("beginDeposit");

		// This pattern is shared by the device operations. The try covers the handle check as well
		// as the native call, so a missing handle (ERR_FAILURE) is logged and rethrown just like a
		// non-zero native status. Only a clean pass reaches the NO_EXCEPTION return log.
		try {
			checkHandle();

			int retCode = nativeEpos2BeginDeposit(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("beginDeposit", e);
			outputLogReturnFunction("beginDeposit", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("beginDeposit", NO_EXCEPTION);
	}

	/**
	 * A zero handle means none was created or finalize has destroyed it. Each device operation
	 * calls this first and fails with ERR_FAILURE in that state.
	 */
	public void checkHandle() throws Epos2Exception {
		if (mCashChangerHandle == 0L) {
			throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
		}
	}

	/**
	 * 回収要求を行います。<p>
	 * collectCashTypeにより、回収部を指定して動作します。回収完了後にイベントで通知します。
	 * @see	setCollectEventListener
	 * @param collectCashType
	 *					回収部を指定します。
	 * @throws Epos2Exception
	 */
	public void collectCash(int collectCashType) throws Epos2Exception{
		outputLogCallFunction("collectCash", collectCashType);
		try {
			checkHandle();

			// collectCashType is passed without checking; COLLECT_ALL_CASH and
			// COLLECT_PART_OF_CASH are the values defined for it.
			int retCode = nativeEpos2CollectCash(mCashChangerHandle, collectCashType);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("collectCash", e);
			outputLogReturnFunction("collectCash", e.getErrorStatus(), collectCashType);
			throw e;
		}
		outputLogReturnFunction("collectCash", NO_EXCEPTION, collectCashType);
	}

	/**
	 * 釣銭機に接続します。
	 *
	 * @param target
	 *				  接続先を指定します。nullの場合はERR_PARAMをthrowします。
	 *
	 * @param timeout
	 *				  接続タイムアウトを指定します。
	 *				　　　
	 * @throws Epos2Exception
	 */
	public void connect(String target, int timeout) throws Epos2Exception {
		outputLogCallFunction("connect", target, timeout);

		try {
			// The null target check comes before checkHandle, so a null target reports ERR_PARAM
			// even when there is no handle.
			if (target == null) {
				throw new Epos2Exception(Epos2Exception.ERR_PARAM);
			}

			checkHandle();

			// The int timeout is widened to long for the parameter the native declaration names
			// interfaceType, and the saved context is passed along with it.
			int retCode = nativeEpos2Connect(mCashChangerHandle, target, timeout, mContext);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("connect", e);
			outputLogReturnFunction("connect", e.getErrorStatus(), target, timeout);
			throw e;
		}
		outputLogReturnFunction("connect", NO_EXCEPTION, target, timeout);
	}

	/**
	 * 釣銭機の接続を切断します。
	 */
	public void disconnect() throws Epos2Exception{
		outputLogCallFunction("disconnect");

		try {
			checkHandle();

			// A failed native disconnect leaves the handle in place; only finalize destroys the
			// handle.
			int retCode = nativeEpos2Disconnect(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("disconnect", e);
			outputLogReturnFunction("disconnect", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("disconnect", NO_EXCEPTION);
	}

	/**
	 * 指定された硬貨を払い出します。
	 * @param quantities
	 *					　Map型で指定します。<String>に通貨ID<br>
	 *					　 <Integer>に払い出す枚数を指定してください。
	 * @throws Epos2Exception
	 */
	public void dispenseCash(Map<String, Integer> quantities) throws Epos2Exception {
		outputLogCallFunction("dispenseCash", quantities);

		try {
			String[] ids = null;
			long[] value = null;
			int size = 0;

			// The order of checks decides the reported code: no handle gives ERR_FAILURE before
			// the map is looked at, then a null or empty map gives ERR_PARAM.
			checkHandle();
			if (quantities == null) {
				throw new Epos2Exception(Epos2Exception.ERR_PARAM);
			}
			size = quantities.size();
			if (size == 0) {
				throw new Epos2Exception(Epos2Exception.ERR_PARAM);
			}

			// Flattens the map into parallel arrays in its iteration order and widens the counts
			// to long; {a=3, b=1}, iterated a then b, gives ids [a, b], value [3, 1] and size 2. A
			// null count throws NullPointerException on unboxing, which the Epos2Exception catch
			// does not handle, so it escapes without the exception log.
			ids = new String[size];
			value = new long[size];
			int i = 0;
			Iterator<Map.Entry<String, Integer>> it = quantities.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				ids[i] = entry.getKey();
				value[i] = entry.getValue();
				i++;
			}

			int retCode = nativeEpos2DispenseCash(mCashChangerHandle, ids, value, size);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("dispenseCash", e);
			outputLogReturnFunction("dispenseCash", e.getErrorStatus(), quantities);
			throw e;
		}
		outputLogReturnFunction("dispenseCash", NO_EXCEPTION, quantities);
	}

	/**
	 * 釣銭を払い出します。
	 * @param amount
	 *				支払う金額を入力します
	 * @throws Epos2Exception
	 */
	public void dispenseChange(int amount) throws Epos2Exception {
		outputLogCallFunction("dispenseChange", amount);

		try {
			checkHandle();

			// amount is widened to long, and no range or sign check is done here.
			int retCode = nativeEpos2DispenseChange(mCashChangerHandle, amount);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("dispenseChange", e);
			outputLogReturnFunction("dispenseChange", e.getErrorStatus(), amount);
			throw e;
		}
		outputLogReturnFunction("dispenseChange", NO_EXCEPTION, amount);
	}

	/**
	 * 入金処理を終了します。
	 * @param action
	 *				{@link com.epson.epos2.cashchanger.CashChanger#DEPOSIT_CHANGE DEPOSIT_CHANGE}
	 *				{@link com.epson.epos2.cashchanger.CashChanger#DEPOSIT_NOCHANGE DEPOSIT_NOCHANGE}
	 *				{@link com.epson.epos2.cashchanger.CashChanger#DEPOSIT_REPAY DEPOSIT_REPAY}
	 * @throws Epos2Exception
	 */
	public void endDeposit(int action) throws Epos2Exception {
		outputLogCallFunction("endDeposit", action);
		try {
			checkHandle();

			// action goes to the device without checking; DEPOSIT_CHANGE, DEPOSIT_NOCHANGE and
			// DEPOSIT_REPAY are the values defined for it.
			int retCode = nativeEpos2EndDeposit(mCashChangerHandle, action);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("endDeposit", e);
			outputLogReturnFunction("endDeposit", e.getErrorStatus(), action);
			throw e;
		}
		outputLogReturnFunction("endDeposit", NO_EXCEPTION, action);
	}

	/**
	 * ガベージコレクション
	 */
	@Override
	public void finalize() throws Throwable {
		outputLogCallFunction("finalize");

		// Listeners are dropped first, so a callback that arrives during teardown finds null and
		// skips dispatch.
		mCashCountListener								= null;
		mDepositListener								= null;
		mDispenseListener								= null;
		mDirectIOCommandReplyListener					= null;
		mDirectIOListener								= null;
		mStatusUpdateListener							= null;
		mConfigChangeListener							= null;
		mCollectListener								= null;
		mCommandReplyListener							= null;
		mStatusChangeListener							= null;
		mConnectionListener								= null;

		try {
			// The disconnect status is ignored, so the handle is destroyed even if no connection
			// was open. Zeroing the field makes checkHandle fail, and getAdmin, getLocation and
			// getOposErrorCode then take their no-handle paths.
			if (mCashChangerHandle != 0L) {
				nativeEpos2Disconnect(mCashChangerHandle);
				nativeEpos2DestroyHandle(mCashChangerHandle);

				mCashChangerHandle = 0L;
			}
		} finally {
			// super.finalize runs in finally, so it happens even if a native call throws; in that
			// case the return log below is skipped.
			super.finalize();
		}
		outputLogReturnFunction("finalize", NO_EXCEPTION);
	}

	/**
	 * Adminパラメータを取得します。<p>
	 * ハンドルが無い場合は空文字列を返します。
	 *
	 * @return			admin情報<p>
	 */
	public String getAdmin() {
		outputLogCallFunction("getAdmin");

		// The handle is copied once so the zero check and the native call see the same value. With
		// no handle the method returns an empty string, but a null from the native side is
		// returned as null, and both cases log RETURN_NULL_CHARACTER.
		long cashChangerHandle = mCashChangerHandle;

		if (cashChangerHandle == 0L) {
			outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
			return "";
		}

		String ret = nativeEpos2GetAdmin(cashChangerHandle);
		if (ret != null) {
			outputLogReturnFunction("getAdmin", NO_EXCEPTION, ret);
		} else {
			outputLogReturnFunction("getAdmin", RETURN_NULL_CHARACTER);
		}
		return ret;
	}

	/**
	 * Locationパラメータを取得します。<p>
	 * ハンドルが無い場合は空文字列を返します。
	 * @return		Location情報<p>
	 */
	public String getLocation() {
		outputLogCallFunction("getLocation");

		// Same handling as getAdmin: an empty string when there is no handle, and a native null
		// passed through unchanged.
		long cashChangerHandle = mCashChangerHandle;

		if (cashChangerHandle == 0L) {
			outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
			return "";
		}

		String ret = nativeEpos2GetLocation(cashChangerHandle);
		if (ret != null) {
			outputLogReturnFunction("getLocation", NO_EXCEPTION, ret);
		} else {
			outputLogReturnFunction("getLocation", RETURN_NULL_CHARACTER);
		}
		return ret;
	}

	/**
	 * OPOSErrorCodeを取得します。
	 * ハンドルが無い場合は0を返します。
	 * @return			OPOSErrorCode
	 */
	public int getOposErrorCode(){
		outputLogCallFunction("getOposErrorCode");

		long cashChangerHandle = mCashChangerHandle;
		// With no handle this returns 0 before any return log is written.
		if (cashChangerHandle == 0L) {
 			return 0;
		}

		int ret = nativeEpos2GetOposErrorCode(cashChangerHandle);
		// The code itself is logged in the return-code slot, so a non-zero value here is a result,
		// not a failure of this call.
		outputLogReturnFunction("getOposErrorCode", ret);
		return ret;
	}

	/**
	 * 釣銭機の状態を取得します。<p>
	 * @return				 CashChangerStatusInfoクラス型<p>
	 * @see CashChangerStatusInfo
	 */
	public CashChangerStatusInfo getStatus() {
		outputLogCallFunction("getStatus");

		// There is no handle check here: a zero handle is passed to the native side, and a null
		// result is logged as RETURN_NULL and returned to the caller.
		long cashChangerHandle	= mCashChangerHandle;
		CashChangerStatusInfo stat = nativeEpos2GetStatus(cashChangerHandle);
		if (stat != null) {
			// Updates the static field that every instance shares.
			connection = stat.getConnection();
			outputLogReturnFunction("getStatus", NO_EXCEPTION, "connection->" + connection);
		} else {
			outputLogReturnFunction("getStatus", RETURN_NULL);
		}
		return stat;
	}


	/**
	 * A one-element array serves as an out parameter for the new handle. The field is assigned
	 * only after a zero status, so on failure it keeps its previous value and the Epos2Exception
	 * carries the native code.
	 */
	public void initializeCashChangerInstance() throws Epos2Exception {
		long[] cashChangerHandle = new long[1];

		int retCode = nativeEpos2CreateHandle(cashChangerHandle);

		if (retCode != 0) {
			throw new Epos2Exception(retCode);
		}

		mCashChangerHandle = cashChangerHandle[0];
		cashChangerHandle[0] = 0L;
	}

	/**
	 * 釣銭機のドロアーを開けます。
	 * @throws Epos2Exception
	 */
	public void openDrawer() throws  Epos2Exception {
		outputLogCallFunction("openDrawer");

		try {
			checkHandle();

			int retCode = nativeEpos2OpenDrawer(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("openDrawer", e);
			outputLogReturnFunction("openDrawer", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("openDrawer", NO_EXCEPTION);
	}

	/**
	 * 入金処理の一時停止を要求します。
	 * @throws Epos2Exception
	 */
	public void pauseDeposit() throws Epos2Exception {
		outputLogCallFunction("pauseDeposit");

		try {
			checkHandle();

			int retCode = nativeEpos2PauseDeposit(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("pauseDeposit", e);
			outputLogReturnFunction("pauseDeposit", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("pauseDeposit", NO_EXCEPTION);
	}

	/**
	 * デバイスに対して釣銭の在庫枚数を取得します。
	 *　イベント通知CashCountListenerしてonCChangerCashCountが返ってきます。
	 * @see CashCountListener
	 */
	public void readCashCount() throws Epos2Exception {
		outputLogCallFunction("readCashCount");

		try {
			checkHandle();

			// The counts do not come back through this call; it reports only that the request was
			// accepted, or throws.
			int retCode = nativeEpos2ReadCashCount(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("readCashCount", e);
			outputLogReturnFunction("readCashCount", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("readCashCount", NO_EXCEPTION);
	}

	/** 入金処理の再開を要求します。
	 * @throws Epos2Exception
	 */
	public void restartDeposit() throws Epos2Exception {
		outputLogCallFunction("restartDeposit");

		try {
			checkHandle();

			int retCode = nativeEpos2RestartDeposit(mCashChangerHandle);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("restartDeposit", e);
			outputLogReturnFunction("restartDeposit", e.getErrorStatus());
			throw e;
		}
		outputLogReturnFunction("restartDeposit", NO_EXCEPTION);
	}

	/**
	 * デバイスに直接コマンドを送信します。<p>
	 * 　送信したコマンドの実行制御はアプリケーション側で行ってください。
	 * @param command
	 *					　送信コマンド
	 */
	public void sendCommand(byte[] command) throws Epos2Exception {
		outputLogCallFunction("sendCommand", command);

		try {
			checkHandle();

			// The command bytes are passed as given; a null array is not rejected here and goes on
			// to the native call.
			int retCode = nativeEpos2SendCommand(mCashChangerHandle, command);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("sendCommand", e);
			outputLogReturnFunction("sendCommand", e.getErrorStatus(), command);
			throw e;
		}
		outputLogReturnFunction("sendCommand", NO_EXCEPTION, command);

	}

	/**
	 * デバイスにDirectIOコマンドを送信します。<p>
	 * 　送信したコマンドの実行制御はアプリケーション側で行ってください。
	 * @param command
	 *					　送信コマンド
	 * @param data
	 *					　送信データ
	 * @param address
	 *					　送信文字列
	 */
	public void sendDirectIOCommand(int command, int data, String address) throws Epos2Exception {
		outputLogCallFunction("sendDirectIOCommand", command, data, address);

		try {
			checkHandle();

			// command and data are widened from int to long, and address is passed unchecked as
			// the string argument.
			int retCode = nativeEpos2SendDirectIOCommand(mCashChangerHandle, command, data, address);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("sendDirectIOCommand", e);
			outputLogReturnFunction("sendDirectIOCommand", e.getErrorStatus(), command, data, address);
			throw e;
		}
		outputLogReturnFunction("sendDirectIOCommand", NO_EXCEPTION, command, data, address);
	}

	/**
	 * CashCountEventを設定します。<p>
	 * 　readCashCount実行後、登録されたonCChangerCashCount関数に釣銭枚数が返されます。
	 */
	public void setCashCountEventListener(CashCountListener l) {
		outputLogCallFunction("setCashCountEventListener", l);

		// Setters ignore the call when there is no handle, so a listener set after finalize is
		// dropped silently. Once the second check is reached the handle is non-zero, so l is
		// stored as given, and passing null unregisters the listener.
		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (mCashChangerHandle != 0L) {
			mCashCountListener = (l == null ? null : l);
		}
	}

	/**
	 * CollectEventを設定します。<p>
	 * 　collectCash関数の完了イベントが通知されます。
	 */
	public void setCollectEventListener(CollectListener l) {
		outputLogCallFunction("setCollectEventListener", l);

		// Same rule as setCashCountEventListener: nothing is stored without a handle, and null
		// clears the slot.
		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return;
		}

		if (cashChangerHandle != 0L) {
			mCollectListener = (l == null ? null : l);
		}
	}

	/**
	 * CommandReplyEventを設定します。<p>
	 */
	public void setCommandReplyEventListener(CommandReplyListener l) {
		outputLogCallFunction("setCommandReplyEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			mCommandReplyListener = (l == null ? null : l);
		}
	}

	/**
	 * ConfigChangeListenerを設定します。
	 */
	public void setConfigChangeEventListener(ConfigChangeListener l) {
		outputLogCallFunction("setConfigChangeEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
 		}

		if (cashChangerHandle != 0L) {
			mConfigChangeListener = (l == null ? null : l);
		}
	}

	/**
	 * 計数モードを設定します。
	 * @param cashCountMode
	 *					COUNT_MODE_MANUAL_INPUT
	 *					COUNT_MODE_AUTO_COUNT
	 * @throws Epos2Exception
	 */
	public void setConfigCountMode(int cashCountMode) throws Epos2Exception {
		outputLogCallFunction("setConfigCountMode", cashCountMode);

		try {
			checkHandle();

			// cashCountMode is passed without checking; COUNT_MODE_MANUAL_INPUT and
			// COUNT_MODE_AUTO_COUNT are the values defined for it.
			int retCode = nativeEpos2SetConfigCountMode(mCashChangerHandle, cashCountMode);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("setConfigCountMode", e);
			outputLogReturnFunction("setConfigCountMode", e.getErrorStatus(), cashCountMode);
			throw e;
		}
		outputLogReturnFunction("setConfigCountMode", NO_EXCEPTION, cashCountMode);
	}

	/**
	 * 指定の通貨を残す枚数を設定します。
	 * @param cashId
	 *			Cash ID
	 * @param leftQuantity
	 *			残す枚数
	 * @throws Epos2Exception
	 */
	public void setConfigLeftCash(int cashId, int leftQuantity) throws Epos2Exception {
		outputLogCallFunction("setConfigLeftCash", cashId, leftQuantity);

		try {
			checkHandle();

			// Both ints are widened to long for the native call, and no range check on the
			// quantity is done here.
			int retCode = nativeEpos2SetConfigLeftCash(mCashChangerHandle, cashId, leftQuantity);
			if (retCode != 0) {
				throw new Epos2Exception(retCode);
			}
		} catch(Epos2Exception e) {
			outputException("setConfigLeftCash", e);
			outputLogReturnFunction("setConfigLeftCash", e.getErrorStatus(), cashId, leftQuantity);
			throw e;
		}
		outputLogReturnFunction("setConfigLeftCash", NO_EXCEPTION, cashId, leftQuantity);
	}

	/**
	 * ConnectionEventを設定します。
	 */
	public void setConnectionEventListener(ConnectionListener l) {
		outputLogCallFunction("setConnectionEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			// The stored listener receives onConnection with this object and the raw native status
			// value.
			mConnectionListener = (l == null ? null : l);
		}
	}

	/**
	 * DepositEventを設定します。
	 */
	public void setDepositEventListener(DepositListener l) {
		outputLogCallFunction("setDepositEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			// The stored listener receives the status, amount and a map built from the native
			// arrays, or null when the native size is 0.
			mDepositListener = (l == null ? null : l);
		}
	}

	/**
	 * DirectIOCommandReplyEventを設定します。
	 */
	public void setDirectIOCommandReplyEventListener(DirectIOCommandReplyListener l) {
		outputLogCallFunction("setDirectIOCommandReplyEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			mDirectIOCommandReplyListener = (l == null ? null : l);
		}
	}

	/**
	 * DirectIOEventを設定します。
	 */
	public void setDirectIOEventListener(DirectIOListener l) {
		outputLogCallFunction("setDirectIOEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return;
		}

		if (cashChangerHandle != 0L) {
			mDirectIOListener = (l == null ? null : l);
		}
	}

	/**
	 * DispenseEventを設定します。
	 */
	public void setDispenseEventListener(DispenseListener l) {
		outputLogCallFunction("setDispenseEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			mDispenseListener = (l == null ? null : l);
		}
	}

	/**
	 * StatusChangeEventを設定します。
	 */
	public void setStatusChangeEventListener(StatusChangeListener l) {
		outputLogCallFunction("setStatusChangeEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			// The stored listener receives the map built in onCChangerStatusChange, or null when
			// statusSize is 0.
			mStatusChangeListener = (l == null ? null : l);
		}
	}

	/**
	 * StatusUpdateEventを設定します。<p>
	 */
	public void setStatusUpdateEventListener(StatusUpdateListener l) {
		outputLogCallFunction("setStatusUpdateEventListener", l);

		long cashChangerHandle = mCashChangerHandle;
		if (cashChangerHandle == 0L) {
			return ;
		}

		if (cashChangerHandle != 0L) {
			mStatusUpdateListener = (l == null ? null : l);
		}
	}
}
