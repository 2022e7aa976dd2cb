/*
 * Version string and its description text, read only through getters; the callbacks pass it for
 * available, downloaded and historical firmware.
 */
package com.calbelia.android.sdk.powapos.core.dataobjects;

public class PowaFirmwareInfo {
    //region Fields
    private String version;
    private String versionInfo;
    //endregion

    //region Public methods
    public PowaFirmwareInfo(String version, String versionInfo) {
        this.version = version;
        this.versionInfo = versionInfo;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionInfo() {
        return versionInfo;
    }
    //endregion
}
