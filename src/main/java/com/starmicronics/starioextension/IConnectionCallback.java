package com.starmicronics.starioextension;

/**
 * The connection callback: the result of a connection attempt, and the disconnection.
 */
public interface IConnectionCallback {

    enum ConnectResult { Success, Failure, AlreadyConnected }

    void onConnected(ConnectResult result);

    void onDisconnected();
}
