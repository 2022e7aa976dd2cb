package com.epson.epos2;

/**
 * Told when a device's connection changes; the device passes itself.
 */
public interface ConnectionListener {
    void onConnection(Object deviceObj, int eventType);
}
