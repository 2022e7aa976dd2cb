/*
 * Runs a one-shot timeout: start posts a runnable that calls onTimeout after initialTime
 * milliseconds, and stop cancels it and calls onKilled.
 */
package com.calbelia.android.sdk.powapos.common.utils;

import android.os.Handler;
import android.os.Looper;

public class TimeoutThread {

    public interface Action {
        void onTimeout();
        void onKilled();
    }

    private static final String TAG = TimeoutThread.class.getSimpleName();

    public int initialTime = 0;
    public int interval = 0;
    public String userTag;
    public Action callbacks;

    public Handler timeoutHandler;
    public Runnable currentRunnable;

    /**
     * Constructor
     * @param pTime time
     * @param pUserTag user tag to differentiate between other timeouts
     * @param pCallback - used to handle timeout
     */
    public TimeoutThread(int pTime, String pUserTag, final Action pCallback) {
        initialTime = pTime;
        callbacks = pCallback;
        interval = 0;
        userTag = pUserTag;

        // Bound to the main looper, so the callbacks run on the main thread whichever thread calls
        // start.
        timeoutHandler = new Handler(Looper.getMainLooper());

        currentRunnable = new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    callbacks.onTimeout();
                }
            }
        };
    }

    /**
     * Start callback
     */

    public void start() {
        // A time of zero or less never posts, so onTimeout is never called.
        if (initialTime > 0) {
            timeoutHandler.postDelayed(currentRunnable, initialTime);
        }
    }

    /**
     * Stop callback
     */

    public void stop() {
        timeoutHandler.removeCallbacks(currentRunnable);

        if (callbacks != null) {
            callbacks.onKilled();
            // Clearing the callbacks makes a second stop skip onKilled, and a later start then
            // posts a runnable that does nothing.
            callbacks = null;
        }
    }

}
