/*
 * Wraps an Android Bluetooth socket as a driver connection. bind connects on a new thread, opens
 * both streams and reports onBound. That thread then stays in a read loop that hands each received
 * block to events.onReceive. send writes on the caller's thread. unbind clears the loop flag and
 * closes the socket, which makes the blocking read throw and ends the loop. A read failure while
 * the loop is live reports onUnbound once and closes the socket; a failed connect reports onError
 * with CONNECTION_FAILED instead.
 */
package com.calbelia.android.sdk.powapos.common.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PowaBluetoothSocketConn extends PowaDriverConn {
    static String TAG = PowaBluetoothSocketConn.class.getSimpleName();
    public Context hostActivity = null;
    public BluetoothSocket socket;
    public OutputStream out;
    public InputStream in;
    public boolean taskAlive = false;
    public byte[] commandResp;

    public PowaBluetoothSocketConn(Context hostActivity, BluetoothSocket socket, PowaDriverConn.ConnectionEvents events) {
        super(hostActivity, events);
        this.hostActivity = hostActivity;
        this.socket = socket;
    }

    /**
     * Pauses 25 ms, then blocks for up to 1024 bytes and returns a copy trimmed to the count read,
     * or null when the read returns nothing.
     */
    private byte[] receive() throws IOException
    {
        try
        {
            Thread.sleep(25);
        }
        catch (Exception e)
        {
            e.printStackTrace();;
        }

        byte[] rawResp = new byte[1024];
        int count = in.read(rawResp,0,1024);
        if(count > 0)
        {
            byte[] rawData = new byte[count];
            System.arraycopy(rawResp, 0, rawData, 0, count);
            return rawData;
        }

        return null;
    }

    /**
     * Runs on the bind thread until taskAlive goes false, and each non-null block reaches
     * events.onReceive on this thread. In the catch, taskAlive is tested before it is cleared, so
     * onUnbound fires only for a loop that unbind has not already stopped.
     */
    final void registerReceiver(){
        taskAlive = true;
        while (taskAlive) {
            try {
                commandResp = receive();
                if (commandResp != null)
                {
                    PowaLog.getInstance().logInternal(TAG,"Data received.");
                    events.onReceive(commandResp);
                    commandResp = null;
                }
            } catch (Exception e) {
                PowaLog.getInstance().log(TAG, e.getMessage());
                if (taskAlive) {
                    taskAlive = false;
                    events.onUnbound();
                }
                try {
                    //handle close connection
                    socket.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    public void bind(){
        new Thread(){
            public void run(){
                try {
                    // Discovery is cancelled before connect because an active scan slows the
                    // connection attempt.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    socket.connect();
                    in = socket.getInputStream();
                    // Looper.prepare gives this new thread a message queue; it throws if called
                    // twice on one thread, which cannot happen here since each bind starts a fresh
                    // thread.
                    Looper.prepare();
                    out = socket.getOutputStream();
                    events.onBound();
                    // registerReceiver does not return until the loop stops, so this thread stays
                    // the reader for the whole connection.
                    registerReceiver();
                } catch (Exception ex) {
                    try
                    {
                        socket.close();
                    }
                    catch (Exception ex1)
                    {
                    }

                    PowaLog.getInstance().log(TAG, ex.getMessage());
                    taskAlive = false;
                    events.onError(PowaDriverConn.Error.CONNECTION_FAILED);
                }
            }
        }.start();
    }

    /**
     * Connected only while a socket exists and reports isConnected; send silently drops data when
     * this is false.
     */
    public boolean isBound(){
        return socket != null && socket.isConnected();
    }

    public void send(byte[] data){
        if(!isBound()) return;
        try{
            String msgLog = String.valueOf(ByteUtils.byteArrayToHexStringPretty(data));
            PowaLog.getInstance().logInternal(TAG,"Data: (" + msgLog + ") ");
            out.write(data);
            out.flush();
            PowaLog.getInstance().logInternal(TAG, "Data sended.");
        }catch(IOException e){
            PowaLog.getInstance().logInternal(TAG, e.getMessage());
            // A failed write closes the socket and leaves the loop flag set, so the receive loop
            // fails its read and reports onUnbound, not from here.
            try {
                socket.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Clearing taskAlive before the close makes the resulting read failure end the loop quietly,
     * without onUnbound.
     */
    public void unbind(){
        taskAlive = false;
        try{
            socket.close();
        }catch(IOException e1){}
    }
}
