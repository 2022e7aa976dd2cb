package com.epson.epos2.printer;

public final class FirmwareFilenames {
    public static final String EFX_EXTENSION = ".efx";
    public static final String DEVICENAME_FIRMWAREVERSION_SEPARATOR = "_";

    private FirmwareFilenames() { }

    public static final String FIRMWARE_CRYPTED_RCX_NAME = "FIRMWARE_CRYPTED_RCX";
    public static final String FIRMWARE_RCX_NAME = "FIRMWARE_RCX";
    public static final String FIRMWARE_ZIP_NAME = "FIRMWARE_ZIP";

    /**
     * (device name)_(firmware version).efx 의 형태로 파일이름 만들어줌.
     *
     * @param deviceName device name
     * @param firmwareVersion ( : SPACE는 _로, / 는 제거됨)
     * @return efx 파일이름
     */
    public static String filenameOf(String deviceName, String firmwareVersion) {
        // Example: "ABC" and "1.0 A/B" give "ABC_1.0_AB.efx". In the version, spaces become '_'
        // and every '/' is removed. deviceName is used as is.
        return deviceName + DEVICENAME_FIRMWAREVERSION_SEPARATOR +
                firmwareVersion.replace(' ', '_').replace("/", "") +
                EFX_EXTENSION;
    }
}
