/*
 * Builds a framed request that makes the scanner beep with the given pattern, sent as an SSI
 * message; any reply is ignored.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class S10BeepMsg extends PowaMsg {
    //region Public methods
    public S10BeepMsg(PowaDriverConn conn, PowaPOSEnums.PowaScannerBeep beepPattern) {
        super(conn);

        byte[] values = new byte[5];

        // Bytes 1 to 3 are fixed and byte 4 carries the pattern's value.
        values[1] = (byte) 0xE6;
        values[2] = (byte) (0x04);
        values[3] = (byte) (0x00);
        values[4] = beepPattern.getValue();

        this.data = values;
        // The first byte holds the frame length before the checksum, 5 here.
        this.data[0] = (byte) (this.data.length);

        int checksum = ByteUtils.checksum(this.data);

        // The low 16 bits of the checksum are appended high byte first, giving 7 bytes in all.
        byte[] in = {(byte) (checksum >> 8), (byte) checksum};
        this.data = ArrayUtils.concatAll(this.data, in);

        header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
    }
    //endregion

    //region Public overrides methods
    @Override
    public void dataReceived(byte[] data) {}
    //endregion
}
