/*
 * Writes raw bytes to a USB COM port; incoming data arrives through
 * PowaPOSCallback.onUSBReceivedData.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaUSBCOMPort;

public interface PowaUSB extends PowaPeripheral
{
    void writeUSBData(PowaUSBCOMPort sourcePort, byte[] data);
}
