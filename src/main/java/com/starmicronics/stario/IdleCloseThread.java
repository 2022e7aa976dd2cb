/*
 * Watches a TCPPort while it writes and closes the port's output stream once no write has been
 * recorded for longer than idleTimeoutMillis. It first stamps the current time as the last write,
 * then wakes about once a second for as long as the port reports writing.
 */
package com.starmicronics.stario;

import java.io.DataOutputStream;
import java.io.IOException;

public class IdleCloseThread extends Thread {
    public final TCPPort parent;
    public int idleTimeoutMillis;

    public IdleCloseThread(TCPPort parent, int idleTimeoutMillis) {
        this.parent = parent;
        this.idleTimeoutMillis = idleTimeoutMillis;
    }

    @Override
    public void run() {
        TCPPort.setLastWriteTime(this.parent, System.currentTimeMillis());

        while(TCPPort.isWriting(this.parent)) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }

            synchronized(TCPPort.getWriteLock(this.parent)) {
                long duration = System.currentTimeMillis() - TCPPort.getLastWriteTime(this.parent);
                // A successful close ends the thread; a failed close leaves it polling.
                if ((long)this.idleTimeoutMillis < duration) {
                    DataOutputStream output = this.parent.output;
                    if (output != null) {
                        try {
                            output.close();
                            return;
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }

    }
}
