package com.starmicronics.stario;

/**
 * The port getPort opens for a Bluetooth port name with settings that name MINI, or PORTABLE and ESCPOS: it talks to the
 * printer as BluetoothStarIOPort does.
 */
public class BluetoothMiniPort extends BluetoothStarIOPort {
    public BluetoothMiniPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        super(portName, portSettings, timeoutMillis);
    }
}
