/*
 * Wraps a native device handle: the constructors create the handle and its CommBoxManager, then
 * connect, createDevice, deleteDevice and disconnect pass the handle to native calls whose results
 * come back later through the inner callback adapters. Device wrappers built by the create
 * callback are kept in mCreatedDeviceList so that a delete callback, a disconnect event or
 * finalize can free them. Connection events reach this object through nativeSetDeviceCallback,
 * which is attached while at least one event listener is set. Every public operation logs its
 * entry, then either its return or the exception it rethrows.
 */
package com.epson.eposdevice;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.epson.eposdevice.commbox.CommBoxManager;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Device クラス。このクラスが全ての機能のベースとなります。<br/>
 * 接続やデバイスの生成の機能はこのクラスに帰依します。 接続後に利用可能なデバイスはこのクラスから生成したオブジェクトに対して要求させます。<br/>
 * <br/>
 * ２種類のコンストラクタを用意しています。<br/>
 * Device()は既定のコンストラクタです。<br/>
 * Device(Context context)はAndroidではContextを渡してください。<br/>
 * <br/>
 * 切断通知を受け取りたい場合はsetDisconnectEventCallback()関数で、<br/>
 * 再接続通知を受け取りたい場合はsetReconnectEventCallback()関数で、<br/>
 * 再接続試行イベント通知を受け取りたい場合はsetReconnectingEventCallback()関数で、<br/>
 * ぞれぞれコールバックリスナーを登録させてください。<br/>
 * <br/>
 * 各オブジェクトが生成された場合、このクラスはそのオブジェクトを内部で保持します。<br/>
 * このクラスのファイナライザが呼ばれたとき、保持している、もしくはネイティブで生成されているインスタンスを まとめて削除します。<br/>
 */
public class Device extends DeviceInnerImplement {

    /**
     * 既定値を指定するためのパラメータ値
     */
    public static final int PARAM_DEFAULT = -2;

    /**
     * 未指定を表すパラメータ値
     */
    public static final int PARAM_UNSPECIFIED = -1;

    /**
     * 汎用的な真偽値
     */
    public static final int TRUE = 1;

    /**
     * 汎用的な真偽値
     */
    public static final int FALSE = 0;

    /**
     * Device type codes; the create callback's switch maps each of them to one wrapper class, and
     * any other value yields no wrapper.
     */
    public static final int DEV_TYPE_PRINTER = 0;

    public static final int DEV_TYPE_DISPLAY = 1;

    public static final int DEV_TYPE_KEYBOARD = 2;

    public static final int DEV_TYPE_SCANNER = 3;

    public static final int DEV_TYPE_SIMPLE_SERIAL = 4;

    /**
     * Event listeners; while all three are null the native event callback is detached (see
     * isEmptyCallbacks and the setters).
     */
    private DisconnectListener mDisconnectListener;

    private ReconnectListener mReconnectListener;

    private ReconnectingListener mReconnectingListener;

    /**
     * インスタンスを削除することを可能にするために各クラス親の DeviceObject を入れておくリスト
     */
    Vector mCreatedDeviceList = new Vector();

    /**
     * Native handle, 0 when none exists. Operations check for 0 first and either throw code 5 or
     * return null or false instead of calling native code.
     */
    private long mDeviceHandle = 0;

    static {
        try {
            // Loads the native library at class initialisation, so it is in place before any
            // native method is called.
            System.loadLibrary("epos2");
        } catch (NoClassDefFoundError e1) {
        }
    }

    /**
     * Created together with the handle in initializeDeviceInstance; freed and set to null in
     * finalize.
     */
    private DeviceInnerImplement.CommBoxManagerInner mCommBoxManager = null;

    /**
     * Passed to nativeReadLogSettings together with the platform and storage details.
     */
    private static final String SDK_VERSION = "1.2.0";
    private static final String SDK_NAME = "ePOS-Device SDK for Android";

    /**
     * 既定のコンストラクタです。
     *
     * @throws EposException
     */
    public Device() throws EposException {
        // Creates the handle without first reading log settings.
        initializeDeviceInstance();
    }

