/*
 * Wraps one Bluetooth settings object, chosen by device type, and forwards nearly every
 * BluetoothSettings call to it. The constructor builds a BluetoothPort for portable printers or a
 * BluetoothPortSettings otherwise, then accepts only port names that start with "BT:". Port name,
 * settings, timeout and device type are answered from this object's own fields. Every other getter
 * and setter, along with open, loadSetting, apply and close, goes straight to the delegate, so any
 * call order those need is the delegate's rule and not enforced here.
 */
package com.starmicronics.stario;

public class StarBluetoothManager implements BluetoothSettings {
    /**
     * Values handed to and read back from the delegate's security setting, unchanged by this
     * class.
     */
    public enum StarBluetoothSecurity {
        DISABLE,
        SSP,
        PINCODE
    }

    /**
     * Result type of every ...Capability getter; the value always comes from the delegate.
     */
    public enum StarBluetoothSettingCapability {
        SUPPORT,
        NOSUPPORT
    }

    /**
     * Decides the delegate class in the constructor: only StarDeviceTypePortablePrinter selects
     * BluetoothPort.
     */
    public enum StarDeviceType {
        StarDeviceTypeDesktopPrinter,
        StarDeviceTypePortablePrinter
    }

    /**
     * Each instance keeps the port name and settings it was constructed with.
     */
    private String portName = null;
    /**
     * Kept here so getPortSettings answers without asking the delegate.
     */
    private String portSettings = null;
    /**
     * Target of all forwarded calls; assigned once in the constructor and never replaced
     * afterwards.
     */
    private BluetoothSettings delegate;
    /**
     * Returned by getDeviceType; the delegate was built with this same value.
     */
    private StarBluetoothManager.StarDeviceType deviceType;
    /**
     * Returned by getTimeoutMillis; the 10000 assigned first is replaced by the argument whenever
     * construction succeeds.
     */
    private int timeoutMillis;

    /**
     * Builds the delegate first and checks the port name only afterwards. A name without the
     * case-sensitive "BT:" prefix, such as "bt:printer", therefore still gets a delegate
     * constructed before the StarIOPortException is thrown. An exception from the delegate's own
     * constructor propagates before the prefix is checked. A null portName throws
     * NullPointerException at startsWith, also after the delegate exists.
     */
    public StarBluetoothManager(String portName, String portSettings, int timeoutMillis, StarBluetoothManager.StarDeviceType deviceType) throws StarIOPortException {
        this.delegate = null;
        // Placeholders that the success path below overwrites with the constructor arguments.
        this.timeoutMillis = 10000;
        this.deviceType = StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter;
        // A null deviceType is not equal to StarDeviceTypePortablePrinter, so it falls through to
        // BluetoothPortSettings and is then stored as null.
        this.delegate = deviceType == StarBluetoothManager.StarDeviceType.StarDeviceTypePortablePrinter ? new BluetoothPort(portName, portSettings, timeoutMillis, deviceType) : new BluetoothPortSettings(portName, portSettings, timeoutMillis, deviceType);
        if (portName.startsWith("BT:")) {
            this.portName = portName;
            this.portSettings = portSettings;
            this.timeoutMillis = timeoutMillis;
            this.deviceType = deviceType;
            return;
        }
        throw new StarIOPortException("This fuction is available form the bluetooth interface.");
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void apply() throws StarIOPortException {
        this.delegate.apply();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void close() {
        this.delegate.close();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public boolean getAutoConnect() {
        return this.delegate.getAutoConnect();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getAutoConnectCapability() {
        return this.delegate.getAutoConnectCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public String getBluetoothDeviceName() {
        return this.delegate.getBluetoothDeviceName();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
        return this.delegate.getBluetoothDeviceNameCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public boolean getBluetoothDiagnosticMode() {
        return this.delegate.getBluetoothDiagnosticMode();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
        return this.delegate.getBluetoothDiagnosticModeCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarDeviceType getDeviceType() {
        return this.deviceType;
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public boolean getDiscoveryPermission() {
        return this.delegate.getDiscoveryPermission();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
        return this.delegate.getDiscoveryPermissionCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public boolean getPairingPermission() {
        return this.delegate.getPairingPermission();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getPairingPermissionCapability() {
        return this.delegate.getPairingPermissionCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public String getPinCode() {
        return this.delegate.getPinCode();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getPinCodeCapability() {
        return this.delegate.getPinCodeCapability();
    }

    /**
     * Returns the port name given to this manager's constructor.
     */
    @Override // com.starmicronics.stario.BluetoothSettings
    public String getPortName() {
        return portName;
    }

    /**
     * Returns the settings string exactly as passed, including null if the caller passed null.
     */
    @Override // com.starmicronics.stario.BluetoothSettings
    public String getPortSettings() {
        return portSettings;
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSecurity getSecurityType() {
        return this.delegate.getSecurityType();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getSecurityTypeCapability() {
        return this.delegate.getSecurityTypeCapability();
    }

    /**
     * Reports the constructor argument as given; no range check is made, so zero or negative
     * values come back unchanged.
     */
    @Override // com.starmicronics.stario.BluetoothSettings
    public int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public String getiOSPortName() {
        return this.delegate.getiOSPortName();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public StarBluetoothManager.StarBluetoothSettingCapability getiOSPortNameCapability() {
        return this.delegate.getiOSPortNameCapability();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public boolean isOpened() {
        return this.delegate.isOpened();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void loadSetting() throws StarIOPortException {
        this.delegate.loadSetting();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void open() throws StarIOPortException {
        this.delegate.open();
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setAutoConnect(boolean enabled) {
        this.delegate.setAutoConnect(enabled);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setBluetoothDeviceName(String deviceName) throws StarIOPortException {
        this.delegate.setBluetoothDeviceName(deviceName);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setBluetoothDiagnosticMode(boolean enabled) {
        this.delegate.setBluetoothDiagnosticMode(enabled);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setDiscoveryPermission(boolean enabled) {
        this.delegate.setDiscoveryPermission(enabled);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setPairingPermission(boolean enabled) {
        this.delegate.setPairingPermission(enabled);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setPinCode(String pinCode) throws StarIOPortException {
        this.delegate.setPinCode(pinCode);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setSecurityType(StarBluetoothManager.StarBluetoothSecurity starBluetoothSecurity) {
        this.delegate.setSecurityType(starBluetoothSecurity);
    }

    @Override // com.starmicronics.stario.BluetoothSettings
    public void setiOSPortName(String iOSPortName) throws StarIOPortException {
        this.delegate.setiOSPortName(iOSPortName);
    }
}
