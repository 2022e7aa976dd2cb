/*
 * Configures the Bluetooth settings of a printer reached through a StarIOPort whose name starts
 * with "BT:". A caller constructs it and calls open, optionally calls loadSetting to pull the
 * current values and capabilities from the printer, stages new values through the setters, then
 * calls apply, and finally calls close to release the port. Every exchange writes an escape
 * sequence and reads a reply. Read commands go through readMatchingResponse, which expects the
 * command echoed back, then data, then a 0x00 terminator. Write commands go through readResponse,
 * whose last byte is taken as the status. The capability fields are shared state filled by the
 * readSettings pass, and apply consults them to decide which writes to send.
 */
package com.starmicronics.stario;

import android.os.SystemClock;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPort implements BluetoothSettings
{
    /**
     * Null until open succeeds and set back to null by close. Every read and write helper
     * dereferences it, so they may run only while the port is open; readSettings and apply enforce
     * this through isOpened.
     */
    private StarIOPort port = null;
    /**
     * The 10 s default is always replaced by the constructor argument. It bounds every reply wait
     * in both reader methods and is also handed to StarIOPort.getPort.
     */
    private int timeoutMillis = 10 * 1000;

    private String portName;
    private String portSettings;

    /**
     * Staged values. They come either from the setters or from loadSetting. A null string here
     * makes apply skip that write instead of sending an empty value.
     */
    private String  bluetoothDeviceName        =  null;
    private String  iOSPortName                =  null;
    private String  bluetoothDeviceNameSetting =  null;
    private String  pinCode                    =  null;
    /**
     * Set only by a successful open and cleared by close or by a failed open.
     */
    private boolean opened                     =  false;
    private boolean autoConnect                =  false;
    private boolean pairingPermission          =  true;
    private boolean discoveryPermission        =  true;
    private boolean bluetoothDiagnosticMode    =  true;
    private StarBluetoothManager.StarBluetoothSecurity securityType                 =    StarBluetoothManager.StarBluetoothSecurity.DISABLE;
    private StarBluetoothManager.StarDeviceType        deviceType                   =    StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter;

    /**
     * Set at the end of readSettings. apply uses it to fetch capabilities at most once per
     * instance. close does not reset it, so after a reopen apply reuses the capabilities read
     * earlier.
     */
    private boolean                     settingsLoaded                   = false;
    /**
     * Each capability starts as NOSUPPORT, so the capability getters report NOSUPPORT until
     * loadSetting or apply has queried the printer.
     */
    private StarBluetoothSettingCapability   pinCodeCapability         = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   bluetoothDeviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   iOSPortNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   bluetoothDeviceNameSettingCapability = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   securityTypeCapability     = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   autoConnectCapability      = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   pairingPermissionCapability      = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   discoveryPermissionCapability      = StarBluetoothSettingCapability.NOSUPPORT;
    private StarBluetoothSettingCapability   bluetoothDiagnosticModeCapability      = StarBluetoothSettingCapability.NOSUPPORT;


    /**
     * Only validates and stores the arguments; no port is opened until open is called.
     */
    public BluetoothPort(String portName, String portSettings, int timeout, StarDeviceType deviceType) throws StarIOPortException
    {
        super();

        // The prefix check is case sensitive. A null portName fails here with a
        // NullPointerException rather than a StarIOPortException.
        if(!portName.startsWith("BT:"))
            throw new StarIOPortException("This fuction is available form the bluetooth interface.");

        this.portName     = portName;
        this.portSettings = portSettings;
        this.timeoutMillis = timeout;
        this.deviceType = deviceType;
    }

    /**
     * Sends the pin code read command only to learn whether the printer supports it. The pin
     * itself is not kept, so getPinCode returns only what setPinCode staged.
     */
    private void detectPinCodeCapability() throws StarIOPortException
    {
        byte[] readPinCode = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x31 };
        port.writePort(readPinCode, 0, readPinCode.length);

        byte[] responseData = readMatchingResponse(readPinCode, (byte)0x00, timeoutMillis);
        // Index 5 is the first byte after the five-byte echo that readMatchingResponse has already
        // verified. A zero there is recorded as NOSUPPORT; any other byte is recorded as SUPPORT.
        if (responseData[5] == (byte)0x00)
        {
            pinCodeCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            pinCodeCapability = StarBluetoothSettingCapability.SUPPORT;
        }
    }

    /**
     * Sends an eight-byte command whose last byte carries the value and whose bytes 5 and 6 hold
     * the length 1. The reply status is then checked as in the other write helpers.
     */
    private void writeSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType) throws StarIOPortException
    {
        byte[] writeSecurityType = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x33, 0x01, 0x00, 0x31  };

        if(securityType == StarBluetoothManager.StarBluetoothSecurity.PINCODE)
        {
            // Only PINCODE changes the value byte, from 0x31 to 0x33. Any other security value is
            // sent as 0x31, which readSecurityType maps back to DISABLE.
            writeSecurityType[writeSecurityType.length - 1] = (byte)0x33;
        }

        port.writePort(writeSecurityType, 0, writeSecurityType.length);

        byte[] responseData = readResponse(timeoutMillis);
        // The status is the last byte received, and only 0x32 or 0x31 throw. For example, a
        // four-byte reply 1B 1C 26 30 ends in 0x30 and counts as success, so control falls through
        // and the method returns normally.
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Builds a header plus the raw string bytes. Bytes 5 and 6 hold the length low byte first. For
     * example, a 4-character name gives 0x04, 0x00, and 300 characters would give 0x2C, 0x01.
     */
    private void writeDeviceNameSetting(String deviceNameSetting) throws StarIOPortException
    {
        List<byte[]> commands = new ArrayList<byte[]>();

        byte[] setDeviceNameSettingArg = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x36, (byte)((deviceNameSetting.length() % 256) & 0xFF), (byte)((deviceNameSetting.length() / 256) & 0xFF) };
        // Encoded with the platform default charset. The setters admit only ASCII characters, so
        // with Android's UTF-8 default the byte count equals the character count sent in the
        // header.
        byte[] deviceNameSettingData = deviceNameSetting.getBytes();

        commands.add(setDeviceNameSettingArg);
        commands.add(deviceNameSettingData);

        byte[] writeBluetoothDeviceName = concatenate(commands);

        port.writePort(writeBluetoothDeviceName, 0, writeBluetoothDeviceName.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Replaces the port reference with whatever StarIOPort.getPort returns, using the instance
     * timeout. If getPort throws, the field is left unchanged and open handles the cleanup.
     */
    private void openPort(String portName, String portSettings) throws StarIOPortException
    {
        port = StarIOPort.getPort(portName, portSettings, timeoutMillis);
    }

    /**
     * Requires an open port. It always refreshes the pin code capability first, then either only
     * refreshes the other capabilities (true) or also stores the values read back (false). Each
     * read is a separate command and reply round trip.
     */
    private void readSettings(boolean fullSetting) throws StarIOPortException
    {
        if(isOpened() == false)
            throw new StarIOPortException("Do not open a port.");

        detectPinCodeCapability();

        if(fullSetting == true)
        {
            // Only the capabilities are refreshed; the values set by the caller are kept.
            readBluetoothDeviceName();
            readIosPortName();
            readDeviceNameSetting();
            readAutoConnect();
            readSecurityType();
            readPairingPermission();
            readDiscoveryPermission();
            readBluetoothDiagnosticMode();
         }
        else
        {
            // Overwrites any staged values, so setters called before loadSetting are discarded.
            bluetoothDeviceName        =   readBluetoothDeviceName();
            iOSPortName                =   readIosPortName();
            bluetoothDeviceNameSetting =   readDeviceNameSetting();
            autoConnect                =   readAutoConnect();
            securityType               =   readSecurityType();
            pairingPermission          =   readPairingPermission();
            discoveryPermission        =   readDiscoveryPermission();
            bluetoothDiagnosticMode    =   readBluetoothDiagnosticMode();
        }

        // Marked only after every read has succeeded. If any read throws, the flag stays false and
        // the next apply retries the whole pass.
        settingsLoaded = true;
    }

    /**
     * Reads the reply to a write command and returns as soon as four bytes are in. If they begin
     * with the three header bytes and a fourth byte of 0x30, 0x31 or 0x32, it returns a copy of
     * every byte received; otherwise it throws. Callers take the status from the last byte
     * received.
     */
    private byte[] readResponse(int timeoutMillis) throws StarIOPortException
    {
        // Only the first four bytes are ever inspected. A reply is accepted or rejected as soon as
        // at least four bytes have accumulated, even if more are still in flight.
        byte[] response = new byte[128];
        int total = 0;
        long start = System.currentTimeMillis();// msec

        while ((System.currentTimeMillis() - start) <= this.timeoutMillis)
        {
            // Appends at offset total, so bytes from earlier polls are kept in front of the new
            // ones.
            int size = port.readPort(response, total, response.length - total);
            if (size < 0)
                throw new StarIOPortException("Could not read the response data.");

            total += size;

            if(total >= 4)
            {
                if(response[0] == (byte)0x1b &&
                        response[1] == (byte)0x1c &&
                        response[2] == (byte)0x26 &&
                        (response[3] == (byte)0x30 ||
                        response[3] == (byte)0x31 ||
                        response[3] == (byte)0x32)  )
                {
                    byte[] responseData = new byte[total];
                    System.arraycopy(response, 0, responseData, 0, total);
                    return responseData;
                }
                else
                {
                    throw new StarIOPortException("Read unexpected response data.");
                }
            }
            else
            {
                // Waits 100 ms between polls only while fewer than four bytes have arrived.
                SystemClock.sleep(100L);
            }
        }

        throw new StarIOPortException("Occured the timeout during reading the response data.");
    }

    /**
     * Sums all the lengths first, then copies each array in list order into one buffer. An empty
     * list yields a zero-length array.
     */
    private static byte[] concatenate(List<byte[]> commands)
    {
        int dstSize = 0;
        for (int i = 0; i < commands.size(); i++)
        {
            dstSize += commands.get(i).length;
        }
        byte[] data = new byte[dstSize];

        int destPos = 0;
        for (int j = 0; j < commands.size(); j++)
        {
            System.arraycopy(commands.get(j), 0, data, destPos, commands.get(j).length);
            destPos += commands.get(j).length;
        }

        return data;
    }

    /**
     * Polls the port until the reply starts with the exact bytes of expectedResponse and holds the
     * terminator byte somewhere after that echo. It returns everything received so far, so callers
     * index their data from expectedResponse.length onward. If this never happens before the
     * instance timeout, it throws.
     */
    private byte[] readMatchingResponse(byte[] expectedResponse, byte startIndicateResponse, int timeoutMillis) throws StarIOPortException
    {
        byte[] response = new byte[256];
        int total = 0;

        long start = System.currentTimeMillis();// msec
        while ((System.currentTimeMillis() - start) <= this.timeoutMillis)
        {
            // Sleeps before every read, including the first, so each round trip costs at least 100
            // ms.
            SystemClock.sleep(100L);

            int size = port.readPort(response, total, response.length - total);
            if (size < 0)
                throw new StarIOPortException("Could not read the response data.");

            total += size;

            // Copies the bytes received so far on every pass, so the array returned always ends at
            // the last byte read.
            byte[] responseData = new byte[total];
            System.arraycopy(response, 0, responseData, 0, total);

            // Needs the echo plus at least two more bytes. For a five-byte command, fewer than
            // seven bytes keeps waiting.
            if(total < (expectedResponse.length + 1 + 1))
            {
                continue;
            }

            // The echo is checked only after enough bytes exist. A mismatch throws at once instead
            // of waiting for more data.
            for(int i = 0; i < expectedResponse.length; i++)
            {
                if(expectedResponse[i] != responseData[i])
                {
                    throw new StarIOPortException("Read unexpected response data.");
                }
            }

            // Scans backward from the newest byte to the first byte after the echo. For example,
            // with echo plus 'A', 'B', 0x00, the total is 8; index 7 holds 0x00, so the reply is
            // returned at once.
            for(int i = responseData.length - 1; i >= expectedResponse.length; i--)
            {
                if(responseData[i] == startIndicateResponse)
                {
                    return responseData;
                }
                else if(responseData[i] == (byte)0xFF)
                {
                    // A 0xFF met before any terminator ends this scan, and the outer loop polls
                    // again with the data accumulated so far.
                    break;
                }
            }
        }

        throw new StarIOPortException("Occured the timeout during reading the response data.");
    }

    /**
     * Same framing as writeDeviceNameSetting, but with a different selector byte at index 4. The
     * length bytes are again low byte first.
     */
    private void writeBluetoothDeviceName(String deviceName) throws StarIOPortException
    {
        List<byte[]> commands = new ArrayList<byte[]>();

        byte[] setDeviceNameArg = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x32, (byte)((deviceName.length() % 256) & 0xFF), (byte)((deviceName.length() / 256) & 0xFF) };
        byte[] deviceNameData = deviceName.getBytes();

        commands.add(setDeviceNameArg);
        commands.add(deviceNameData);

        byte[] writeBluetoothDeviceName = concatenate(commands);

        port.writePort(writeBluetoothDeviceName, 0, writeBluetoothDeviceName.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * The last byte defaults to 0x31, which readAutoConnect reads back as false. It is switched to
     * 0x30 for true, the value readAutoConnect maps to true.
     */
    private void writeAutoConnect(boolean autoConnect) throws StarIOPortException
    {
        byte[] writeAutoConnect = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x35, 0x01, 0x00, 0x31  };

        if(autoConnect == true)
        {
            writeAutoConnect[writeAutoConnect.length - 1] = (byte)0x30;
        }

        port.writePort(writeAutoConnect, 0, writeAutoConnect.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * The boolean is true only when the data byte is exactly 0x30. A supported printer returning
     * any other non-zero byte yields false. Unsupported printers also yield false, with the
     * capability set to NOSUPPORT.
     */
    private boolean readAutoConnect() throws StarIOPortException
    {
        byte[] readAutoConnect = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x35 };
        port.writePort(readAutoConnect, 0, readAutoConnect.length);

        boolean  autoConnect = false;
        byte[] responseData = readMatchingResponse(readAutoConnect, (byte)0x00, timeoutMillis);
        if (responseData[5] == (byte)0x00)
        {
            autoConnectCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            autoConnectCapability = StarBluetoothSettingCapability.SUPPORT;
            if (responseData[5] == (byte)0x30)
            {
                autoConnect = true;
            }
        }

        return autoConnect;
    }

    /**
     * Returns null when unsupported. Otherwise it returns the bytes between the echo and the final
     * byte, decoded with the default charset.
     */
    private String readDeviceNameSetting() throws StarIOPortException
    {
        byte[] commandR = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x36 };
        port.writePort(commandR, 0, commandR.length);

        byte[] responseData = readMatchingResponse(commandR, (byte)0x00, timeoutMillis);
        String readDeviceNameSetting = null;
        if (responseData[5] == (byte)0x00)
        {
            bluetoothDeviceNameSettingCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            bluetoothDeviceNameSettingCapability = StarBluetoothSettingCapability.SUPPORT;
            // Length is the total minus the five echo bytes minus the last byte. For example, echo
            // plus "AB" plus 0x00 is 8 bytes, giving new String(data, 5, 2), which is "AB".
            readDeviceNameSetting = new String(responseData, 5, responseData.length - 5 - 1);
        }

        return readDeviceNameSetting;
    }

    private void writePinCode(String pinCode) throws StarIOPortException
    {
        List<byte[]> commands = new ArrayList<byte[]>();

        // The setter limits the pin to 4 to 16 characters, so the high length byte is always 0
        // here. For example, an 8-character pin gives 0x08, 0x00.
        byte[] setPinCodeArg = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x31, (byte)((pinCode.length() % 256) & 0xFF), (byte)((pinCode.length() / 256) & 0xFF) };
        byte[] pinCodeData = pinCode.getBytes();

        commands.add(setPinCodeArg);
        commands.add(pinCodeData);

        byte[] writeBluetoothSetting = concatenate(commands);
        port.writePort(writeBluetoothSetting, 0, writeBluetoothSetting.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Uses the same boolean encoding as writeAutoConnect: 0x30 for true and 0x31 for false, in the
     * last of eight bytes.
     */
    private void writeBluetoothDiagnosticMode(boolean diagnosticMode) throws StarIOPortException
    {
        byte[] writeBluetoothDiagnosticMode = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x3A, 0x01, 0x00, 0x31  };
        if(diagnosticMode == true)
        {
            writeBluetoothDiagnosticMode[writeBluetoothDiagnosticMode.length - 1] = (byte)0x30;
        }

        port.writePort(writeBluetoothDiagnosticMode, 0, writeBluetoothDiagnosticMode.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Sends the staged iOS port name with the shared header and length framing, then checks the
     * status byte.
     */
    private void writeIosPortName(String iOSPortName) throws StarIOPortException
    {
        List<byte[]> commands = new ArrayList<byte[]>();

        byte[] setiOSPortNameArg = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x34, (byte)((iOSPortName.length() % 256) & 0xFF), (byte)((iOSPortName.length() / 256) & 0xFF)  };
        byte[] iOSPortNameData = iOSPortName.getBytes();

        commands.add(setiOSPortNameArg);
        commands.add(iOSPortNameData);

        byte[] writeiOSPortName = concatenate(commands);
        port.writePort(writeiOSPortName, 0, writeiOSPortName.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Uses the same boolean encoding as writeAutoConnect, differing only in the selector byte.
     */
    private void writeDiscoveryPermission(boolean discoveryPermission) throws StarIOPortException
    {
        byte[] writeDiscoveryPermission = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x53, 0x39, 0x01, 0x00, 0x31  };
        if(discoveryPermission == true)
        {
            writeDiscoveryPermission[writeDiscoveryPermission.length - 1] = (byte)0x30;
        }

        port.writePort(writeDiscoveryPermission, 0, writeDiscoveryPermission.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned the non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned the error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Maps the data byte like readAutoConnect: zero means unsupported, 0x30 means true, and any
     * other byte means false.
     */
    private boolean readBluetoothDiagnosticMode() throws StarIOPortException
    {
        byte[] readBluetoothDiagnosticMode = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x3A };
        port.writePort(readBluetoothDiagnosticMode, 0, readBluetoothDiagnosticMode.length);

        boolean bluetoothDiagnosticMode = false;
        byte[] responseData = readMatchingResponse(readBluetoothDiagnosticMode, (byte)0x00, timeoutMillis);
        if (responseData[5] == (byte)0x00)
        {
            bluetoothDiagnosticModeCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            bluetoothDiagnosticModeCapability = StarBluetoothSettingCapability.SUPPORT;
            if (responseData[5] == (byte)0x30)
            {
                bluetoothDiagnosticMode = true;
            }
        }

        return bluetoothDiagnosticMode;
    }

    /**
     * Decodes the name like readDeviceNameSetting. The returned string is null when the printer
     * reports no support.
     */
    private String readBluetoothDeviceName() throws StarIOPortException
    {
        byte[] readBluetoothDeviceName = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x32 };
        port.writePort(readBluetoothDeviceName, 0, readBluetoothDeviceName.length);

        byte[] responseData = readMatchingResponse(readBluetoothDeviceName, (byte)0x00, timeoutMillis);

        String deviceName = null;
        if (responseData[5] == (byte)0x00)
        {
            bluetoothDeviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            bluetoothDeviceNameCapability = StarBluetoothSettingCapability.SUPPORT;
            deviceName = new String(responseData, 5, responseData.length - 5 - 1);
        }

        return deviceName;
    }

    /**
     * Same decoding as readAutoConnect; the result is true only for 0x30.
     */
    private boolean readDiscoveryPermission() throws StarIOPortException
    {
        byte[] readDiscoveryPermission = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x39 };
        port.writePort(readDiscoveryPermission, 0, readDiscoveryPermission.length);

        boolean discoveryPermission = false;
        byte[] responseData = readMatchingResponse(readDiscoveryPermission, (byte)0x00, timeoutMillis);
        if (responseData[5] == (byte)0x00)
        {
            discoveryPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            discoveryPermissionCapability = StarBluetoothSettingCapability.SUPPORT;
            if (responseData[5] == (byte)0x30)
            {
                discoveryPermission = true;
            }
        }

        return discoveryPermission;
    }

    /**
     * Performs no port I/O. The capability is always NOSUPPORT and the value always true, which
     * matches getPairingPermission and the setter ignoring its argument.
     */
    private boolean readPairingPermission()
    {
        pairingPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;

        return true;
    }

    /**
     * Starts from DISABLE so that both the unsupported case and any non-0x33 data byte report
     * DISABLE. This mirrors the 0x31/0x33 encoding in writeSecurityType.
     */
    private StarBluetoothManager.StarBluetoothSecurity readSecurityType() throws StarIOPortException
    {
        StarBluetoothManager.StarBluetoothSecurity securityType = StarBluetoothManager.StarBluetoothSecurity.DISABLE;

        byte[] readSecurityType = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x33 };
        port.writePort(readSecurityType, 0, readSecurityType.length);

        byte[] responseData = readMatchingResponse(readSecurityType, (byte)0x00, timeoutMillis);
        if (responseData[5] == (byte)0x00)
        {
            securityTypeCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            securityTypeCapability = StarBluetoothSettingCapability.SUPPORT;
            if (responseData[5] == (byte)0x33)
            {
                securityType = StarBluetoothManager.StarBluetoothSecurity.PINCODE;
            }
        }

        return securityType;
    }

    /**
     * Decodes the iOS port name like readDeviceNameSetting, returning null when unsupported.
     */
    private String readIosPortName() throws StarIOPortException
    {
        byte[] readIosPortName = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x52, 0x34 };
        port.writePort(readIosPortName, 0, readIosPortName.length);

        byte[] responseData = readMatchingResponse(readIosPortName, (byte)0x00, timeoutMillis);

        String iosPortName = null;
        if (responseData[5] == (byte)0x00)
        {
            iOSPortNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
        }
        else
        {
            iOSPortNameCapability = StarBluetoothSettingCapability.SUPPORT;
            iosPortName = new String(responseData, 5, responseData.length - 5 - 1);
        }

        return iosPortName;
    }

    private void doNothing()
    {
    }

    /**
     * Sends a four-byte command with no payload and checks the status byte as the writes do. apply
     * sends it last, after all the individual writes.
     */
    private void saveSettings() throws StarIOPortException
    {
        byte[] writeSettings = new byte[] { (byte)0x1B, 0x1C, 0x26, 0x57 };
        port.writePort(writeSettings, 0, writeSettings.length);

        byte[] responseData = readResponse(timeoutMillis);
        if(responseData[responseData.length -1] == (byte)0x32)
        {
            throw new StarIOPortException("Returned write non-supported response from printer.");
        }
        else if(responseData[responseData.length -1] == (byte)0x31)
        {
            throw new StarIOPortException("Returned write error response from printer.");
        }
        else
        {
            // Process normally.
        }
    }

    /**
     * Stops at the first write that throws. Later settings are then not sent and the save command
     * is never issued.
     */
    @Override
    public void apply() throws StarIOPortException
    {
        if(isOpened() == false)
            throw new StarIOPortException("Do not open a port.");

        // The capabilities must be known before anything is written.
        if(settingsLoaded == false)
        {
            // Passing true keeps the values staged by the setters while learning which settings
            // the printer supports.
            readSettings(true);
        }

        // String settings are written only when supported and non-null. A null staged value leaves
        // the printer's current value in place.
        if(bluetoothDeviceNameCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            if(bluetoothDeviceName != null)
                writeBluetoothDeviceName(bluetoothDeviceName);
        }

        if(iOSPortNameCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            if(iOSPortName != null)
                writeIosPortName(iOSPortName);
        }

        if(bluetoothDeviceNameSettingCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            if(bluetoothDeviceNameSetting != null)
                writeDeviceNameSetting(bluetoothDeviceNameSetting);
        }

        // Boolean settings have no null state, so when supported they are always written, using
        // either the staged value or the field default.
        if(autoConnectCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            writeAutoConnect(autoConnect);
        }

        if(securityTypeCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            writeSecurityType(securityType);
        }

        // The pin code and the security type are written independently. A PINCODE security type is
        // sent even if no pin code was staged.
        if(pinCodeCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            if(pinCode != null)
                writePinCode(pinCode);
        }

        if(discoveryPermissionCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            writeDiscoveryPermission(discoveryPermission);
        }

        if(bluetoothDiagnosticModeCapability == StarBluetoothSettingCapability.SUPPORT)
        {
            writeBluetoothDiagnosticMode(bluetoothDiagnosticMode);
        }

        // Pairing permission is not written; there is no printer setting for it.

        saveSettings();
    }

    /**
     * Releases whatever port is held and resets the open state. The staged values and the
     * capabilities survive, so the instance can be reopened and applied again.
     */
    @Override
    public void close()
    {
        StarIOPort.releasePort(port);
        port = null;
        opened = false;
    }

    @Override
    public boolean getAutoConnect()
    {
        return autoConnect;
    }

    @Override
    public StarBluetoothSettingCapability getAutoConnectCapability()
    {
        return autoConnectCapability;
    }

    @Override
    public String getBluetoothDeviceName()
    {
        return bluetoothDeviceName;
    }

    @Override
    public StarBluetoothSettingCapability getBluetoothDeviceNameCapability()
    {
        return bluetoothDeviceNameCapability;
    }

    @Override
    public boolean getBluetoothDiagnosticMode()
    {
        return bluetoothDiagnosticMode;
    }

    @Override
    public StarBluetoothSettingCapability getBluetoothDiagnosticModeCapability()
    {
        return bluetoothDiagnosticModeCapability;
    }

    @Override
    public StarBluetoothManager.StarDeviceType getDeviceType()
    {
        return deviceType;
    }

    @Override
    public boolean getDiscoveryPermission()
    {
        return discoveryPermission;
    }

    @Override
    public StarBluetoothSettingCapability getDiscoveryPermissionCapability()
    {
        return discoveryPermissionCapability;
    }

    /**
     * Always returns true regardless of any staged or loaded value, consistent with
     * readPairingPermission.
     */
    @Override
    public boolean getPairingPermission()
    {
        return true;
    }

    @Override
    public StarBluetoothSettingCapability getPairingPermissionCapability()
    {
        return pairingPermissionCapability;
    }

    @Override
    public String getPinCode()
    {
        return pinCode;
    }

    @Override
    public StarBluetoothSettingCapability getPinCodeCapability()
    {
        return pinCodeCapability;
    }

    @Override
    public String getPortName()
    {
        return portName;
    }

    @Override
    public String getPortSettings()
    {
        return portSettings;
    }

    @Override
    public StarBluetoothManager.StarBluetoothSecurity getSecurityType()
    {
        return securityType;
    }

    @Override
    public StarBluetoothSettingCapability getSecurityTypeCapability()
    {
    	return securityTypeCapability;
    }

    @Override
    public int getTimeoutMillis()
    {
        return timeoutMillis;
    }

    @Override
    public String getiOSPortName()
    {
        return iOSPortName;
    }

    @Override
    public StarBluetoothSettingCapability   getiOSPortNameCapability()
    {
        return iOSPortNameCapability;
    }

    @Override
    public boolean isOpened()
    {
        return opened;
    }

    /**
     * Requires an open port. It replaces every staged value with what the printer reports and
     * refreshes all capabilities.
     */
    @Override
    public void loadSetting() throws StarIOPortException
    {
        readSettings(false);
    }

    /**
     * Calling open when already open does nothing, so it never opens a second port.
     */
    @Override
    public void open() throws StarIOPortException
    {
        if(isOpened() == true)
            return;

        try
        {
            openPort(portName, portSettings);
            opened = true;
        }
        catch (StarIOPortException e)
        {
            // Cleans up so that isOpened stays false and a later open can retry, then rethrows the
            // original exception to the caller.
            StarIOPort.releasePort(port);
            port = null;
            opened = false;
            throw e;
        }
    }

    @Override
    public void setAutoConnect(boolean autoConnect)
    {
        this.autoConnect = autoConnect;
    }

    /**
     * Accepts null, which clears both names so apply writes neither. A non-null name must be 1 to
     * 16 characters from the allowed set.
     */
    @Override
    public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException
    {
        if(bluetoothDeviceName != null)
        {
            if(bluetoothDeviceName.length() < 1 || bluetoothDeviceName.length() > 16)
                throw new StarIOPortException("Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());

            // The whole string must consist of ASCII letters, digits, space, or the listed
            // punctuation. For example, "Printer-01" passes and "Drücker" fails.
            if(!bluetoothDeviceName.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$"))
                throw new StarIOPortException("Invalid bluetooth device name characters.");
        }

        this.bluetoothDeviceName = bluetoothDeviceName;
        // The same value also becomes the device name setting, so a supporting printer receives it
        // through both write commands in apply.
        bluetoothDeviceNameSetting = bluetoothDeviceName;
    }

    @Override
    public void setBluetoothDiagnosticMode(boolean bluetoothDiagnosticMode)
    {
        this.bluetoothDiagnosticMode = bluetoothDiagnosticMode;
    }

    @Override
    public void setDiscoveryPermission(boolean discoveryPermission)
    {
        this.discoveryPermission = discoveryPermission;
    }

    @Override
    public void setPairingPermission(boolean PairingPermission)
    {
        // Pairing permission cannot be changed.
    }

    /**
     * Null clears the staged pin, so apply skips the pin write. Otherwise the pin must be 4 to 16
     * ASCII letters or digits; for example, "1234" passes and "12" or "12-4" throw.
     */
    @Override
    public void setPinCode(String pinCode) throws StarIOPortException
    {
        if(pinCode == null)
        {
            this.pinCode = null;
            return;
        }

        if(pinCode.length() < 4 || pinCode.length() > 16)
            throw new StarIOPortException("Invalid pincode characters length. length = " + pinCode.length());

        if(!pinCode.matches("^[0-9a-zA-Z]+$"))
            throw new StarIOPortException("Invalid pincode characters.");

        this.pinCode = pinCode;
    }

    @Override
    public void setSecurityType(StarBluetoothManager.StarBluetoothSecurity securityType)
    {
        this.securityType = securityType;
    }

    /**
     * Null clears the staged name. Otherwise it applies the same 1 to 16 character limit and the
     * same character set as the Bluetooth device name.
     */
    @Override
    public void setiOSPortName(String iOSPortName) throws StarIOPortException
    {
        if(iOSPortName == null)
        {
            this.iOSPortName = null;
            return;
        }

        if(iOSPortName.length() < 1 || iOSPortName.length() > 16)
            throw new StarIOPortException("Invalid iOS port name length. length = " + iOSPortName.length());

        if(!iOSPortName.matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$"))
            throw new StarIOPortException("Invalid iOS port name characters.");

        this.iOSPortName = iOSPortName;
    }

}
