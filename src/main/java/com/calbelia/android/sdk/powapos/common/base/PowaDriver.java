package com.calbelia.android.sdk.powapos.common.base;

/**
 * A peripheral driver that PowaPOS connects and disconnects.
 */
public interface PowaDriver {
    void connect();

    void disconnect();

    boolean isDriverConnected();
}
