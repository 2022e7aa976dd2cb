/*
 * Manages Bluetooth RFCOMM serial connections behind small integer handles, and reports numeric
 * status codes instead of throwing. open validates the address and gets the adapter, through
 * AdapterHandler when not on the main thread. It then creates a socket, reserves the lowest free
 * index from 0 to 15 in the shared synchronized map mSocketMap, and makes up to three connection
 * attempts. read, write, kill and close look the socket up by that handle; close also removes the
 * map entry, while kill only closes the socket. An optional logging method, found by reflection
 * when the class loads, records pairing success and failure, and logging is silently skipped when
 * it is absent.
 */
package com.epson.epsonio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.epson.epsonio.EpsonIoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class NetBt {
    ////////////////////////////////////////////////////////////
    //定数
    ////////////////////////////////////////////////////////////
    // SerialPortServiceのUUID
    private final static UUID    M_SERIAL_PORT_SERVICE_CLASS_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Captured once so open can choose insecure socket creation on API level 10 and above.
     */
    private final static int     M_SDK_INT =  android.os.Build.VERSION.SDK_INT;      // 処理を分岐させるため搭載SDKを確保しておく
    private final static int     M_INVALID_HANDLE_INDEX = -1;                // 無効なハンドルの値
    /**
     * Handles are map keys from 0 to 15, so at most 16 sockets can be registered at once.
     */
    private final static int     M_MAX_SOCKET_NUM = 16;                      // ソケットの上限数
    /**
     * Pause between polls in read, and after a failed chunk in write.
     */
    private final static int     M_IO_INTERVAL_MSEC = 10;            // 通信の結果取得のための間隔
    /**
     * write splits its data into chunks no larger than this; for example, 10000 bytes go out as
     * 4096, 4096 and 1808.
     */
    private final static int     M_MAX_SENT_SIZE_AT_ONCE = 4096;            // 一回に送る送信サイズの上限
    /**
     * These reflection results are filled by initializeOuputLogFunctions. If a step fails, members
     * set before it keep their values and later ones stay null.
     */
    private static Class   mClassOutputLog = null;
    private static Method  mOutputLogInfoMethod = null;
    private static Field   mBtPairedOkField = null;
    private static Field   mBtPairedNgField = null;
    private static String  mBtPairedOk = null;
    private static String  mBtPairedNg = null;
    
    
    ////////////////////////////////////////////////////////////
    //メンバ変数
    ////////////////////////////////////////////////////////////
    
    // ハンドルとソケットの対応表
    private static Map mSocketMap = Collections.synchronizedMap(new HashMap());

    static{
        // Catching NoClassDefFoundError keeps the class usable even if the logging class cannot be
        // linked; other failures are caught inside the method.
        try{
        	initializeOuputLogFunctions();
        }
        catch( NoClassDefFoundError e ){
        }
    }
    ////////////////////////////////////////////////////////////
    //public
    ////////////////////////////////////////////////////////////
    /**
     * @brief       ソケットのクローズ
     * @param       handle  ソケットのハンドル
     * @return      正常:0    異常:0以外
     */
    public static int close( int handle ) {
        int ret = 255;
        try {
            // ハンドルがセットされているかチェック
            BluetoothSocket device = (BluetoothSocket)mSocketMap.get(  handle  );
            // Status 6 when no socket is registered under the handle, which includes any value
            // outside 0 to 15, since open only stores those keys.
            if ( null == device ) {
                ret = 6;
            }
            else {
                // The socket is closed before its entry is removed, so if close throws, the handle
                // stays registered and 255 is returned.
                device.close();
                mSocketMap.remove(  handle  );
                ret = 0;
            }
        }
        catch( Exception e ) {
            ret = 255;
        }
        return ret;
    }



    /**
     * Epos2.OutputLog のログ出力関数とログ文字列をリフレクションで取得する
     */
    private static void initializeOuputLogFunctions()
    {
        try
        {
            // Loading the logging class by name lets NetBt run when that class is not present at
            // runtime.
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");
            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", new Class[]{ long.class, Object[].class });
            mOutputLogInfoMethod.setAccessible(true);
            mBtPairedOkField = mClassOutputLog.getDeclaredField("LOGIF_OP_STR_BT_PAIRED_OK");
            mBtPairedOkField.setAccessible(true);
            // A null target is used because these fields are read as static fields.
            mBtPairedOk = (String)mBtPairedOkField.get(null);
            mBtPairedNgField = mClassOutputLog.getDeclaredField("LOGIF_OP_STR_BT_PAIRED_NG");
            mBtPairedNgField.setAccessible(true);
            mBtPairedNg = (String)mBtPairedNgField.get(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * @brief       ソケットの切断
     * @param       handle  ソケットのハンドル
     * @return      正常:0    異常:0以外
     */
    public static int kill( int handle ) {
        int ret = 255;
        try {
            // ハンドルがセットされているかチェック
            BluetoothSocket device = (BluetoothSocket)mSocketMap.get(  handle  );
            if ( null == device ) {
                ret = 6;
            }
            else {
                // The socket is closed but its map entry is kept, so the index stays reserved; a
                // later close still finds it, closes it again and frees the index.
                device.close();
                ret = 0;
            }
        }
        catch( Exception e ) {
            ret = 255;
        }
        return ret;
    }

    
    
    /**
     * @brief       デバイスのオープン
     * @param       name    デバイス名
     * @param       param   デバイスパラメータ
     * @param       handle  ソケットのハンドル
     * @return      正常:0    異常:0以外
     */
    public static int open( String name, String param, int[] handle ) {

        // Status 2 is the default failure when the adapter or the connection is unavailable.
        int ret = 2;
        AdapterHandler handler = new AdapterHandler();

        BluetoothAdapter  adapter;
        BluetoothDevice   device;
        BluetoothSocket   btSock = null;

        if ( null == name ) {
            return 1;
        }

// paramチェック
        if( null != param ) {
            // Only a null param is accepted; any other value is rejected with 1.
            return 1;
        }

// handleチェック
        if( null == handle ) {
            return 1;
        }

// handleの長さ＃一応＃
        if( 0 == handle.length ) {
            return 1;
        }

        // Returns before this point leave handle[0] untouched; from here on every failure reports
        // -1.
        handle[0] = M_INVALID_HANDLE_INDEX;


        // addressチェック
        if( !BluetoothAdapter.checkBluetoothAddress( name.toUpperCase( Locale.US ) ) ) {
            return 1;
        }

        // Any unexpected exception in this block, including an interrupt during the retry pause,
        // is swallowed and leaves ret at its last value (2 or 6), so the cleanup below still runs.
        try {
            // The do-while(false) lets each break jump straight to the cleanup with ret already
            // set.
            do {
                // The handler's looper thread is the main thread. Other threads fetch the adapter
                // through the handler; the main thread calls directly, because getAdapter would
                // block it forever.
                if ( handler.getLooper().getThread().getId() != Thread.currentThread().getId() ){
                    try {
                        adapter = handler.getAdapter();
                    }
                    catch ( EpsonIoException e ) {
                        // Passes on the handler's status, for example 255 when the message could
                        // not be posted.
                        return e.getStatus();
                    }
                }
                else {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                }

                if ( null == adapter ) {
                    ret = 2;
                    break;
                }

                if( !adapter.isEnabled() ) {
                    ret = 2;
                    break;
                }

                try {
                    device = adapter.getRemoteDevice( name.toUpperCase( Locale.US ) );
                }
                catch ( IllegalArgumentException e ) {
                    ret = 1;
                    break;
                }

                // The insecure socket variant exists only from API level 10 on; older levels
                // always create a secure socket.
                if( 10 <= M_SDK_INT) {
                    // API 10以上はSDKが対応しているInsecure接続を試す
                    try {
                        btSock = device.createInsecureRfcommSocketToServiceRecord( M_SERIAL_PORT_SERVICE_CLASS_UUID );
                    }
                    catch ( IOException ignore ) {
                        // 失敗した場合は Secure で接続を試みる。
                        btSock = device.createRfcommSocketToServiceRecord( M_SERIAL_PORT_SERVICE_CLASS_UUID );
                    }
                }
                else {
                    // Insecure・Secureの指定ができないSDKであるため Secure で接続を試みる。
                    btSock = device.createRfcommSocketToServiceRecord( M_SERIAL_PORT_SERVICE_CLASS_UUID );
                }
                if ( null == btSock ) {
                    // ソケットを生成できなかった
                    ret = 2;
                    break;
                }
                else {
                    // 　現在openしているハンドルを確認する
                    synchronized( mSocketMap ) {
                        // The search runs under the map's own monitor, so two concurrent opens
                        // cannot take the same index. It stops at the first free index, so it
                        // takes the lowest one; with 0 and 1 in use, the handle becomes 2.
                        for( int index = 0; (M_INVALID_HANDLE_INDEX == handle[0] && index < M_MAX_SOCKET_NUM); index++) {
                            if(null == mSocketMap.get(index))  {
                                handle[0] = index;
                            }
                        }
                        if ( M_INVALID_HANDLE_INDEX != handle[0] ) {
                            // The socket is registered before connecting; if every attempt fails,
                            // the cleanup removes it again.
                            mSocketMap.put(  handle[0], btSock );
                        }
                    }

                    ret = 2;
                    // Up to three connection attempts are made, each with a 100 ms pause after a
                    // failure, and ret is 2 if none succeeds.
                    for(int count = 0; count < 3; count++){
                        // All 16 indexes are in use, so no attempt is made and the result is 6.
                        if ( M_INVALID_HANDLE_INDEX == handle[0] ) {
                            // 未使用のハンドルが存在しない
                            ret = 6;
                            break;
                        }
                        else {
                            // Discovery is cancelled before each attempt. A connection failure is
                            // logged with the address and the exception, and the loop then tries
                            // again.
                            try {
                                adapter.cancelDiscovery();
                                btSock.connect();
                                
                                // ペアリングOKログを出力する。
                                NetBt.outputLogInfo( mBtPairedOk, name );
                                
                                ret = 0;
                                break;
                            }
                            catch ( IOException e ) {
                            	// ペアリングNGログを出力する。
                            	NetBt.outputLogInfo( mBtPairedNg, name, e );
                                
                            	// 次の接続の前に少しスリープする。
                                Thread.sleep(100);
                                ret = 2;
                            }
                        }
                    }
                }
            } while( false );
        }
        catch (Exception e) {
            //スルーするのみ・・・。
        }

        // The socket entered the map when its index was reserved; it stays only when connected.
        // Otherwise the socket is closed, its entry removed and the handle reset, so no index is
        // reported.
        if( 0 != ret ) {
            if ( null != btSock  ) {
                // Errors from closing are ignored so that the cleanup still goes on to release the
                // index.
                try { btSock.close(); } catch (Exception e) { }
            }
            // 値が存在した場合には初期値に戻す。
            if( M_INVALID_HANDLE_INDEX != handle[ 0 ] ) {
                mSocketMap.remove(  handle[0]  );
                handle[0] = M_INVALID_HANDLE_INDEX;
            }
        }

        return ret;
    }
    
    
    /**
     * Epos2.OutputLog.outputLogInfo に接続
     * @param       logMsgArr   メッセージ配列
     */
    private static void outputLogInfo( Object ... logMsgArr )
    {
        try
        {
            // The target object is ignored for a static method. The arguments are a long 0 and the
            // message array passed as a single varargs value; if the method was never found, the
            // resulting exception is swallowed.
            mOutputLogInfoMethod.invoke(mClassOutputLog, new Object[]{ (long)0, logMsgArr });
        }
        catch(java.lang.reflect.InvocationTargetException e)
        {
        }
        catch(Exception e)
        {
        }
    }


    /**
     * @brief       受信動作処理
     * @param       handle  ソケットのハンドル
     * @param       buff    受信バッファ
     * @param       offset  配列先頭からの読み取り開始位置
     * @param       length  読み取るデータの長さ
     * @param       timeout 受信タイムアウト
     * @param       recsize 受信サイズ
     * @return      正常:0    異常:0以外
     */
    public static int read( int handle, byte[] buff, int offset, int length, int timeout, int[] recsize )
    {
        int         ret;
        BluetoothSocket btSock;


        // recsize is checked before anything else because every later outcome reports its byte
        // count through it.
        if( null == recsize || 1 > recsize.length ) {
            // [Java固有]
            return 1;
        }

        // Counts the bytes stored so far; on a status 3 after partial reads, it keeps that partial
        // count.
        recsize[ 0 ] = 0;

        // paramチェック
        if ( 0 > offset ) {
            return 1;
        }
        if ( 0 > length ) {
            return 1;
        }
        if ( 0 > timeout ) {
            return 1;
        }

        try {
            // ハンドルがセットされているかチェック
            btSock = (BluetoothSocket)mSocketMap.get(  handle  );
        }
        catch ( Exception e ) {
            return 255;
        }
        if ( null == btSock ) {
            return 6;
        }

        // 読み取る長さが 0 なのでなにもせずに復帰
        if ( 0 == length ) {
           // A zero length succeeds before the buffer checks, so a null buff is accepted in that
           // case.
           return 0;
        }
        
        // パラメーター＋オフセットがオーバーフローしていないか？
        int validSize = (offset + length);
        // offset + length can wrap past Integer.MAX_VALUE; for example, an offset of 2147483000
        // with a length of 1000 gives a negative sum and status 255.
        if( 0 > validSize ) {
            return 255;
        }

        // buffの指す配列はこのパラメータのサイズでマッチするか？
        if ( null == buff || buff.length < validSize){
            return 1;
        }

        try {
            // 受信ストリームを取得
            InputStream is = btSock.getInputStream();
            long tickCountStartTime = System.currentTimeMillis();

            // 受信完了するして終了したか
            boolean isCompleteRcvRequest = false;

            // タイムアウトが発生していないか？
            boolean isOccuredTimeout = false;
            // A polling loop: it reads only what available() reports, then checks the timeout and
            // sleeps 10 ms whenever no data ended the loop.
            do {
                // 読み込むバイナリがあるか
                int available = is.available();
                if ( 0 < available ) {
                    // The read size is the smaller of the remaining and the available bytes; with
                    // length 100 and 40 bytes already received, 80 available gives 60 and 20
                    // available gives 20.
                    int rcvSize = length - recsize[ 0 ];
                    if( rcvSize  < available ) {
                        rcvSize = length - recsize[ 0 ];
                    }
                    else {
                        rcvSize = available;
                    }
                    int read = is.read( buff, offset + recsize[ 0 ], rcvSize );
                    if ( 0 < read ) {
                        recsize[ 0 ] += read;
                        if ( recsize[ 0 ] >= length ) {
                            isCompleteRcvRequest = true;
                            break;
                        }
                        else {
                            // Once some data has arrived, anything else already buffered is
                            // drained. The call then returns success even if recsize is still
                            // below length.
                            boolean doLoop = true;
                            // 既に受信済みバイナリを検索が失敗するまで繰り返して読み出す
                            do {
                                available = is.available();
                                // 受信したバイナリが存在するか
                                if ( 0 < available  ) {
                                    rcvSize = length - recsize[ 0 ];
                                    if ( rcvSize < available ) {
                                        rcvSize = length - recsize[ 0 ];
                                    }
                                    else {
                                        rcvSize = available;
                                    }
                                    read = is.read( buff, offset + recsize[ 0 ], rcvSize );
                                    if ( 0 < read ) {
                                        recsize[ 0 ] += read;
                                        if ( recsize[ 0 ] >= length ) {
                                            break;
                                        }
                                    }
                                    else {
                                        // 読み込めるサイズがなかった場合は成功として終了する
                                        doLoop = false;
                                    }
                                }
                                else {
                                    // 読み込める状態のサイズがなかった場合には成功として終了する
                                    doLoop = false;
                                }
                            } while( doLoop );
                            // 読み出しを終えたら受信成功として終了する
                            isCompleteRcvRequest = true;
                            break;
                        }
                    }
                }

                // 現在の時刻と開始の時刻を比較しタイムアウトが発生したか
                long deltaStartTime = System.currentTimeMillis() - tickCountStartTime;
                // Time is measured in ms from the start of the call. A timeout of 0 still polls
                // once, sleeps 10 ms, and then times out with status 4 when no data has arrived.
                if ( deltaStartTime > timeout ) {
                    // タイムアウト発生
                    isOccuredTimeout = true;
                    break;
                }
                // スリープに失敗した場合は異常として終了する
                try {
                    Thread.sleep( M_IO_INTERVAL_MSEC );
                }
                catch( Exception e ) {
                    // An interrupted sleep ends the call with 255.
                    return 255;
                }

            } while( true );

            // 受信完了の場合は結果成功
            if( isCompleteRcvRequest ) {
               ret = 0;
            }
            else if ( isOccuredTimeout ){
                // タイムアウトが発生した
                ret = 4;

            }
            else {
                // 動作を実装していないのに抜けることは無いはずだが一応
                ret = 255;
            }
        }

        // ストリームの取得に失敗または読み出しに失敗した場合
        catch( Exception e ) {
            // Failures from getInputStream, available or read give status 3.
            ret = 3;
        }
        return ret;
    }

    /**
     * @brief       送信動作処理
     * @param       handle  ソケットのハンドル
     * @param       buff    送信バッファ
     * @param       offset  配列先頭からの書き込み開始位置
     * @param       length  書き込むデータの長さ
     * @param       timeout 送信タイムアウト
     * @param       sendSize 送信サイズ
     * @return      正常:0  異常:0以外
     */
    public static int write( int handle, byte[] buff, int offset, int length, int timeout, int[] sendSize )
    {
        int         ret = 1;

        if( null == sendSize || 1 > sendSize.length ) {
            // [Java固有]
            return 1;
        }

        // Counts the bytes written; on a timeout or another error it holds the bytes sent by then.
        sendSize[0] = 0;

        // ■パラメータのチェック
        if ( 0 > offset ) {
            return 1;
        }
        if ( 0 > length ) {
            return 1;
        }
        if ( 0 > timeout ) {
            return 1;
        }


        BluetoothSocket btSock;

        try {
            // ハンドルがセットされているかチェック
            btSock = (BluetoothSocket)mSocketMap.get(  handle  );
        }
        catch ( Exception e ) {
            return 255;
        }
        if ( null == btSock ) {
            return 6;
        }

        if ( 0 == length ) {
            // A zero length succeeds before the buffer checks, so a null buff is accepted in that
            // case.
            return 0;
        }

        // 変数のbuff 、offset+length に矛盾があるか
        int validSize = (offset + length);
        if( 0 > validSize ) {
            // Guards against offset + length wrapping negative, as in read.
            return 255;
        }

        // buffの指す配列はこのパラメータのサイズでマッチするか？
        if ( null == buff || buff.length < validSize){
            return 1;
        }
        
        try {

            // コピーを生成する
            byte[] sendbuff;
            try {
                // Only this copy is sent from here on; an exception from allocating or copying
                // gives status 5.
                sendbuff = new byte[length];
                System.arraycopy(buff, offset, sendbuff, 0, length);
            }
            catch( Exception e ) {
                return 5;
            }

            // 送信ストリーム
            OutputStream os;

            try {
                os = btSock.getOutputStream();
            }
            catch( Exception e ) {
                // Failing to get the output stream gives status 3.
                return 3;
            }

            long startSendTime = System.currentTimeMillis();
            sendSize[0] = 0;

            // 送信ループ
            do {
                // 送信バイト設定
                int byte2send;    // 送信バイト
                // Sends whatever remains when it is less than the chunk limit, otherwise a full
                // 4096-byte chunk.
                if ( length - sendSize[0] < M_MAX_SENT_SIZE_AT_ONCE ) {
                    byte2send   = length - sendSize[0];
                }
                else {
                    byte2send   = M_MAX_SENT_SIZE_AT_ONCE;
                }

                try {
                    // sendSize advances only after a chunk write returns, so a failed chunk is
                    // retried from the same position.
                    os.write( sendbuff, sendSize[0], byte2send );
                    sendSize[0] += byte2send;
                }
                catch( Exception e ) {
                    // An exception of exactly the IOException class is logged as a pairing failure
                    // together with the device address; any other exception, subclasses included,
                    // is logged on its own.
                    if(    e.getClass().equals( java.io.IOException.class ) ){
                        NetBt.outputLogInfo( mBtPairedNg, btSock.getRemoteDevice().getAddress(), e );
                    }
                    else{
                        NetBt.outputLogInfo( e );
                    }
                    // The timeout is checked only after a failed chunk and is measured from the
                    // start of sending, so a run of successful writes never times out.
                    long deltaStartTime = System.currentTimeMillis() - startSendTime;
                    if ( deltaStartTime > timeout ) {
                        // タイムアウトが発生
                        ret = 4;
                        break;
                    }
                	// If this sleep is interrupted, the outer catch turns the result into 255.
                	Thread.sleep( M_IO_INTERVAL_MSEC );
                    continue;
                }

                if ( length <= sendSize[0] ) {
                    // 送信完了
                    ret = 0;
                    break;
                }
            } while( true );
        }
        catch( Exception e ){
            // Covers any other exception, such as an interrupt during the retry pause.
            ret = 255;
        }
        return ret;
    }
}
