package com.calbelia.android.sdk.powapos.common.communication;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.base.PowaLog;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket connection class.
 *
 */
public class PowaSimSocketConn extends PowaDriverConn
{
    static String TAG = "PowaSimSocketConn";
    private static String URL = "192.168.42.27";
	/**
	 * the host activity context.
	 */
	public Context hostActivity = null;

	/**
	 * the incoming and outgoing streams from the socket
	 */
    public  BufferedInputStream in;
    public  BufferedOutputStream out;
    public Socket s;
    /**
	 * true while the background receiving loop is running. Cleared by unbind().
	 */
	public volatile boolean taskAlive = false;

	/**
	 * the last data received from the socket
	 */
	public byte[] commandResp;

	
	/**
	 * constructor
	 * 
	 * @param hostContext
	 */
	public PowaSimSocketConn(Context hostContext,ConnectionEvents connEvents)
	{
        super(hostContext,connEvents);
		hostActivity = hostContext;
	}

	/**
	 * Waits for bytes. It returns null when the stream ends or the read fails, so callers
	 * must accept null.
	 */
	private byte[] receive() {
        try {
            if (in.available() == 0) {
                // Wait for the next byte, or for the end of stream once the peer closes.
                in.mark(1);
                if (in.read() < 0) {
                    taskAlive = false;
                    events.onUnbound();
                    return null;
                }
                in.reset();
            }
            if (in.available() > 0) {
                int readBytes;
                // The buffer is sized to the bytes available right now. read may still return
                // fewer, so the result is trimmed to readBytes.
                byte[] buffer = new byte[in.available()];

                if ((readBytes = in.read(buffer)) > 0) {
                    byte[] outBytes = new byte[readBytes];
                    System.arraycopy(buffer, 0, outBytes, 0, readBytes);
                    return outBytes;
                }
            }
        } catch (IOException e) {
            PowaLog.getInstance().log(TAG,e.getMessage());
        }
        return null;
    }

    /**
	 * Attaches the calling thread to the input stream of the communication port.
	 * 
	 * It is used to receive single or multiple bytes from the input stream and 
	 * dispatches them to the connection events while the task is alive.
	 */

    final void registerReceiver()
    {
    	try 
    	{
    		taskAlive = true;

             /*
             * Keep listening to the InputStream while connected
             */
    		while(taskAlive)
    		{
    			byte[] receivingBytes = receive();
    			commandResp = receivingBytes;

    			if (receivingBytes != null) {
    				// A lone byte is a link signal, not data: 0x00 reports bound and 0xFF (-1 as a
    				// signed byte) reports unbound. Any other single byte is only logged. Longer
    				// reads go to onReceive.
    				if (commandResp.length == 1 ) {
						if(commandResp[0] == 0x0)
						{
							events.onBound();
						}
						if(commandResp[0] == -1)
						{
							events.onUnbound();
						}

					}else events.onReceive(receivingBytes);

					String v = String.valueOf(ByteUtils.byteArrayToHexStringPretty(commandResp));
					PowaLog.getInstance().logInternal(TAG,"Data received: (" + v + ") ");

					commandResp = null;
    			}
    		}
    	} catch (Exception e) 
    	{
			// Any exception thrown inside the loop ends the receiving loop.
			PowaLog.getInstance().log(TAG,"Error received.");
    	}
    }

	/**
	 * This method will open the communication port and the streams used by
	 * the background task to process the data.
	 *
	 */
	final void setUpConnection() throws IOException {
        s = new Socket();
        // Fixed port 1234 with a 2000 ms connect timeout. A timeout arrives in bind() as an
        // IOException.
        s.connect(new InetSocketAddress(URL,1234),2000);
        in = new BufferedInputStream(s.getInputStream());
        out = new BufferedOutputStream(s.getOutputStream());
        // The streams are assigned before onBound, so a send() from the callback finds them ready.
        events.onBound();
    }

	@java.lang.Override
	public void bind() {
		// Connecting and the receive loop both block, so they run on their own thread and bind()
		// returns at once.
		Thread bindThread = new Thread()
		{
			public void run()
			{
				try {
					setUpConnection();
					registerReceiver();
				} catch (Exception e) {
					PowaLog.getInstance().log(TAG,e.getMessage());
					// Reached when connecting fails, including the timeout. The listener then gets
					// CONNECTION_FAILED.
					taskAlive = false;
					events.onError(Error.CONNECTION_FAILED);
				}
			}
		};

		bindThread.start();
	}

	@java.lang.Override
	public boolean isBound() {
		// True once connect() has succeeded. Socket.isConnected does not turn false after the peer
		// goes away.
		return (s != null && s.isConnected());
	}

	@java.lang.Override
	public void send(byte[] cmd) {
		// Data sent while not connected is dropped without notice, and write errors are only
		// logged.
		if(s != null && s.isConnected())
		{
			try {
                out.write(cmd);
				out.flush();
				String v = String.valueOf(ByteUtils.byteArrayToHexStringPretty(cmd));
				PowaLog.getInstance().logInternal(TAG,"Data Sended: (" + v + ") ");

			} catch (IOException e) {

				PowaLog.getInstance().log(TAG,e.getMessage());
			}
		}
	}

	@java.lang.Override
	public void unbind() {
		// The loop exits on its next pass. onUnbound fires immediately, not after the loop has
		// ended.
		taskAlive = false;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				PowaLog.getInstance().log(TAG,e.getMessage());
			}
		}
		events.onUnbound();
	}
}
