package com.starmicronics.stario;

import android.os.SystemClock;

/**
 * <p>The class provides the settings of the bluetooth port.<p>
 *
 */
public class BluetoothPortSettings implements BluetoothSettings {

    // Port information.
    private StarIOPort port   = null;
    /**
     * Per instance, so open() uses the port name and settings given to this object's constructor.
     */
    private String portName;
    private String portSettings;
    private int timeoutMillis = 10000;

    private String bluetoothDeviceName   = null;
    private String iOSPortName           = null;
    private String pinCode               = null;

    private boolean opened          = false;
    private boolean autoConnect     = false;
    private boolean pairingPermission    = true;
    private boolean discoveryPermission  = true;
    private boolean bluetoothDiagnosticMode	= true;

    private StarBluetoothManager.StarBluetoothSecurity securityType = StarBluetoothManager.StarBluetoothSecurity.SSP;
    private StarBluetoothManager.StarDeviceType deviceType	   = StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter;

    /**
     * Each capability starts from the one before it or from noSupportCapability, and nothing
     * in this class assigns them again.
     */
    private StarBluetoothManager.StarBluetoothSettingCapability pinCodeCapability = StarBluetoothManager.StarBluetoothSettingCapability.SUPPORT;
    private StarBluetoothManager.StarBluetoothSettingCapability bluetoothDeviceNameCapability = pinCodeCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability iOSPortNameCapability = bluetoothDeviceNameCapability;

    private StarBluetoothManager.StarBluetoothSettingCapability noSupportCapability = StarBluetoothManager.StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothManager.StarBluetoothSettingCapability securityTypeCapability = iOSPortNameCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability	autoConnectCapability = securityTypeCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability	pairingPermissionCapability = autoConnectCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability discoveryPermissionCapability = noSupportCapability;
    private StarBluetoothManager.StarBluetoothSettingCapability bluetoothDiagnosticModeCapability = discoveryPermissionCapability;

    private static final String okResponse    = "\r\nOK\r\n";
    private static final String errorResponse = "\r\nERROR\r\n";

    /**
     * <p>Parameter construction.</p>
     *
     * @param portName       The bluetooth port name connected to a printer, e.g. "BT:00:11:22:33:FF".
     * @param portSettings   port settings for printer connections.
     * @param timeoutMillis  Timeout for sending/reading data to printer in milliseconds.
     * @param deviceType   	 device type.
     * @throws StarIOPortException
     */
    public BluetoothPortSettings(String portName, String portSettings, int timeoutMillis, StarBluetoothManager.StarDeviceType deviceType) throws StarIOPortException {
        // Only non-portable device types are accepted. A null deviceType passes this check.
        if (deviceType == StarBluetoothManager.StarDeviceType.StarDeviceTypePortablePrinter) {
            throw new StarIOPortException("The portable printer is not supported.");
        }

        // The prefix match is case-sensitive, and a null portName throws NullPointerException
        // here.
        if (!portName.startsWith("BT:")) {
            throw new StarIOPortException("This fuction is available form the bluetooth interface.");
        }

        this.portName   = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.deviceType = deviceType;
    }

