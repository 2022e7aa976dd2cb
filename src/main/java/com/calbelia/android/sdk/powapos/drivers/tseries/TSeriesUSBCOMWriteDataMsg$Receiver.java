/*
 * Callback through which a USB/COM write message hands its reply bytes back to its owner.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;

public interface TSeriesUSBCOMWriteDataMsg$Receiver {
    void onReceive(PowaMsg powaMsg, byte[] data, Object msgWaitForReceive);
}