    /**
     * コンテキストの外部ファイルディレクトリと端末情報を使ってログ設定を読み込み、初期化します。
     *
     * @param context アプリケーションコンテキスト
     * @throws EposException
     */
    public Device(Context context) throws EposException {
        String logPath;
        if (context != null) {
            try {
                // Any exception while getting the external files directory falls back to an empty
                // log path, as does a null context.
                logPath = context.getExternalFilesDir(null).toString();
            } catch (Exception e) {
                logPath = "";
            }
        } else {
            logPath = "";
        }

        String androidVersion = Build.VERSION.RELEASE;
        String modelName = Build.MODEL;
        // Sizes come from the data partition; free external space is measured on its own. Either
        // value is -1 when it cannot be read.
        long totalMemory = getTotalMemorySize(Environment.getDataDirectory());
        long freeMemory = getFreeMemorySize(Environment.getDataDirectory());
        long freeExternalMemory = getFreeMemorySize(Environment.getExternalStorageDirectory());
        // Locale.US keeps the digits ASCII. For example, free 100 and total 500 give "100/500".
        String memoryUsage = String.format(Locale.US, "%d/%d", freeMemory, totalMemory);
        String externalMemorySize = String.format(Locale.US, "%d", freeExternalMemory);

        try {
            // Log settings are read before the handle is created, so handle creation can already
            // be logged. A failure here is ignored and construction goes on.
            this.nativeReadLogSettings(logPath, SDK_NAME, SDK_VERSION, "Android", androidVersion, modelName,
                    memoryUsage, externalMemorySize);
        } catch (Exception e) {
        }

        initializeDeviceInstance();
    }

    /**
     * Returns -1 for a null file or when getFreeSpace throws IllegalArgumentException.
     * getTotalMemorySize below follows the same rule.
     */
    private static long getFreeMemorySize(File file) {
        long freeSize = -1;
        try {
            if (file != null) {
                freeSize = file.getFreeSpace();
            }
        } catch (IllegalArgumentException ex) {
        }

        return freeSize;
    }

    private static long getTotalMemorySize(File file) {
        long totalSize = -1;
        try {
            if (file != null) {
                totalSize = file.getTotalSpace();
            }
        } catch (IllegalArgumentException ex) {
        }

        return totalSize;
    }

    /**
     * 指定したアドレスのデバイスに接続します。結果は listener に通知されます。
     *
     * @param address   接続先アドレス
     * @param listener  通信コールバック
     * @throws EposException
     */
    public void connect(String address, ConnectListener listener) throws EposException {
        outputLogCallFunction("connect", address, listener);
        try {
            // Null arguments are checked before the handle, so a null address gives code 1 even
            // when no handle exists.
            if (address == null || listener == null) {
                throw new EposException(1);
            }
            if (0 == mDeviceHandle) {
                throw new EposException(5);
            }
            int result;
            // Only a start failure is reported here. The connect outcome arrives later through
            // ConnectCallbackAdapter.nativeOnConnect.
            result = nativeConnect(mDeviceHandle, address, new ConnectCallbackAdapter(listener));
            if (0 != result) {
                throw new EposException(result);
            }
        } catch (EposException ex) {
            // Logs the exception and rethrows it, so the return log below is written only on
            // success.
            outputException("connect", ex);
            throw ex;
        }
        outputLogReturnFunction("connect", address, listener);
    }

    /**
     * デバイスを生成します。結果は listener に通知されます。<br/>
     *
     * @param deviceName
     *            デバイス名
     * @param deviceType
     *            デバイスタイプ
     * @param option1
     *            オプション
     * @param option2
     *            オプション
     * @param listener
     *            生成結果を受け取るリスナー
     * @throws EposException
     */
    public void createDevice(String deviceName, int deviceType, int option1, int option2,
            CreateDeviceListener listener) throws EposException {
        outputLogCallFunction("createDevice", deviceName, deviceType, option1, option2, listener);
        try {
            if (deviceName == null || listener == null) {
                throw new EposException(1);
            }
            if (0 == mDeviceHandle) {
                throw new EposException(5);
            }
            int result = nativeCreateDevice(mDeviceHandle, deviceName, deviceType, option1, option2,
                    new CreateDeviceCallbackAdapter(listener));
            if (0 != result) {
                throw new EposException(result);
            }
        } catch (EposException ex) {
            outputException("createDevice", ex);
            throw ex;
        }
        outputLogReturnFunction("createDevice", deviceName, deviceType, option1, option2, listener);

    }

