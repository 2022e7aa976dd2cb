package com.calbelia.android.sdk.powapos.core.dataobjects;

public class PowaUSBDeviceInfo {
    //region Fields
    public int vid;
    public int pid;
    //endregion

    //region Public methods
    public PowaUSBDeviceInfo(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }
    //endregion
}
