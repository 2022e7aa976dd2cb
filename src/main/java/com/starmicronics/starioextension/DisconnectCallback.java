/*
 * Connection callback that answers a disconnect by starting a reconnect thread for its manager. A
 * new thread is made only when none is stored or the stored one reports it is not running, so a
 * disconnect during a running reconnect starts no second one.
 */
package com.starmicronics.starioextension;

public class DisconnectCallback extends ConnectionCallback {
    public final StarIoExtManager manager;

    public DisconnectCallback(StarIoExtManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDisconnected() {
        if (StarIoExtManager.getReconnectThread(this.manager) == null || !StarIoExtManager.getReconnectThread(this.manager).isRunning()) {
            // The new thread is stored before start(), so the next check finds it.
            StarIoExtManager.setReconnectThread(this.manager, new StarIoExtManager.ReconnectThread(this.manager, null));

            StarIoExtManager.getReconnectThread(this.manager).start();
        }
    }
}
