package com.starmicronics.stario;

/**
 * Result of each get...Capability call on the Bluetooth settings.
 */
public enum StarBluetoothManager$StarBluetoothSettingCapability {
    SUPPORT,
    NOSUPPORT
}