    /**
     * Polls the port every 200 ms, adding each read to one buffer, until the reply holds an OK or
     * ERROR line or timeoutMillis has passed. A null name returns as soon as OK is seen. Otherwise
     * it returns the text starting at the first match of name and keeps waiting while OK has
     * arrived but name has not.
     */
    private String readResponse(String name, int len, int timeoutMillis) throws StarIOPortException {
        byte[] readBuffer = new byte[512];
        long startTime = System.currentTimeMillis();
        int totalRead = 0;

        // The elapsed time is checked only at the top of the loop, so the last pass can end up to
        // one 200 ms sleep plus one read past the timeout.
        while (System.currentTimeMillis() - startTime <= timeoutMillis) {
            SystemClock.sleep(200);

            // Reads into the free tail of the buffer, so bytes from earlier passes stay in front
            // and the reply builds up across reads.
            int len_tmp = port.readPort(readBuffer, totalRead, readBuffer.length - totalRead);
            if (len_tmp < 0) {
                throw new StarIOPortException("Could not read the response data.");
            }

            totalRead += len_tmp;

            // The whole buffer read so far is decoded again on every pass, so a marker split
            // across two reads is still found.
            byte[] total = new byte[totalRead];
            System.arraycopy(readBuffer, 0, total, 0, totalRead);

            String tmpStr = new String(total);

            // ERROR is checked before OK, so a reply holding both throws.
            if (tmpStr.indexOf(errorResponse) != -1) {
                throw new StarIOPortException("Returned the error response from printer.");
            }

            if (tmpStr.indexOf(okResponse) != -1) {
                if ((name == null) || (name == "")) {
                    return okResponse;
                }

                int nLoc = tmpStr.indexOf(name);

                if (nLoc == -1) {
                    continue;
                }

                String tmp0Str = tmpStr.substring(nLoc);

                // A len of 0 returns everything after the name, including the trailing OK line.
                if (len == 0) {
                    tmp0Str = tmp0Str.substring(0);
                } else {
                    // For example, name "*AILBA:" (7 chars) with len 12 returns 19 chars.
                    tmp0Str = tmp0Str.substring(0, name.length() + len);
                }

                return tmp0Str;
            }
        }

        throw new StarIOPortException("Occured the timeout during reading the response data.");
    }

