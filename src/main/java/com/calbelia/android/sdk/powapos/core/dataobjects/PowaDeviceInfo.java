/*
 * Carries a device's type, serial number and hardware and firmware versions, set by the
 * constructor without any checks; the fields are public and stay writable, so any of them may be
 * null or changed later.
 */
package com.calbelia.android.sdk.powapos.core.dataobjects;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class PowaDeviceInfo {
    //region Fields
    public PowaPOSEnums.DeviceInfoType deviceType;
    public String serialNumber;
    public String hardwareVersion;
    public String firmwareVersion;
    //endregion

    //region Public methods
    public PowaDeviceInfo(PowaPOSEnums.DeviceInfoType deviceType, String serialNumber, String hardwareVersion, String firmwareVersion) {
        this.deviceType = deviceType;
        this.serialNumber = serialNumber;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
    }
    //endregion
}
