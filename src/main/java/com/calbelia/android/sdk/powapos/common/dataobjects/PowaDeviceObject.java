package com.calbelia.android.sdk.powapos.common.dataobjects;

import com.calbelia.android.sdk.powapos.common.base.PowaEnums;

import java.io.Serializable;

/**
 * Public fields mean any caller can change these values directly, so the getters below do not
 * enforce anything.
 */
public class PowaDeviceObject implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String name;

    public String macAddress;

    public int position;

    public PowaEnums.ConnectionState connectionState;

    /**
     * Serializing this object throws NotSerializableException unless the runtime type of device is
     * itself Serializable.
     */
    public Object device;

    /**
     * Constructor
     * @param name string name
     * @param macAddress string macaddress
     * @param position int position
     * @param device object
     */
    public PowaDeviceObject(String name, String macAddress, int position, Object device) {

        this.name = name;
        this.macAddress = macAddress;
        this.position = position;
        this.device = device;

        // Every new device starts as DISCONNECTED until setConnectionState is called.
        this.connectionState = PowaEnums.ConnectionState.DISCONNECTED;
    }

    /**
     * getter
     * @return connectionstate
     */
    public PowaEnums.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * getter
     * @return device
     */
    public Object getDevice() {
        return device;
    }

    /**
     * getter
     * @return mac address
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * getter
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * getter
     * @return int position
     */
    public int getPosition() { return position; }

    /**
     * setter
     * @param connectionState connection state
     */
    public void setConnectionState(PowaEnums.ConnectionState connectionState) {
        this.connectionState = connectionState;
    }
}
