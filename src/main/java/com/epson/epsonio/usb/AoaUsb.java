/*
 * Drives a USB accessory over the Android accessory API. requestPermission finds the attached
 * accessory whose serial equals the given name, waits until the UsbManager grants access, and
 * stores the manager and accessory. open then opens a ParcelFileDescriptor, wraps it in a
 * FileOutputStream for write, and hands it to a StreamReadThread that read polls. A receiver
 * registered in open closes the descriptor on detach, and mLockParcelFdObj guards that descriptor
 * across the receiver, open, isPowerOn, clean and close. Return codes: 0 success, 1 bad arguments,
 * 2 permission or open failure, 3 write failure, 4 timeout, 5 copy failure, 255 other errors.
 */
package com.epson.epsonio.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileOutputStream;

public class AoaUsb extends Usb {
    // USBデバイスに送信する最大サイズ
    public static final int M_MAX_A0A_SENT_SIZE_AT_ONCE = 16 * 1024;
    /**
     * Held per instance; open() stores it, and close() unregisters the receiver through it.
     */
    private Context mContext = null;

    /** USB管理(Android API) */
    private UsbManager mUsbManager = null;
    // 対象のアクセサリ
    private UsbAccessory mUsbAccessory = null;
    /**
     * Set by open and cleared by close, clean or the detach receiver; every access here is made
     * while holding mLockParcelFdObj, and isPowerOn treats null as not open.
     */
    ParcelFileDescriptor mFileDescriptor = null;
    /**
     * Lock shared with the anonymous receiver so the descriptor is never closed and reopened or
     * read concurrently.
     */
    final Object mLockParcelFdObj = new Object();
    /**
     * Wraps the raw descriptor taken from mFileDescriptor; write returns 3 while it is null.
     */
    private FileOutputStream mOutputStream = null;
    /**
     * Created and started in open with the same descriptor; read pulls received bytes from it, and
     * close stops it.
     */
    private StreamReadThread mStreamReadThread = null;

