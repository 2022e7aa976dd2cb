/*
 * Routes USB traffic for the three USB/COM ports: each port value keys its own queue object,
 * writeUSBData hands outgoing bytes to that port's queue, and onReceive parses the header to send
 * MCU frames to the configuration message and all other frames to the matching port queue. When a
 * port is attached, both sequence counters for its device type are reset to 0 before the callback
 * manager is told.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;

public class TSeriesUSB implements PowaUSB {

    private TSeriesMCURequestUsbConfMsg usbConfMsg;
    /**
     * Holds exactly three entries, one per port, all filled in the constructor; no other code here
     * adds or removes entries.
     */
    private HashMap messages = new HashMap();

    PowaDriverConn connection;
    private Context context;

    public TSeriesUSB(PowaDriverConn connection, Context context){
        this.connection = connection;
        this.context = context;

        messages.put(PowaPOSEnums.PowaUSBCOMPort.USB_INTERNAL.getValue(), new TSeriesUSB$USBMessage(this));
        messages.put(PowaPOSEnums.PowaUSBCOMPort.USBCOM_1.getValue(), new TSeriesUSB$USBMessage(this));
        messages.put(PowaPOSEnums.PowaUSBCOMPort.USBCOM_2.getValue(), new TSeriesUSB$USBMessage(this));
    }

    public void dispose() {

    }

    public boolean isUSB(byte deviceType) {
        return messages.containsKey(deviceType);
    }

    public void onReceive(byte[] data) {
        PowaMsgHeader header = new PowaMsgHeader(data);
        if (header.getDeviceType().equals(PowaMsgHeader.DeviceType.MCU)) {
            // MCU frames are dropped while usbConfMsg is null.
            if (usbConfMsg != null)
                usbConfMsg.onReceive(data);
        } else {
            // A device type that is not one of the three registered ports yields null, and the
            // next line then throws NullPointerException.
            TSeriesUSB$USBMessage usb = (TSeriesUSB$USBMessage) messages.get(header.getDeviceType().getValue());
            usb.onReceive(data);
        }
    }

    @Override
    public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        // A port other than the three registered in the constructor yields null here, and
        // addMessage then throws.
        TSeriesUSB$USBMessage usb = (TSeriesUSB$USBMessage) messages.get(port.getValue());
        usb.addMessage(port, data);
    }

    public void onUSBCOMPortAttached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
        // Resetting both directions to 0 makes sequence numbering start fresh for the newly
        // attached device.
        PowaMsgHeader.setSequenceOutward(PowaMsgHeader.DeviceType.getValueOf(powaUSBCOMPort.getValue()), 0);
        PowaMsgHeader.setSequenceInward(PowaMsgHeader.DeviceType.getValueOf(powaUSBCOMPort.getValue()), 0);
        PowaPOSCallbackIntMgr.getInstance().onUSBDeviceAttached(powaUSBCOMPort);
    }

    public void onUSBCOMPortDetached(PowaPOSEnums.PowaUSBCOMPort powaUSBCOMPort) {
    }
}
