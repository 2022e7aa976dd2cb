package com.epson.epos2.discovery;

/**
 * Told of each device a search finds.
 */
public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