    /**
     * 自分が生成した DeviceObject すべてのインスタンスを削除します。<br/>
     */
    public void deleteAllDeviceObject() {

        // Frees every wrapper, then empties the list so the same wrapper is not freed again
        // through this list.
        Iterator it = mCreatedDeviceList.iterator();
        while (it.hasNext()) {
            ((IDeviceObject) it.next()).deleteInstance();
        }
        mCreatedDeviceList.removeAllElements();
    }

    /**
     * デバイスを解放します。結果は listener に通知されます。<br/>
     *
     * @param deviceObject
     *            デバイスオブジェクト
     * @param listener
     *            削除結果を受け取るリスナー
     * @throws EposException
     */
    public void deleteDevice(Object deviceObject, DeleteDeviceListener listener) throws EposException {
        outputLogCallFunction("deleteDevice", deviceObject, listener);
        try {
            if (deviceObject == null || listener == null) {
                throw new EposException(1);
            }
            // Only IDeviceObject instances carry a native handle to delete; any other object is
            // rejected with code 1.
            if (!(deviceObject instanceof IDeviceObject)) {
                throw new EposException(1);
            }
            if (0 == mDeviceHandle) {
                throw new EposException(5);
            }
            long deviceObjectHandle = ((IDeviceObject) deviceObject).getDeviceHandle();

            // The adapter keeps the wrapper so that it can be unregistered and freed once the
            // native side reports success.
            DeleteDeviceCallbackAdapter adapter = new DeleteDeviceCallbackAdapter(listener,
                    (IDeviceObject) deviceObject);

            int result = nativeDeleteDevice(mDeviceHandle, deviceObjectHandle, adapter);
            if (0 != result) {
                throw new EposException(result);
            }
        } catch (EposException ex) {

            outputException("deleteDevice", ex);
            throw ex;
        }
        outputLogReturnFunction("deleteDevice", deviceObject, listener);

    }

    /**
     * デバイスとの接続を切断します。
     *
     * @throws EposException
     */
    public void disconnect() throws EposException {
        outputLogCallFunction("disconnect");
        try {
            if (0 == mDeviceHandle) {
                throw new EposException(5);
            }
            int result = nativeDisconnect(mDeviceHandle);
            if (0 != result) {
                throw new EposException(result);
            }
        } catch (EposException ex) {
            outputException("disconnect", ex);
            throw ex;
        }
        outputLogReturnFunction("disconnect");
    }