    /**
     * デバイスチェック
     * @param deviceName
     * @return true - 成功 false - 失敗
     */
    @Override
    public final boolean checkDevice(String deviceName){
        // The accessory is stored only by a successful requestPermission, so checking before it or
        // after close always fails.
        if (null == mUsbAccessory) {
            return false;
        }
        String serialStr = mUsbAccessory.getSerial();
        if (null == serialStr) {
            return false;
        }
        // 取得したUSBデバイスからシリアル番号をチェック
        if (!serialStr.equals(deviceName)) {
            return false;
        }
        return true;
    }
    /**
     * クローズ
     * @return int エラー値
     */
    @Override
    public final int close(){
        // mContext is set only in open, so this unregisters the detach receiver. A failed open has
        // already unregistered it, so the exception Android throws for an unknown receiver is
        // caught and only logged.
        if (null != mContext) {
            try {
                mContext.unregisterReceiver(mUsbReceiver);
            } catch (Exception e) {
                Usb.outputLogInfo(e);
            }
            mContext = null;
        }
        // 途中で失敗しても残りの解放処理は続ける
        boolean success = true;
        if (null != mOutputStream) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (Exception e) {
                Usb.outputLogInfo(e);
                success = false;
            }
        }
        // Same lock as the receiver, so a detach arriving during close cannot close the descriptor
        // twice.
        synchronized (mLockParcelFdObj) {
            if (null != mFileDescriptor) {
                try {
                    mFileDescriptor.close();
                    mFileDescriptor = null;
                } catch (Exception e) {
                    Usb.outputLogInfo(e);
                    success = false;
                }
            }
        }
        // ストリーム(入力)スレッド
        if (null != mStreamReadThread) {
            try {
                mStreamReadThread.stopThread();
                mStreamReadThread = null;
            } catch (Exception e) {
                Usb.outputLogInfo(e);
                success = false;
            }
        }
        // On any failure the handle, accessory and manager are kept and 255 is returned, though
        // mContext is already cleared.
        if (!success) {
            return 255;
        }
        // Reset only after every resource was released; a later open needs requestPermission again
        // because the accessory and manager become null.
        mHandle = -1;
        mUsbAccessory = null;
        mUsbManager = null;
        return 0;
    }

    /**
     * フォロコントロールの有効化
     * @param on  true:on false:off
     * @return int エラーコード
     */
    @Override
    public final int enableFlowControl(int on) {
        // Flow control is not applied on this transport; the call always succeeds.
        return 0;
    }

    /**
     * オンラインステータス(プリンター)取得
     * @param online  オンライン状態を格納
     * @return int エラー値
     */
    @Override
    public final int getOnlineDMStatus(int[] online) {
        // Always reports online without asking the device; the caller must pass an array of at
        // least one element.
        online[0] = 1;
        return 0;
    }

    /**
     * オンラインステータス(Terminal Monitor) 取得
     * @param online Terminal Monitor状態
     * @return int エラー値
     */
    @Override
    public final int getOnlineTMStatus(int[] online) {
        online[0] = 1;
        return 0;
    }

    /**
     * オープン状態の有無を判定
     * @return boolean true:オープン済み false:未オープン
     */
    @Override
    public final boolean isPowerOn(){
        // Only the descriptor is checked, so after a detach closes it this returns false even
        // though the stream and read thread still exist until close.
        boolean powerStatus = true;
        synchronized (mLockParcelFdObj) {
            if (null == mFileDescriptor) {
                powerStatus = false;
            }
        }
        return powerStatus;
    }
    /**
     * ファイルオープン
     * @param number シリアル番号
     * @param context 親クラスより受け取るcontext
     * @return int エラー値
     */
    @Override
    public final int open(int number,Object context)
    {
        FileDescriptor fileDescriptor = null;

        // Fails with 2 unless requestPermission has already stored the manager and accessory.
        if ((null == mUsbManager)||(null == mUsbAccessory)||(null == context)) {
            Usb.outputLogInfo();
            return 2;
        }

        mContext = (Context) context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // Registered before opening so a detach during the rest of open is still seen; each
        // failure path below unregisters it again.
        mContext.registerReceiver(mUsbReceiver, intentFilter);

        synchronized (mLockParcelFdObj) {
            try {
                // openAccessory can either return null or throw; both end as a null descriptor and
                // return 2.
                mFileDescriptor = mUsbManager.openAccessory(mUsbAccessory);
            } catch (Exception e) {
                mFileDescriptor = null;
            }
            if (null == mFileDescriptor) {
                mContext.unregisterReceiver(mUsbReceiver);
                Usb.outputLogInfo();
                return 2;
            }
            // The raw FileDescriptor is taken inside the lock and then shared by the output stream
            // and the read thread outside it.
            fileDescriptor = mFileDescriptor.getFileDescriptor();
        }

        try {
            mOutputStream = new FileOutputStream(fileDescriptor);
        } catch (Exception e) {
            // clean closes the stream and descriptor; mContext stays set, so a later close tries
            // to unregister once more and only logs the failure.
            clean();
            mContext.unregisterReceiver(mUsbReceiver);
            Usb.outputLogInfo(e);
            return 2;
        }

        // オープン成功
        try {
            mStreamReadThread = new StreamReadThread();
            mStreamReadThread.startThread(fileDescriptor);
        } catch (IllegalArgumentException e) {
            clean();
            mContext.unregisterReceiver(mUsbReceiver);
            Usb.outputLogInfo(e);
            return 2;
        } catch (Exception e) {
            clean();
            mContext.unregisterReceiver(mUsbReceiver);
            Usb.outputLogInfo(e);
            return 2;
        }
        // The handle is stored only after the descriptor, stream and thread are all in place.
        mHandle = number;
        return 0;
    }

    /**
     * 読込(Bulk転送)
     * @param buffer 受信データを格納するbyte配列
     * @param offset 配列に格納を開始する位置
     * @param bytes 格納するバッファサイズ
     * @param timeout USBポートからの読込みのタイムアウト時間(ms)
     * @param bytesReceived 読み込んだサイズを記録する為の数値型配列
     * @return int エラー値
     */
    @Override
    public final int read(byte[] buffer, int offset, int bytes, int timeout[], int bytesReceived[]) {
        /* 引数チェック */
        if ((null == buffer) || (null == bytesReceived) || (null == timeout) || (0 == bytes)) {
            // A zero length is rejected with 1 before anything is read.
            return 1;
        }
        int readStatus = 255;
        int readTotal = 0;
        boolean loop = true;
        boolean checkTimeout = true;
        long beforeTime = System.currentTimeMillis();
        int temp = 0;
        byte[] readBuffer = new byte[bytes];

        // 読み込みループ
        while (loop) {
            int readSize = 0;
            try {
                // Before open the thread is null, so the resulting exception ends the read with
                // 255.
                readSize = mStreamReadThread.read(readBuffer, 0, bytes);
            } catch (Exception e) {
                Usb.outputLogInfo(e);
                loop = false;
                readStatus = 255;
                break;
            }

            if (0 < readSize) {
                try {
                    System.arraycopy(readBuffer, 0, buffer, offset, readSize);
                } catch (Exception e) {
                    loop = false;
                    readStatus = 5;
                    break;
                }
                // デバイスから読み込んだサイズを加算
                readTotal += readSize;
                bytesReceived[0] = readTotal;
                // バッファの位置をオフセット
                offset += readSize;
                // Reading exactly the requested count ends at once with 0.
                if (bytes == readTotal) {
                    loop = false;
                    readStatus = 0;
                    break;
                }
                // Once any data has arrived the timeout no longer applies; the loop instead stops
                // at the first pass that reads nothing.
                checkTimeout = false;
            }
            // タイムアウトのチェック(未受信の間のみ)
            temp = (int) (System.currentTimeMillis() - beforeTime);
            // Applies only while nothing has been received. Example: timeout[0] = 1000 and no data
            // for 1020 ms gives status 4 with timeout[0] set to 0.
            if ((Integer.MIN_VALUE <= temp && Integer.MAX_VALUE >= temp) && (checkTimeout && (timeout[0] < temp))) {
                loop = false;
                readStatus = 4;
                break;
            }
            // 未受信、または受信が続いている間は待機して再読み込み
            if (checkTimeout || 0 < readSize) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                continue;
            }
            // 受信が途切れたら終了
            loop = false;
            readStatus = 0;
            break;
        }
        // temp is the elapsed time at the last timeout check. If the full count arrives on the
        // first pass temp is still 0 and timeout[0] is unchanged; data after 300 ms with timeout
        // 1000 leaves 700.
        if (0 == readStatus) {
            // 成功時は経過時間を引算
            timeout[0] -= temp;
        } else if (4 == readStatus) {
            // タイムアウト時は0にセットする
            timeout[0] = 0;
        }

        return readStatus;
    }

    /**
     * USBデバイスのパーミッションを要求する(タイムアウトあり)
     * @param deviceName   USBデバイス名
     * @param timeout  処理に要する時間
     * @param context
     * @return int エラー値
     */
    @Override
    public final int requestPermission(Object context,String deviceName,int timeout[]) {

        UsbAccessory[] accessoryArray = null;
        UsbAccessory targetAccessory = null;

        // context is cast to Context without a null check, unlike deviceName.
        if (null == deviceName) {
            return 2;
        }
        // システムのサービスを取得
        UsbManager usbManagerTemp = (UsbManager) ((Context)context).getSystemService(Context.USB_SERVICE);
        if (null == usbManagerTemp) {
            Usb.outputLogInfo();
            return 2;
        }
        try {
            // The list is null when no accessory is attached; a thrown exception is treated the
            // same way.
            accessoryArray = usbManagerTemp.getAccessoryList();
        } catch (Exception e) {
            // NULLの場合は既に抜かれている場合がある
            accessoryArray = null;
        }
        if (accessoryArray == null) {
            Usb.outputLogInfo();
            return 2;
        }
        // An accessory without a serial aborts the whole search with 2 even if another entry
        // matches; with several matches the last one wins.
        for (int i = 0; i < accessoryArray.length; i++) {
            String serialStr = accessoryArray[i].getSerial();
            if (null == serialStr) {
                Usb.outputLogInfo();
                return 2;
            }
            // 取得したUSBデバイスからシリアル番号をチェック
            if (serialStr.equals(deviceName)) {
                // 対象のアクセサリを保持
                targetAccessory = accessoryArray[i];
            }
        }
        if (null == targetAccessory) {
            // アクセサリが見つからなかった場合
            Usb.outputLogInfo();
            return 2;
        }
        // マネージャからアクセサリへのアクセス許可がない場合のみ要求する
        try {
            // When access is already granted the request and wait are skipped and timeout[0] is
            // left unchanged.
            if (!usbManagerTemp.hasPermission(targetAccessory)) {
                // アクセサリへのアクセス許可を取得するインテントの作成
                PendingIntent permissionIntent = PendingIntent.getBroadcast((Context)context, 0, new Intent(
                        "com.android.eposprint.USB_PERMISSION").setPackage(((Context)context).getPackageName()),
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0);
                // The intent is tied to this package, and from Android 12 a PendingIntent must
                // declare mutability, so FLAG_MUTABLE is passed there.
                if (null == permissionIntent) {
                    Usb.outputLogInfo();
                    return 2;
                }
                // アクセサリへのアクセス許可を取得
                usbManagerTemp.requestPermission(targetAccessory, permissionIntent);

                // hasPermission is polled every 100 ms. Example: timeout[0] = 3000 and a grant
                // after about 1200 ms leaves about 1800; a denial keeps polling until the timeout,
                // then returns 2 with timeout[0] = 0.
                long beforeTime = System.currentTimeMillis();
                int temp = 0;
                /* アクセス許可が取れるまでループ */
                while (!usbManagerTemp.hasPermission(targetAccessory)) {
                    temp = (int) (System.currentTimeMillis() - beforeTime);
                    if ((Integer.MIN_VALUE <= temp && Integer.MAX_VALUE >= temp) && (timeout[0] < temp)) {
                        timeout[0] = 0;
                        Usb.outputLogInfo();
                        return 2;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        break;
                    }
                }
                // 経過時間を引算
                timeout[0] -= temp;
            }
        } catch (Exception e) {
            Usb.outputLogInfo(e);
            return 2;
        }

        // Stored only when the accessory was found and access is granted; open and checkDevice
        // depend on these two fields.
        mUsbManager = usbManagerTemp;
        mUsbAccessory = targetAccessory;

        return 0;
    }

    /**
     * 書込(Bulk転送)
     * @param buffer 送信データを格納するbyte配列
     * @param offset 配列から送信を開始する位置
     * @param bytes 送信するデバイス上のバッファサイズ
     * @param timeout USBポートへの書込みのタイムアウト時間(ms)
     * @param bytesSent 送信したサイズを格納する為の数値型配列
     * @return int エラー値
     */
    @Override
    public final int write(byte[] buffer, int offset, int bytes, int[] timeout, int[] bytesSent) {
        /* 引数チェック */
        if ((null == buffer) || (null == bytesSent) || (null == timeout)) {
            // Unlike read, a zero length passes: the loop never runs, 0 is returned and timeout[0]
            // is unchanged.
            return 1;
        }

        int writeStatus = 255;
        byte[] sourceBuffer;
        int bytesRemaining = 0;
        byte[] sendBuffer;
        int sendSize = 0;
        int[] writeSize = {0};

        int pos = 0;
        boolean checkTimeout = true;
        long beforeTime = System.currentTimeMillis();
        int temp = 0;
        try {
            // A negative length or an offset past the end of buffer makes this allocation or copy
            // throw, which returns 5.
            sourceBuffer = new byte[bytes];
            System.arraycopy(buffer, offset, sourceBuffer, pos, bytes);
        } catch (Exception e) {
            return 5;
        }
        pos = 0;
        // 書き込みループ
        try {
            bytesRemaining = bytes;
            // Sends in chunks of at most 16 KB. Example: 40000 bytes go out as 16384, 16384 and
            // 7232.
            while (0 < bytesRemaining) {
                sendBuffer = new byte[M_MAX_A0A_SENT_SIZE_AT_ONCE];
                sendSize = Math.min(bytesRemaining, M_MAX_A0A_SENT_SIZE_AT_ONCE);
                writeSize = new int[1];
                System.arraycopy(sourceBuffer, pos, sendBuffer, 0, sendSize);

                if (0 == sendSize) {
                    return 1;
                }
                // デバイス上のバッファにデータをセット
                byte[] sendArray = new byte[sendSize];
                System.arraycopy(sendBuffer, 0, sendArray, 0, sendArray.length);
                writeSize[0] = 0;
                // Before open or after close this returns 3; bytes already sent in earlier chunks
                // stay counted in bytesSent.
                if (null == mOutputStream) {
                    return 3;
                }
                try {
                    // The stream write returns only when the whole chunk is accepted, so success
                    // counts the full chunk and any exception returns 3 without touching
                    // timeout[0].
                    mOutputStream.write(sendArray);
                    writeSize[0] = sendSize;
                } catch (Exception e) {
                    writeSize[0] = 0;
                    Usb.outputLogInfo(e);
                    return 3;
                }
                bytesRemaining -= writeSize[0];
                pos += writeSize[0];
                // bytesSent[0] is added to, never reset, so the caller must zero it before
                // calling.
                bytesSent[0] += writeSize[0];

                // 送信できなかった場合はタイムアウトをチェックして再試行
                if (0 == writeSize[0]) {
                    temp = (int) (System.currentTimeMillis() - beforeTime);
                    if ((Integer.MIN_VALUE <= temp && Integer.MAX_VALUE >= temp) && (checkTimeout && (timeout[0] < temp))) {
                        writeStatus = 4;
                        break;
                    }
                    Thread.sleep(20);
                }
            }

            if (4 != writeStatus) {
                writeStatus = 0;
            }
        } catch (final Exception e) {
            Usb.outputLogInfo(e);
            writeStatus = 255;
        } finally {
            // temp changes only on the retry path, so a plain successful write leaves timeout[0]
            // unchanged.
            if (0 == writeStatus) {
                // 成功時は時間をセットする
                timeout[0] -= temp;
            } else if (4 == writeStatus) {
                // タイムアウトは引数を0にセットする
                timeout[0] = 0;
            }
        }

        return writeStatus;
    }
    @Override
    public final int getUsbType()
    {
        // Identifies this class to callers as USB type 1.
        return   1;
    }

    /**
     * USBデバイスの設定の有無を取得(Android AP仕様)
     * @param context コンテキストクラス
     * @return USBデバイスの設定があれば true
     */
    public static boolean isConnection(Object context){
        // システムのサービスを取得
        UsbManager usbManagerTmp = (UsbManager) ((Context) context).getSystemService(Context.USB_SERVICE);
        // Returns true whenever the accessory list is non-null, even if it holds no entries.
        if(null== usbManagerTmp){
            return false;
        }
        UsbAccessory[] accessoryArrayTmp = null;
        try{
            accessoryArrayTmp = usbManagerTmp.getAccessoryList();
        }
        catch(Exception e){
            // NULLの場合は既に抜かれている場合がある
        }
        if (null==accessoryArrayTmp){
            return false;
        }

        return true;
    }

    /**
     * USBデバイスのデバイス名を取得
     * @param context
     * @return USBデバイスの設定があれば デバイス名
     */
    public static String getDeviceName(Object context){
        // システムのサービスを取得
        UsbManager usbManagerTmp = (UsbManager)((Context) context).getSystemService(Context.USB_SERVICE);
        if (null == usbManagerTmp) {
            Usb.outputLogInfo();
            return null;
        }
        UsbAccessory[] accessoryArrayTmp = null;
        try {
            accessoryArrayTmp = usbManagerTmp.getAccessoryList();
        } catch (Exception e) {
            // NULLの場合は既に抜かれている場合がある
        }
        if (null == accessoryArrayTmp) {
            return null;
        }
        // 最初のデバイスのデバイス名を返却
        UsbAccessory tmpAccessory = accessoryArrayTmp[0];
        return tmpAccessory.getSerial();
    }


    /**
     * Releases the stream and descriptor after a failed open; unlike close it leaves the receiver,
     * thread and handle alone and reports no failure.
     */
    private final void clean()
    {
        if (null != mOutputStream) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            }
            catch(Exception e){
                Usb.outputLogInfo(e);
            }
        }
        synchronized(mLockParcelFdObj){
            if (null != mFileDescriptor) {
                try {
                    mFileDescriptor.close();
                    mFileDescriptor = null;
                }
                catch(Exception e){
                    Usb.outputLogInfo(e);
                }
            }
        }
    }

    /**
     * On detach only the descriptor is closed, under the shared lock, so isPowerOn turns false;
     * the stream and read thread remain until close. Other actions are only logged.
     */
    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Usb.outputLogInfo();
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                try {
                    Usb.outputLogInfo();
                    synchronized (mLockParcelFdObj) {
                        if (null != mFileDescriptor) {
                            mFileDescriptor.close();
                            mFileDescriptor = null;
                        }
                    }
                }
                catch(Exception e){
                    Usb.outputLogInfo(e);
                }
            }
        }
    };

}
