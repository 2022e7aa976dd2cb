/*
 * Fetches the default Bluetooth adapter on the main thread on behalf of a caller running on
 * another thread. getAdapter posts message 0 to the main looper and waits on mSynchronizeFlag.
 * handleMessage then stores the adapter, or null if the lookup throws, clears mDoLoop and wakes
 * the waiting caller. getAdapter must not be called on the main thread itself, because that thread
 * would block in wait and could never handle the message it is waiting for.
 */
package com.epson.epsonio.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epson.epsonio.EpsonIoException;

public class AdapterHandler extends Handler {

    ////////////////////////////////////////////////////////////
    //メンバ変数
    ////////////////////////////////////////////////////////////
    private BluetoothAdapter  mAdapter = null;
    /**
     * Starts true and is cleared only by handleMessage once the adapter lookup has finished;
     * getAdapter keeps waiting while it is true.
     */
    private boolean           mDoLoop = true;
    private Object            mSynchronizeFlag = new Object();

    ////////////////////////////////////////////////////////////
    //コンストラクタ
    ////////////////////////////////////////////////////////////
    /** 
     * @brief 	コンストラクタ
     * @return	無し
     */
    public AdapterHandler(){
        // Binding to the main looper makes handleMessage run on the main thread, whatever thread
        // created the handler.
        super(Looper.getMainLooper()); 
    }     
   
    ////////////////////////////////////////////////////////////
    //public
    ////////////////////////////////////////////////////////////
    /** 
     * @brief       BluetoothAdapterを取得する。
     * @return      BluetoothAdapterを取得できればインスタンスを取得できる。できなければnullが返る。
     * @exception   EpsonIoException メインスレッドに処理を委譲してからの動作に例外が発生した
     */
    public BluetoothAdapter getAdapter(){
        // The lock is taken before sending, and handleMessage needs the same lock to notify, so
        // the notify can only come once this thread is inside wait and cannot be missed.
        synchronized (mSynchronizeFlag) {
            Message msg = obtainMessage(0);
            boolean result = sendMessage(msg);
            if ( !result ) {
                // sendMessage returns false when the message cannot be queued, for example while
                // the looper is quitting; this is reported as status 255.
                throw new EpsonIoException(255);
            }
            // The loop re-checks the flag so that spurious wakeups and interrupts do not end the
            // wait early.
            while ( mDoLoop ) {
                try {
                    mSynchronizeFlag.wait();
                } catch (InterruptedException e) {
                	// スレッドが中断された時はループを続ける。
                } catch (Exception e) {
                	// 特殊な処理落ちを除き通常通らない・・・
                    EpsonIoException ioe = new EpsonIoException(null,e);
                    ioe.setStatus(255);
                    throw ioe;
                }
            }
        }
        return mAdapter;
    }

    ////////////////////////////////////////////////////////////
    //override
    ////////////////////////////////////////////////////////////
    /** 
     * @brief       指定されたメッセージを処理する
     * @param       上位のハンドラから継承
     * @return      無し
     * @note        このアクセスにはメインスレッドを必要とするっぽい。
     */
    @Override
    public void handleMessage(Message msg) { 
        // Only message 0, as sent by getAdapter, triggers a lookup.
        if ( msg.what == 0 ) {
            try {
                mAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            catch (Exception e) {
                mAdapter = null;
            }
            // The flag and the notify are set under the lock shared with getAdapter, so the
            // waiting thread sees mDoLoop as false once it wakes.
            synchronized (mSynchronizeFlag) {
                mDoLoop = false;
                mSynchronizeFlag.notify();
            }
        }
    } 
}
