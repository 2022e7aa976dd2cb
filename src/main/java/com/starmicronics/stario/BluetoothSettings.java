package com.starmicronics.stario;

/**
 * <p>The interface provides the settings of the bluetooth port.<p>
 *
 */
public interface BluetoothSettings {

    /**
     * <p>Write the bluetooth settings to a printer.<p>
     *
     * @throws StarIOPortException
     */
    public void apply() throws StarIOPortException;

    /**
     * <p>Closes the port.<p>
     *
     */
    public void close();

    /**
     * <p>Gets whether the autoconnection is allowed or not.<p>
     *
     * return The boolean value 'true' is auto connecting. The boolean value 'false' is manual connecting.
     */
    public boolean getAutoConnect();

    /**
     * <p>Gets the flag value whether the parameter of getAutoConnect() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of autoConnect.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getAutoConnectCapability();

    /**
     * <p>Gets the bluetooth device name.<p>
     *
     * return The bluetooth device name.
     */
    public String getBluetoothDeviceName();

    /**
     * <p>Gets the flag value whether the parameter of getBluetoothDeviceName() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of bluetoothDeviceName.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDeviceNameCapability();

    /**
     * <p>Gets the current bluetooth diagnostic mode settings value.<p>
     *
     * return The current bluetooth diagnostic mode settings value.
     */
    public boolean getBluetoothDiagnosticMode();

    /**
     * <p>Gets the flag value whether the parameter of getBluetoothDiagnosticMode() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of bluetoothDiagnosticMode.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability();

    /**
     * <p>Gets the current device type of printer.<p>
     *
     * return The current device type of printer.
     */
    public StarBluetoothManager.StarDeviceType getDeviceType();

    /**
     * <p>Gets whether the discovery permission is allowed or not.<p>
     *
     * return The boolean value 'true' is allowed. The boolean value 'false' is not allowed.
     */
    public boolean getDiscoveryPermission();

    /**
     * <p>Gets the flag value whether the parameter of getDiscoveryPermission() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of discoveryPermission.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getDiscoveryPermissionCapability();

    /**
     * <p>Gets whether the pairing permission is allowed or not.<p>
     *
     * return The boolean value 'true' is allowed. The boolean value 'false' is not allowed.
     */
    public boolean getPairingPermission();

    /**
     * <p>Gets the flag value whether the parameter of getPairingPermission() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of pairingPermission.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getPairingPermissionCapability();

    /**
     * <p>Gets the current pin code.<p>
     *
     * return The current pin code.
     */
    public String getPinCode();

    /**
     * <p>Gets the flag value whether the parameter of getPinCode() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of pinCode.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getPinCodeCapability();

    /**
     * <p>Gets the port name.<p>
     *
     * @return The port name
     */
    public String getPortName();

    /**
     * <p>Gets the port settings.<p>
     *
     * @return The port settings
     */
    public String getPortSettings();

    /**
     * <p>Gets the current security type.<p>
     *
     * return The current security type.
     */
    public StarBluetoothManager.StarBluetoothSecurity getSecurityType();

    /**
     * <p>Gets the flag value whether the parameter of getSecurityType() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of securityType.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getSecurityTypeCapability();

    /**
     * <p>Gets the timeout in millseconds.<p>
     *
     * @return the timeout in millseconds.
     */
    public int getTimeoutMillis();

    /**
     * <p>Gets the current iOS port name.<p>
     *
     * return The iOS port name.
     */
    public String getiOSPortName();

    /**
     * <p>Gets the flag value whether the parameter of getiOSPortName() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of iOSPortName.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getiOSPortNameCapability();

    /**
     * <p>Gets the status of port.<p>
     *
     * @return the status of port.
     */
    public boolean isOpened();

    /**
     * <p>Reads settings from printer to local StarIOPortSettings.<p>
     *
     * @throws StarIOPortException
     */
    public void loadSetting() throws StarIOPortException;

    /**
     * <p>Opens the port.<p>
     *
     * @throws StarIOPortException
     */
    public void open() throws StarIOPortException;

    /**
     * <p>Sets the whether the autoconnection is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setAutoConnect(boolean isPermission);

    /**
     * <p>Sets the bluetooth device name. A valid name is allowed with 1 to 16 characters.<p>
     *
     * @param bluetoothDeviceName The bluetooth device name.
     * @throws StarIOPortException
     */
    public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException;

    /**
     * <p>Sets the bluetooth diagnostic mode settings.<p>
     *
     * param The boolean value 'true' is enable. The boolean valude 'false' is disable.
     */
    public void setBluetoothDiagnosticMode(boolean isPermission);

    /**
     * <p>Sets the whether the discovery permission is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setDiscoveryPermission(boolean isPermission);

    /**
     * <p>Sets the whether the pairing permission is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setPairingPermission(boolean isPermission);

    /**
     * <p>Sets the pin code. A valid code is allowed with 4 to 16 characters.<p>
     *
     * @param pinCode The pin code.
     * @throws StarIOPortException
     */
    public void setPinCode(String pinCode) throws StarIOPortException;

    /**
     * <p>Sets the security type.<p>
     *
     * The security types you can set are:
     *
     * <pre>
     *   StarBluetoothSecurity.SSP;
     *   StarBluetoothSecurity.PINCODE;
     * </pre>
     *
     *
     * or you can disable this value:
     *
     * <pre>
     *	 StarBluetoothSecurity.DISABLE;
     * </pre>
     *
     * @param securityType The security type.
     */
    public void setSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType);

    /**
     * <p>Sets the iOS port name. A valid name is allowed with 1 to 16 characters.<p>
     *
     * @param iOSPortName The iOS port name.
     * @throws StarIOPortException
     */
    public void setiOSPortName(String iOSPortName) throws StarIOPortException;
}
