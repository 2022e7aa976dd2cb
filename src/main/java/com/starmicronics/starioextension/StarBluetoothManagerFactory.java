/*
 * Picks the Bluetooth manager's device type from the emulation. StarPRNT, StarPRNTL and StarLine
 * get the desktop printer type, and every other emulation falls through the switch to the portable
 * type.
 */
package com.starmicronics.starioextension;

import com.starmicronics.stario.StarBluetoothManager;
import com.starmicronics.stario.StarIOPortException;

public class StarBluetoothManagerFactory {
    private StarBluetoothManagerFactory() {
    }

    public static StarBluetoothManager getManager(String portName, String portSettings, int timeout, StarIoExt.Emulation emulation) throws StarIOPortException {
        // A null emulation makes this switch throw a NullPointerException.
        switch (emulation) {
            case StarPRNT:
            case StarPRNTL:
            case StarLine: {
                return new StarBluetoothManager(portName, portSettings, timeout, StarBluetoothManager.StarDeviceType.StarDeviceTypeDesktopPrinter);
            }
        }

        return new StarBluetoothManager(portName, portSettings, timeout, StarBluetoothManager.StarDeviceType.StarDeviceTypePortablePrinter);
    }
}
