/*
 * Holds scanner details that are filled in by field name; the Integer fields stay null until they
 * are set.
 */
package com.calbelia.android.sdk.powapos.core.dataobjects;

import java.lang.reflect.Field;

public class PowaScannerInfo {
    //region Fields
    public Integer autoSleepTime;
    public String bluetoothName;
    public Integer cutOffThreshold;
    public String firmwareVersion;
    public String friendlyName;
    public Integer fullChargeThreshold;
    public String hardwareVersion;
    public Integer lowBatteryThreshold;
    public String macAddress;
    public String manufacturingDate;
    public String modelNumber;
    public String serialNumber;
    //endregion

    //region Public methods
    public void setField(String key, Object value) {
        // Reflection sets the declared field whose name equals key exactly; an unknown key or a
        // value of the wrong type throws and is silently ignored, leaving the field unchanged.
        try {
            Field field = PowaScannerInfo.class.getDeclaredField(key);
            field.set(this, value);
        }
        catch (Exception ignored) {}
    }
    //endregion
}