    /** 依存リソースの整理です。 */
    @Override
    public void finalize() throws Throwable {
        // Wrappers and the CommBoxManager are freed before the device handle they were created
        // from.
        try {
            deleteAllDeviceObject();

            // delete CommBoxManager
            if (null != mCommBoxManager) {
                mCommBoxManager.deleteInstance();
                mCommBoxManager = null;
            }
            if (0 != mDeviceHandle) {
                // Detaches this object as the native event receiver before the handle is freed.
                nativeSetDeviceCallback(mDeviceHandle, null);
                nativeDeleteHandle(mDeviceHandle);
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * 管理者情報を取得します。<br/>
     *
     * @return 管理者情報
     */
    public String getAdmin() {
        // Returns null when there is no handle and "" when native code returns null, so the two
        // cases can be told apart. getLocation does the same.
        if (0 == mDeviceHandle) {
            return null;
        }
        String admin = nativeGetAdmin(mDeviceHandle);
        if (admin == null) {
            admin = "";
        }

        return admin;
    }

    /**
     * CommBoxManager クラス インスタンスを取得します
     * 
     * @return CommBoxManager の共有インスタンス
     */
    public CommBoxManager getCommBoxManager() {
        return mCommBoxManager;
    }

    /**
     * ロケーション情報を取得します。<br/>
     *
     * @return ロケーション情報
     */
    public String getLocation() {
        if (0 == mDeviceHandle) {
            return null;
        }
        String location = nativeGetLocal(mDeviceHandle);
        if (location == null) {
            location = "";
        }

        return location;
    }

    /**
     * デバイスハンドルと CommBoxManager を初期化します。
     *
     * @throws EposException
     */
    public void initializeDeviceInstance() throws EposException {
        // One-element array used as an out-parameter. It is reused and cleared to 0 before the
        // second call.
        long handles[] = new long[1];
        int result = nativeCreateHandle(handles);
        if (result != 0) {
            throw new EposException(result);
        }
        mDeviceHandle = handles[0];
        handles[0] = 0;
        result = nativeGetCommBoxManager(mDeviceHandle, handles);
        if (result != 0) {
            // If getting the manager fails, the new handle is freed and reset to 0, so no
            // half-initialised handle remains.
            nativeDeleteHandle(mDeviceHandle);
            mDeviceHandle = 0;
            throw new EposException(result);
        }
        // The wrapper is built only after both native calls succeed.
        mCommBoxManager = new DeviceInnerImplement.CommBoxManagerInner(this, handles[0]);
    }

    /**
     * デバイスが接続状態か否かを返却します。<br/>
     *
     * @return true:接続中 false:切断中
     */
    public boolean isConnected() {
        if (0 == mDeviceHandle) {
            return false;
        }
        // Returns false without a handle; otherwise the native side reports the state.
        return nativeIsConnect(mDeviceHandle);
    }

    /**
     * イベントリスナが一つも登録されていないかを返します。
     *
     * @return true, false
     */
    public boolean isEmptyCallbacks() {
        return mReconnectingListener == null && mReconnectListener == null && mDisconnectListener == null;
    }

    /**
     * Entry points for native connection events. They are called only while
     * nativeSetDeviceCallback has this object registered.
     */
    @Override
    public void nativeOnDisconnect(String address) {
        onDisconnect(address);
    }

    @Override
    public void nativeOnReconnect(String address) {
        onReconnect(address);
    }

    @Override
    public void nativeOnReconnecting(String address) {
        onReconnecting(address);
    }

    /**
     * Logging helpers. Each passes the handle and a phase tag (entry, return, exception or event)
     * to the shared log routine.
     */
    public void outputException(String funcName, Exception e) {
        processOutputExceptionLog(LOGIF_FUNC_OUT_WITHOUT_RET, mDeviceHandle, funcName, e);
    }

    public void outputLogCallFunction(String funcName, Object... arg) {
        processOutputLogData(LOGIF_FUNC_IN, mDeviceHandle, funcName, arg);
    }

    public void outputLogEvent(String eventName, Object... arg) {
        processOutputLogData(LOGIF_FUNC_CB_EVENT, mDeviceHandle, eventName, arg);
    }

    public void outputLogReturnFunction(String funcName, Object... arg) {
        processOutputLogData(LOGIF_FUNC_OUT_WITH_RET, mDeviceHandle, funcName, arg);
    }

    private void onDisconnect(final String address) {
        if (mDisconnectListener != null) {
            outputLogEvent("onDisconnect", address);
            mDisconnectListener.onDisconnect(address);
        }
        // Runs even when no listener is set, so every wrapper is freed on each disconnect event.
        deleteAllDeviceObject();
    }

    private void onReconnect(final String address) {
        if (mReconnectListener != null) {
            outputLogEvent("onReconnect", address);
            mReconnectListener.onReconnect(address);
        }
    }

    private void onReconnecting(final String address) {
        if (mReconnectingListener != null) {
            outputLogEvent("onReconnecting", address);
            mReconnectingListener.onReconnecting(address);
        }
    }

    /**
     * 切断イベントのコールバックリスナーを登録します。<br/>
     *
     * @param listener
     *            コールバックリスナーを登録します。
     */
    public void setDisconnectEventCallback(DisconnectListener listener) {
        // If no listener was set and a non-null one arrives, this object is attached as the native
        // callback first. After the assignment, clearing the last listener detaches it again. The
        // other two setters follow the same pattern.
        if (isEmptyCallbacks() && listener != null) {
            nativeSetDeviceCallback(mDeviceHandle, this);
        }
        mDisconnectListener = listener;
        if (isEmptyCallbacks()) {
            nativeSetDeviceCallback(mDeviceHandle, null);
        }
    }

    /**
     * 再接続イベントのコールバックリスナーを登録します。<br/>
     *
     * @param listener
     *            コールバックリスナーを登録します。
     */
    public void setReconnectEventCallback(ReconnectListener listener) {
        if (isEmptyCallbacks() && listener != null) {
            nativeSetDeviceCallback(mDeviceHandle, this);
        }
        mReconnectListener = listener;
        if (isEmptyCallbacks()) {
            nativeSetDeviceCallback(mDeviceHandle, null);
        }
    }

    /**
     * 再接続試行イベントのコールバックリスナーを登録します。<br/>
     *
     * @param listener
     *            コールバックリスナーを登録します。
     */
    public void setReconnectingEventCallback(ReconnectingListener listener) {
        if (isEmptyCallbacks() && listener != null) {
            nativeSetDeviceCallback(mDeviceHandle, this);
        }
        mReconnectingListener = listener;
        if (isEmptyCallbacks()) {
            nativeSetDeviceCallback(mDeviceHandle, null);
        }
    }

    /**
     * Forwards the asynchronous connect result, logging it first. With a null listener the result
     * is dropped.
     */
    public class ConnectCallbackAdapter implements NativeDevice.NativeConnectCallbackAdapter {
        private ConnectListener mListener = null;

        public ConnectCallbackAdapter(ConnectListener listener) {
            mListener = listener;
        }

        @Override
        public void nativeOnConnect(String address, int code) {
            if (mListener != null) {
                Device.this.outputLogEvent("onConnect", address, code);
                mListener.onConnect(address, code);
            }

        }

    }

    public class CreateDeviceCallbackAdapter implements NativeDevice.NativeCreateDeviceCallbackAdapter {
        private CreateDeviceListener mListener = null;

        public CreateDeviceCallbackAdapter(CreateDeviceListener listener) {
            mListener = listener;
        }

        @Override
        public void nativeOnCreateDevice(String address, String deviceId, int deviceType, long deviceHandle,
                int code) {
            Object ret = null;
            // Wrappers are built only for code 0. On failure the listener gets a null device
            // together with the code.
            if (code == 0) {
                switch (deviceType) {
                case Device.DEV_TYPE_DISPLAY:
                    ret = new DeviceInnerImplement.DisplayInner(Device.this, deviceHandle);
                    break;
                case Device.DEV_TYPE_KEYBOARD:
                    ret = new DeviceInnerImplement.KeyboardInner(Device.this, deviceHandle);
                    break;
                case Device.DEV_TYPE_PRINTER:
                    ret = new DeviceInnerImplement.PrinterInner(Device.this, deviceHandle);

                    break;
                case Device.DEV_TYPE_SCANNER:
                    ret = new DeviceInnerImplement.ScannerInner(Device.this, deviceHandle);
                    break;
                case Device.DEV_TYPE_SIMPLE_SERIAL:
                    ret = new DeviceInnerImplement.SimpleSerialInner(Device.this, deviceHandle);
                    break;
                // An unknown type also gives null, which is not registered.
                default:
                    // 該当なし
                    break;
                }
                // Registered so that deleteAllDeviceObject can free it later.
                if (ret != null) {
                    mCreatedDeviceList.add(ret);
                }
            }
            if (mListener != null) {
                Device.this.outputLogEvent("OnCreateDevice", address, deviceId, deviceType, ret, code);
                mListener.onCreateDevice(address, deviceId, deviceType, ret, code);
            }
        }
    }

    public class DeleteDeviceCallbackAdapter implements NativeDevice.NativeDeleteDeviceCallbackAdapter {
        private DeleteDeviceListener mListener = null;
        private IDeviceObject mDeleteObj = null;

        /**
         * @param listener
         *            listener
         * @param delObj
         *            deleteObject
         */
        public DeleteDeviceCallbackAdapter(DeleteDeviceListener listener, IDeviceObject delObj) {
            mListener = listener;
            mDeleteObj = delObj;
        }

        @Override
        public void nativeOnDeleteDevice(String address, String deviceId, int code) {
            // The listener is notified before the wrapper is unregistered and freed.
            if (mListener != null) {
                Device.this.outputLogEvent("OnDeleteDevice", address, deviceId, code);
                mListener.onDeleteDevice(address, deviceId, code);
            }
            // 成功した場合に登録から削除
            if (code == 0) {
                // Only on code 0 is the wrapper removed from the list and freed. On failure it
                // stays registered for later cleanup.
                mCreatedDeviceList.remove(mDeleteObj);
                mDeleteObj.deleteInstance();
            }
        }

    }
}
