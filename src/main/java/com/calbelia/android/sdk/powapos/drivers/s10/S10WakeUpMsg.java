/*
 * Sends a single zero byte to the SSI scanner as a wake-up message. Any reply is ignored because
 * dataReceived does nothing.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsg;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;

public class S10WakeUpMsg extends PowaMsg {

      public S10WakeUpMsg(PowaDriverConn connection) {
          super(connection);
          data = new byte[1];
          data[0] = 0x00;
          header.setDeviceType(PowaMsgHeader.DeviceType.SCANNER_SSI);
      }

    @Override
    public void dataReceived(byte[] data) {

    }


}
