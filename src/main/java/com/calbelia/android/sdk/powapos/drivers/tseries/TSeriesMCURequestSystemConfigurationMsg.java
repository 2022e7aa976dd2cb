/*
 * Asks the MCU (payload 0x05) for the presence of each attached component. It turns the reply into
 * a name-to-value map for the system-configuration callback and then passes the raw payload to
 * notify. The callback fires before notify, so both see the same reply.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.common.communication.PowaReqMsg;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;

public class TSeriesMCURequestSystemConfigurationMsg extends PowaReqMsg {

    public TSeriesMCURequestSystemConfigurationMsg(PowaDriverConn conn, Receiver receiver) {
        super(conn,receiver);
        data = new byte[1];
        data[0] = 0x05;
        header.setDeviceType(PowaMsgHeader.DeviceType.MCU);
    }


    @Override
    public void dataReceived(byte[] data) {
        try {
            // Replies shorter than 11 bytes are dropped. The code below reads payload bytes 0
            // through 6, and if getOnlyData still returns fewer, the index exception is swallowed
            // and neither callback fires.
            if (data.length < 11 ) {
                return;
            }

            byte[] usefulData = getOnlyData(data);

            HashMap<String, String> mapConf = new HashMap<String, String>();
            // Each flag is "true" only when its byte equals exactly 1. Any other value, for
            // example 2, gives "false".
            mapConf.put("MCU", String.valueOf(usefulData[0] == 1));
            mapConf.put("Printer", String.valueOf(usefulData[1] == 1));
            mapConf.put("Cash Drawer", String.valueOf(usefulData[2] == 1));
            // Byte 3 is mapped through the rotation-sensor enum instead of a 1/0 test. If valueOf
            // throws for that byte, the map is abandoned and no callback runs.
            mapConf.put("Rotation Sensor", PowaPOSEnums.RotationSensorStatus.valueOf(usefulData[3]).toString());
            mapConf.put("USB Internal", String.valueOf(usefulData[4] == 1));
            // The "USB External 1" entry comes from payload byte 6 and the "USB External 2" entry
            // from byte 5.
            mapConf.put("USB External 1", String.valueOf(usefulData[6] == 1));
            mapConf.put("USB External 2", String.valueOf(usefulData[5] == 1));

            PowaPOSCallbackIntMgr.getInstance().onMCUSystemConfiguration(mapConf);

            notify(usefulData, getDataConverted(usefulData, ""));

        } catch (Exception exc) {/**/}
    }

}
