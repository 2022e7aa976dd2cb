/*
 * Wraps exactly one connection callback of either the older ConnectionCallback type or
 * IConnectionCallback, so the notifier can hold a single object.
 */
package com.starmicronics.starioextension;

public class ConnectionCallbackHolder {
    private ConnectionCallback legacyCallback;
    private IConnectionCallback callback;

    /**
     * Sets only the legacy field; the other getter then returns null, which is how
     * ConnectionNotifier knows to skip that callback.
     */
    public ConnectionCallbackHolder(ConnectionCallback callback) {
        this.legacyCallback = callback;
    }

    public ConnectionCallbackHolder(IConnectionCallback callback) {
        this.callback = callback;
    }

    public ConnectionCallback getLegacyCallback() {
        return this.legacyCallback;
    }

    public IConnectionCallback getCallback() {
        return this.callback;
    }
}
