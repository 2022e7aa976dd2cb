/*
 * Background thread that opens the manager's connection and reports the outcome. run calls
 * StarIoExtManager.connect, then posts a ConnectionNotifier to the manager's handler. The notifier
 * carries the caller's callback and the manager's listener, so the notification runs on the
 * handler's side, not on this thread.
 */
package com.starmicronics.starioextension;

public class ConnectThread extends Thread {
    public final StarIoExtManager manager;
    public final ConnectionCallbackHolder callback;

    public ConnectThread(StarIoExtManager manager, ConnectionCallbackHolder callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A result of 0 is taken as success; every other value is a failure.
        int result = StarIoExtManager.connect(this.manager, false);

        if (result == 0) {
            ConnectionNotifier connectionNotifier = new ConnectionNotifier(ConnectionNotifier.ConnectState.ConnectSuccess, this.callback, StarIoExtManager.getListener(this.manager));

            StarIoExtManager.getHandler(this.manager).post(connectionNotifier);
        } else {
            ConnectionNotifier connectionNotifier;

            // -100 means the port is already in use
            if (result == -100) {
                // Only -100 gets the in-use failure state; every other nonzero result gets the
                // plain failure state.
                connectionNotifier = new ConnectionNotifier(ConnectionNotifier.ConnectState.ConnectFailureInUse, this.callback, StarIoExtManager.getListener(this.manager));
            } else {
                connectionNotifier = new ConnectionNotifier(ConnectionNotifier.ConnectState.ConnectFailure, this.callback, StarIoExtManager.getListener(this.manager));
            }

            StarIoExtManager.getHandler(this.manager).post(connectionNotifier);
            // The flag is cleared on this thread right after posting, so it may already be false
            // by the time the queued notifier runs.
            StarIoExtManager.setConnected(this.manager, false);
        }

    }
}
