/*
 * Builds a frame that sets the SSI scanner's capture mode. It is a five-byte body ending with the
 * mode's byte value, with its own length in the first byte, followed by a two-byte checksum over
 * the body.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class S10SetCaptureModeMsg extends PowaMsg {

      public S10SetCaptureModeMsg(PowaDriverConn connection, PowaPOSEnums.PowaScannerCaptureMode mode) {
          super(connection);
          data = new byte[5];
          data[1] = (byte)0xF7;
          data[2] = (byte)0x04;
          data[3] = (byte)0x00;
          data[4] = mode.getValue();
          // Set last, just before the checksum, so the checksum covers the length, which is 5
          // here.
          data[0] = (byte)data.length;
          int checksum = ByteUtils.checksum(data);
          // The checksum is added high byte first, so the frame totals seven bytes.
          data = ArrayUtils.concatAll(data, new byte[][]{
                  {(byte) (checksum >> 8), (byte) checksum}
          });
          header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
      }

    @Override
    public void dataReceived(byte[] data) {

    }


}
