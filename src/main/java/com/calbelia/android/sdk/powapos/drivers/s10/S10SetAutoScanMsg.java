/*
 * Builds a frame that turns the SSI scanner's automatic scanning on or off. It is a seven-byte
 * body whose first byte is its own length, followed by a two-byte checksum over that body.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;
import com.calbelia.android.sdk.powapos.common.utils.ByteUtils;

public class S10SetAutoScanMsg extends PowaMsg {

      public S10SetAutoScanMsg(PowaDriverConn connection, boolean enable) {
          super(connection);
          data = new byte[7];
          data[1] = (byte) 0xC6;
          data[2] = (byte) 0x04;
          data[3] = 0x00;
          data[4] = (byte) 0xFF;
          data[5] = (byte) 0x8A;
          if (!enable) {
              data[6] = 0x00;
          } else {
              data[6] = 0x07;
          }
          // The length byte, 7 here, must be set before the checksum is taken so that the checksum
          // covers it.
          data[0] = (byte)data.length;
          int checksum = ByteUtils.checksum(data);
          // The checksum is added high byte first, which makes the sent frame nine bytes long.
          data = ArrayUtils.concatAll(data, new byte[][]{
                  {(byte) (checksum >> 8), (byte) checksum}
          });
          header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
      }

    @Override
    public void dataReceived(byte[] data) {

    }


}
