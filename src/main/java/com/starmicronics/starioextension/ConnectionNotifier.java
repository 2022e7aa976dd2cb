/*
 * Delivers a connection outcome to whichever callback the holder carries, as a Runnable that can
 * be posted to another thread. The constructor fixes the state, the holder and a lock object
 * shared with other code, and run translates the state once into the matching callback call. Calls
 * are made while holding that lock, so they are serialized with any other code that synchronizes
 * on the same object.
 */
package com.starmicronics.starioextension;

public class ConnectionNotifier implements Runnable {
    private ConnectState state;
    private ConnectionCallbackHolder callbackHolder;
    /**
     * The lock is supplied by the caller rather than created here, so any notifier built with the
     * same object excludes the others.
     */
    private final Object lock;

    public ConnectionNotifier(ConnectState state, ConnectionCallbackHolder callbackHolder, Object lock) {
        this.state = state;
        this.callbackHolder = callbackHolder;
        this.lock = lock;
    }

    /**
     * Translates the stored state into at most one call on each callback, skipping any callback
     * the holder left null. A null state makes the switch throw a NullPointerException.
     */
    @Override
    public void run() {
        // The callbacks run inside this block, so a callback that blocks keeps every other user of
        // the lock waiting.
        synchronized(this.lock) {
            switch(this.state) {
                case ConnectSuccess:
                    // The legacy API reports success with true and code 0; the failure cases below
                    // pass false with -1, -2 or -100.
                    if (this.callbackHolder.getLegacyCallback() != null) {
                        this.callbackHolder.getLegacyCallback().onConnected(true, 0);
                    }

                    if (this.callbackHolder.getCallback() != null) {
                        this.callbackHolder.getCallback().onConnected(IConnectionCallback.ConnectResult.Success);
                    }
                    break;
                case ConnectFailure:
                    if (this.callbackHolder.getLegacyCallback() != null) {
                        this.callbackHolder.getLegacyCallback().onConnected(false, -1);
                    }

                    if (this.callbackHolder.getCallback() != null) {
                        this.callbackHolder.getCallback().onConnected(IConnectionCallback.ConnectResult.Failure);
                    }
                    break;
                // The newer callback reports this case as AlreadyConnected, and the legacy
                // callback gets code -2.
                case ConnectFailureInProcess:
                    if (this.callbackHolder.getLegacyCallback() != null) {
                        this.callbackHolder.getLegacyCallback().onConnected(false, -2);
                    }

                    if (this.callbackHolder.getCallback() != null) {
                        this.callbackHolder.getCallback().onConnected(IConnectionCallback.ConnectResult.AlreadyConnected);
                    }
                    break;
                // The newer callback cannot tell this apart from ConnectFailure, since both give
                // Failure; only the legacy code (-100 versus -1) distinguishes them.
                case ConnectFailureInUse:
                    if (this.callbackHolder.getLegacyCallback() != null) {
                        this.callbackHolder.getLegacyCallback().onConnected(false, -100);
                    }

                    if (this.callbackHolder.getCallback() != null) {
                        this.callbackHolder.getCallback().onConnected(IConnectionCallback.ConnectResult.Failure);
                    }
                    break;
                case Disconnect:
                    if (this.callbackHolder.getLegacyCallback() != null) {
                        this.callbackHolder.getLegacyCallback().onDisconnected();
                    }

                    if (this.callbackHolder.getCallback() != null) {
                        this.callbackHolder.getCallback().onDisconnected();
                    }
            }

        }
    }

    /**
     * The five outcomes run can report; each one sends a different (boolean, code) pair to the
     * legacy callback.
     */
    public enum ConnectState {
        ConnectSuccess,
        ConnectFailure,
        ConnectFailureInProcess,
        ConnectFailureInUse,
        Disconnect;
    }
}
