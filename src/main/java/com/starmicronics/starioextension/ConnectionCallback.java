package com.starmicronics.starioextension;

/**
 * The older connection callback: a success flag with a code (0 success, -1 failure, -2 already in
 * process, -100 in use), and the disconnection. Both do nothing unless overridden.
 */
public abstract class ConnectionCallback {

    public void onConnected(boolean result, int resultCode) {
    }

    public void onDisconnected() {
    }
}