    /**
     * Used only by close(). It sends AT*ADDM and waits for OK.
     */
    private void reset() throws StarIOPortException {
        if (port == null) {
            throw new StarIOPortException("The port is null");
        }

        byte[] packet = String.format("AT*ADDM\r").getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Code mapping: SSP sends 4, DISABLE sends 1, anything else sends 2. querySecurityType reads 4
     * back as SSP, 2 as PINCODE and 1 as DISABLE.
     */
    private void writeSecurityType(StarBluetoothManager.StarBluetoothSecurity type) throws StarIOPortException {
        String security;

        if (securityType == StarBluetoothManager.StarBluetoothSecurity.SSP) {
            security = "4";
        } else if (securityType == StarBluetoothManager.StarBluetoothSecurity.DISABLE) {
            security = "1";
        } else {
            security = "2";
        }
        byte[] packet = String.format("AT*AGSM=%s,1\r", security).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    private void writeBluetoothDeviceName(String name) throws StarIOPortException {
        byte[] packet = String.format("AT*AGLN=\"%s\",1\r", name).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    private void openPort(String portName, String portSettings) throws StarIOPortException {
        // Open port
        port = StarIOPort.getPort(portName, portSettings, timeoutMillis);
        // Together with initialize, this puts at least 4.2 s of fixed sleep into every successful
        // open(): 1500 + 1000 + 1500 + one 200 ms poll.
        SystemClock.sleep(1500);
    }

    /**
     * Sends three commands in order: ADDCP (0 permit, 255 deny), ADNRP (1 auto, 0 none), then the
     * ADWDRP parsing rules. An ERROR partway stops the rest and leaves the earlier ones applied.
     */
    private void writePermissions(boolean isPermission) throws StarIOPortException {
        String permission = "0";   // permit

        if (!isPermission) {
            // deny
            permission = "255";
        }

        byte[] packet = String.format("AT*ADDCP=%s,1\r", permission).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);

        if (isPermission) {
            permission = "1";      //auto connection
        } else {
            permission = "0";      //no support automatic connection
        }

        packet = String.format("AT*ADNRP=%s,1\r", permission).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);


        /* Writting Parsing Rules for Incoming Data Calling */
        String macAddress    = "";
        int matchingAddress  = 0;
        int matchingNotifyRule = 2;          //Matching MAC Address Auto-notification.
        int destinationMode = 1;           //Destination Address Matching Mode.
        String volumeCmdFullField = "\"\""; //Character String Field.

        if (isPermission) {
            macAddress = "0012F3112233";    //MAC Address is auto-notification.
        } else {
            macAddress = "000000000000";  //No Address.
            matchingNotifyRule = 0;      //Disable Auto-notification.
            matchingAddress = 0;         //ALL Address Allowed.
            destinationMode = 0;         //Destination Address Matching Mode.
        }

        // matching data
        String parsingRules = String.format("%s,%s,%s,%s,%s", matchingAddress, macAddress, matchingNotifyRule, destinationMode, volumeCmdFullField);

        /* Writting Parsing Rules for Incoming Data Calling */
        packet = String.format("AT*ADWDRP=%s,1\r", parsingRules).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Runs once per open(). It waits 1 s, sends the three-byte sequence, waits 1.5 s, then
     * requires an AILBA reply within the timeout, or open() fails.
     */
    private void initialize() throws StarIOPortException {
        String name = "*AILBA:";

        if (port == null) {
            throw new StarIOPortException("The port is null");
        }
        SystemClock.sleep(1000);

        // Use this redInfo after connecting printer
        byte[] redInfo = new byte[]{(byte) 0x2F, (byte) 0x2F, (byte) 0x2F};

        port.writePort(redInfo, 0, redInfo.length);
        SystemClock.sleep(1500);

        byte[] packet = String.format("AT*AILBA?\r").getBytes();

        port.writePort(packet, 0, packet.length);

        readResponse(name, 12, timeoutMillis);
    }

    private void writePinCode(String pinCode) throws StarIOPortException {
        // Lengths 1 to 16 pass this check.
        if ((pinCode.length() < 1) || (pinCode.length() > 16)) {
            throw new StarIOPortException("The length of entered pin code was invalid. Valid length is from 1 to 16.");
        }

        byte[] packet = String.format("AT*AGFP=\"%s\",1\r", pinCode).getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * Reads the current ADIPS line and keeps everything after its second quote, then writes it
     * back behind the new quoted name. For example, a reply *ADIPS:"old",5 sends
     * AT*ADIPS="new",5,1.
     */
    private void writeiOSPortName(String iOSPortName) throws StarIOPortException {
        String name = "*ADIPS:";
        byte[] packet = String.format("AT*ADIPS?\r").getBytes();

        String data         = "";
        port.writePort(packet, 0, packet.length);
        String tmpStr       = readResponse(name, 0, timeoutMillis);
        data 				= tmpStr.substring(0, tmpStr.indexOf("\r"));
        String	tmpStr0		= data.substring(data.indexOf("\"") + 1);
        String	tmpStr1		= tmpStr0.substring(tmpStr0.indexOf("\"") + 1);
        packet = String.format("AT*ADIPS=\"%s\"%s,1\r", iOSPortName, tmpStr1).getBytes();
        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * True only when ADDCP reports 0 (permit) and ADNRP reports 1 (auto). Any other reply counts
     * as false.
     */
    private boolean queryPermissions() throws StarIOPortException {
        String name = "*ADDCP:";

        byte[] packet = String.format("AT*ADDCP?\r").getBytes();

        port.writePort(packet, 0, packet.length);
        String tmpStr = readResponse(name, 0, timeoutMillis);
        int ret0      = 0;  //permit: 0, deny: 255
        int ret1      = 0;  //auto connection  1:auto connection, 0No auto connection

        if (tmpStr.startsWith(name + "0")) {
            ret0 = 1;
        } else if (tmpStr.startsWith(name + "255")) {
            ret0 = 0;
        }

        name = "*ADNRP:";

        packet = String.format("AT*ADNRP?\r").getBytes();

        port.writePort(packet, 0, packet.length);
        tmpStr = readResponse(name, 0, timeoutMillis);

        if (tmpStr.startsWith(name + "1")) {
            ret1 = 1;
        } else if (tmpStr.startsWith(name + "0")) {
            ret1 = 0;
        }
        boolean result = false;

        if ((ret0 != 0) && (ret1 != 0)) {
            result = true;  //auto connection
        }

        return result;
    }

    /**
     * Returns the text between the first two quotes of the AGLN reply.
     */
    private String queryDeviceName() throws StarIOPortException {
        String name = "*AGLN:";

        byte[] packet = String.format("AT*AGLN?\r").getBytes();

        port.writePort(packet, 0, packet.length);
        String tmpStr = readResponse(name, 0, timeoutMillis);
        String tmp0Str = tmpStr.substring(tmpStr.indexOf("\"") + 1);

        tmpStr = tmp0Str.substring(0, tmp0Str.indexOf("\""));

        return tmpStr;
    }

    /**
     * True unless the reply is 1. This matches writePairingPermission, which sends 2 for allowed
     * and 1 for denied.
     */
    private boolean queryPairingPermission() throws StarIOPortException {
        String name = "*AGPM:";

        byte[] packet = String.format("AT*AGPM?\r").getBytes();

        port.writePort(packet, 0, packet.length);
        String tmpStr = readResponse(name, 0, timeoutMillis);

        return (tmpStr.startsWith(name + "1") == false);
    }

    /**
     * Code 1, written for DISABLE, returns DISABLE. Any code other than 1, 2 or 4 returns null, so
     * loadSetting can leave securityType null.
     */
    private StarBluetoothManager.StarBluetoothSecurity querySecurityType() throws StarIOPortException {
        String name = "*AGSM:";

        byte[] packet = String.format("AT*AGSM?\r").getBytes();

        port.writePort(packet, 0, packet.length);

        String tmpStr = readResponse(name, 0, timeoutMillis);

        if (tmpStr.startsWith(name + "2")) {
            return StarBluetoothManager.StarBluetoothSecurity.PINCODE;
        } else if (tmpStr.startsWith(name + "4")) {
            return StarBluetoothManager.StarBluetoothSecurity.SSP;
        } else if (tmpStr.startsWith(name + "1")) {
            return StarBluetoothManager.StarBluetoothSecurity.DISABLE;
        } else {
            return null;
        }
    }

    private String queryiOSPortName() throws StarIOPortException {
        String name = "*ADIPS:";

        byte[] packet = String.format("AT*ADIPS?\r").getBytes();

        port.writePort(packet, 0, packet.length);
        String tmpStr = readResponse(name, 0, timeoutMillis);

        String tmp0Str = tmpStr.substring(tmpStr.indexOf("\"") + 1);
        return tmp0Str.substring(0, tmp0Str.indexOf("\""));
    }

    /**
     * Allowed sends 2 and denied sends 1.
     */
    private void writePairingPermission() throws StarIOPortException {
        byte[] packet;
        if (pairingPermission) {
            packet = String.format("AT*AGPM=2,1\r").getBytes();

        } else
            packet = String.format("AT*AGPM=1,1\r").getBytes();

        port.writePort(packet, 0, packet.length);
        readResponse(null, 0, timeoutMillis);
    }

    /**
     * <p>Write the bluetooth settings to a printer.<p>
     *
     * @throws StarIOPortException
     */
    public void apply() throws StarIOPortException {
        if (isOpened() == false) {
            throw new StarIOPortException("Do not open a port.");
        }

        if (bluetoothDeviceName != null) {
            writeBluetoothDeviceName(bluetoothDeviceName);
        }

        if (iOSPortName != null) {
            writeiOSPortName(iOSPortName);
        }

        // Rejected here rather than in the setters, so setAutoConnect and setSecurityType can be
        // called in either order.
        if ((autoConnect == true) &&
            (securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE)) {
            throw new StarIOPortException("When securityType is PINCODE, autoConnect can not set \"true\".");
        }

        writePermissions(autoConnect);

        writeSecurityType(securityType);

        if (securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE) {
            writePermissions(false);
        }

        if (pinCode != null) {
            writePinCode(pinCode);
        }

        writePairingPermission();
    }

    /**
     * <p>Closes the port.<p>
     *
     */
    public void close() {
        try {
            if (port != null) {
                reset();
            }
        } catch (StarIOPortException exception) {
            throw sneakyThrow(exception);
        } finally {
            StarIOPort.releasePort(port);
            port = null;
            opened = false;
        }
    }

    /**
     * <p>Gets whether the autoconnection is allowed or not.<p>
     *
     * return The boolean value 'true' is auto connecting. The boolean value 'false' is manual connecting.
     */
    public boolean getAutoConnect() {
        return autoConnect;
    }

    /**
     * <p>Gets the flag value whether the parameter of getAutoConnect() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of autoConnect.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getAutoConnectCapability() {
        return autoConnectCapability;
    }

    /**
     * <p>Gets the bluetooth device name.<p>
     *
     * return The bluetooth device name.
     */
    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    /**
     * <p>Gets the flag value whether the parameter of getBluetoothDeviceName() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of bluetoothDeviceName.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
        return bluetoothDeviceNameCapability;
    }

    /**
     * <p>Gets the current bluetooth diagnostic mode settings value.<p>
     *
     * return The current bluetooth diagnostic mode settings value.
     */
    public boolean getBluetoothDiagnosticMode() {
        return bluetoothDiagnosticMode;
    }

    /**
     * <p>Gets the flag value whether the parameter of getBluetoothDiagnosticMode() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of bluetoothDiagnosticMode.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability() {
        return bluetoothDiagnosticModeCapability;
    }

    /**
     * <p>Gets the current device type of printer.<p>
     *
     * return The current device type of printer.
     */
    public StarBluetoothManager.StarDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * <p>Gets whether the discovery permission is allowed or not.<p>
     *
     * return The boolean value 'true' is allowed. The boolean value 'false' is not allowed.
     */
    public boolean getDiscoveryPermission() {
        return discoveryPermission;
    }

    /**
     * <p>Gets the flag value whether the parameter of getDiscoveryPermission() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of discoveryPermission.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getDiscoveryPermissionCapability() {
        return discoveryPermissionCapability;
    }

    /**
     * <p>Gets whether the pairing permission is allowed or not.<p>
     *
     * return The boolean value 'true' is allowed. The boolean value 'false' is not allowed.
     */
    public boolean getPairingPermission() {
        return pairingPermission;
    }

    /**
     * <p>Gets the flag value whether the parameter of getPairingPermission() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of pairingPermission.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getPairingPermissionCapability() {
        return pairingPermissionCapability;
    }

    /**
     * <p>Gets the current pin code.<p>
     *
     * return The current pin code.
     */
    public String getPinCode() {
        return pinCode;
    }

    /**
     * <p>Gets the flag value whether the parameter of getPinCode() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of pinCode.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getPinCodeCapability() {
        return pinCodeCapability;
    }

    /**
     * <p>Gets the port name.<p>
     *
     * @return The port name
     */
    public String getPortName() {
        return portName;
    }

    /**
     * <p>Gets the port settings.<p>
     *
     * @return The port settings
     */
    public String getPortSettings() {
        return portSettings;
    }

    /**
     * <p>Gets the current security type.<p>
     *
     * return The current security type.
     */
    public StarBluetoothManager.StarBluetoothSecurity getSecurityType() {
        return securityType;
    }

    /**
     * <p>Gets the flag value whether the parameter of getSecurityType() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of securityType.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getSecurityTypeCapability() {
        return securityTypeCapability;
    }

    /**
     * <p>Gets the timeout in millseconds.<p>
     *
     * @return The timeout in millseconds.
     */
    public int getTimeoutMillis() {
        return timeoutMillis; // millisecond
    }

    /**
     * <p>Gets the current iOS port name.<p>
     *
     * return The iOS port name.
     */
    public String getiOSPortName() {
        return iOSPortName;
    }

    /**
     * <p>Gets the flag value whether the parameter of getiOSPortName() is supported or not.<p>
     *
     * return The StarBluetoothSettingCapability value of iOSPortName.
     */
    public StarBluetoothManager.StarBluetoothSettingCapability getiOSPortNameCapability() {
        return iOSPortNameCapability;
    }

    /**
     * <p>Gets the status of port.<p>
     *
     * @return the status of port.
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * <p>Reads settings from printer to local StarIOPortSettings.<p>
     *
     * @throws StarIOPortException
     */
    public void loadSetting() throws StarIOPortException {
        if (isOpened() == false) {
            throw new StarIOPortException("Do not open a port.");
        }

        bluetoothDeviceName = queryDeviceName();
        iOSPortName 		= queryiOSPortName();
        autoConnect 		= queryPermissions();
        securityType 		= querySecurityType();
        pairingPermission 	= queryPairingPermission();
    }

    /**
     * <p>Opens the port.<p>
     *
     * @throws StarIOPortException
     */
    public void open() throws StarIOPortException {
        if (isOpened()) {
            return;
        }

        try {
            openPort(portName, portSettings);
            initialize();
            // Set only after initialize has received its reply.
            opened = true;
        } catch (StarIOPortException exception) {
            StarIOPort.releasePort(port);
            port = null;
            opened = false;

            throw exception;
        }
    }

    /**
     * <p>Sets the whether the autoconnection is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setAutoConnect(boolean isPermission) {
        autoConnect = isPermission;
    }

    /**
     * <p>Sets the bluetooth device name. A valid name is allowed with 1 to 16 characters.<p>
     *
     * @param bluetoothDeviceName The bluetooth device name.
     * @throws StarIOPortException
     */
    public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException {
        // Null clears the name, and apply() then leaves the device name as it is.
        if (bluetoothDeviceName == null) {
            this.bluetoothDeviceName = null;
            return;
        }

        if ((bluetoothDeviceName.length() < 1) || (bluetoothDeviceName.length() > 16)) {
            throw new StarIOPortException("Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());
        }

        // Quotes, carriage returns and non-ASCII characters are rejected, so the name cannot break
        // the quoted AGLN argument it is sent in.
        if (bluetoothDeviceName.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$") == false) {
            throw new StarIOPortException("Invalid bluetooth device name characters.");
        }

        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    /**
     * <p>Sets the bluetooth diagnostic mode settings.<p>
     *
     * param The boolean value 'true' is enable. The boolean valude 'false' is disable.
     */
    public void setBluetoothDiagnosticMode(boolean isPermission) {
        bluetoothDiagnosticMode = isPermission;
    }

    /**
     * <p>Sets the whether the discovery permission is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setDiscoveryPermission(boolean isPermission) {
        discoveryPermission = isPermission;
    }

    /**
     * <p>Sets the whether the pairing permission is allowed or not.<p>
     *
     * param isPermission The boolean value 'ture' is permission. The boolean valude 'false' is denial.
     */
    public void setPairingPermission(boolean isPermission) {
        // Under SSP or PINCODE the argument is ignored and pairing stays allowed. Call
        // setSecurityType(DISABLE) first for a false value to take effect.
        switch (securityType) {
            case SSP:
            case PINCODE:
                pairingPermission = true;
                break;
            default:
                pairingPermission = isPermission;
        }
    }

    /**
     * <p>Sets the pin code. A valid code is allowed with 4 to 16 characters.<p>
     *
     * @param pinCode The pin code.
     * @throws StarIOPortException
     */
    public void setPinCode(String pinCode) throws StarIOPortException {
        // Null clears the code, and apply() then sends no pin.
        if (pinCode == null) {
            this.pinCode = null;
            return;
        }

        // Values stored here are always 4 to 16 alphanumerics, which also passes the 1 to 16 check
        // in writePinCode.
        if (pinCode.length() < 4 || pinCode.length() > 16) {
            throw new StarIOPortException("Invalid pincode characters length. length = " + pinCode.length());
        }

        if (pinCode.matches("^[0-9a-zA-Z]+$") == false) {
            throw new StarIOPortException("Invalid pincode characters.");
        }

        this.pinCode = pinCode;
    }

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
    public void setSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType) {
        // Moving to SSP or PINCODE forces pairingPermission to true. Moving to DISABLE keeps
        // whatever was set before.
        switch (securityType) {
            case SSP:
            case PINCODE:
                pairingPermission = true;
            default:
                break;
        }

        this.securityType = securityType;
    }

    /**
     * <p>Sets the iOS port name. A valid name is allowed with 1 to 16 characters.<p>
     *
     * @param iOSPortName The iOS port name.
     * @throws StarIOPortException
     */
    public void setiOSPortName(String iOSPortName) throws StarIOPortException {
        if (iOSPortName == null) {
            this.iOSPortName = null;
            return;
        }

        if ((iOSPortName.length() < 1) || (iOSPortName.length() > 16)) {
            throw new StarIOPortException("Invalid iOS port name length. length = " + iOSPortName.length());
        }

        // Same character set as the device name, so the quoted ADIPS argument stays intact.
        if (iOSPortName.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$") == false) {
            throw new StarIOPortException("Invalid iOS port name characters.");
        }

        this.iOSPortName = iOSPortName;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
