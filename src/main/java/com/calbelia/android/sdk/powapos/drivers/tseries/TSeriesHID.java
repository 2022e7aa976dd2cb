/*
 * Decodes HID event frames and forwards them to the PowaPOSCallbackIntMgr singleton. Byte 0
 * selects keyboard or mouse, and the device type maps to a port. Byte 2 selects an attach, detach
 * or data event. isHID lets callers check whether a device type belongs to one of the three HID
 * ports.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.Arrays;

public class TSeriesHID {

    private final Context context;
    private final PowaDriverConn connection;

    public TSeriesHID(PowaDriverConn conn, Context context) {
        this.connection = conn;
        this.context = context;
    }

    public void dispose() {
    }

    public boolean isHID(PowaMsgHeader.DeviceType devType) {
        return devType.equals(PowaMsgHeader.DeviceType.HID_INTERNAL) || devType.equals(PowaMsgHeader.DeviceType.HID_1) || devType.equals(PowaMsgHeader.DeviceType.HID_2);
    }


    public void onReceived(PowaMsgHeader.DeviceType devType, byte[] bytes) {
        // Byte 2 is read below, so frames shorter than three bytes are dropped with no callback.
        if (bytes.length < 3 ) { return; }

        // Any byte 0 other than 0 or 1 keeps the keyboard default.
        PowaPOSEnums.PowaHIDType hidType = PowaPOSEnums.PowaHIDType.KEYBOARD;
        if (bytes[0] == 0) {
            hidType = PowaPOSEnums.PowaHIDType.KEYBOARD;
        } else if (bytes[0] == 1) {
            hidType = PowaPOSEnums.PowaHIDType.MOUSE;
        }
        PowaPOSEnums.PowaHIDPort port = PowaPOSEnums.PowaHIDPort.valueOf(devType.getValue());
        if (bytes[2] == 0) {
            PowaPOSCallbackIntMgr.getInstance().onHIDDeviceAttached(port, hidType);
        } else if (bytes[2] == 1) {
            PowaPOSCallbackIntMgr.getInstance().onHIDDeviceDetached(port, hidType);
        } else if (bytes[2] == 2 && bytes.length > 3) {
            byte[] b = Arrays.copyOfRange(bytes, 3, bytes.length);
            PowaPOSCallbackIntMgr.getInstance().onHIDReceivedData(port, hidType, b);
        }
    }

}
