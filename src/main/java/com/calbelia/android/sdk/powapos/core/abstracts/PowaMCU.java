/*
 * Declares the MCU peripheral's operations: connection state, firmware lookup, download and
 * flashing, bootloader update, restart and status queries. The void check and request methods
 * return nothing directly, and PowaPOSCallback methods such as onMCUAvailableFirmwareResult and
 * onMCUFirmwareDownloaded are documented as carrying their results.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums.ConnectionState;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPort;

import java.util.List;

public interface PowaMCU extends PowaPeripheral
{
    ConnectionState getConnectionState();

    void checkMCUAvailableFirmware(String manufacturer);
    void checkMCUAvailableFirmware(String manufacturer, String model, String revision);

    void requestMCUFirmwareHistory(String manufacturer);
    void requestMCUFirmwareHistory(String manufacturer, String model, String revision);
    void requestMCUSystemConfiguration();

    /**
     * Each overload takes the manufacturer plus successively more of model, revision and current
     * version.
     */
    void downloadMCUFirmware(String manufacturer);
    void downloadMCUFirmware(String manufacturer, String model);
    void downloadMCUFirmware(String manufacturer, String model, String revision);
    void downloadMCUFirmware(String manufacturer, String model, String revision, String currentVersion);
    
    void updateMCUFirmware(byte[] source);

    void restart();

    List getMCUInformation();

    void requestUSBDeviceInformation(PowaPort sourcePort);

    void requestMCURotationSensorStatus();
    
    void unlockBootloaderUpdate();

    void updateMCUBootloader(byte[] source);

    boolean isFirmwareDownloadNeeded();
}
