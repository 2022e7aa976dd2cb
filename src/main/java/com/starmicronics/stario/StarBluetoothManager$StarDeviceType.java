package com.starmicronics.stario;

/**
 * Selects which settings implementation StarBluetoothManager delegates to.
 */
public enum StarBluetoothManager$StarDeviceType {
    StarDeviceTypeDesktopPrinter,
    StarDeviceTypePortablePrinter
}
