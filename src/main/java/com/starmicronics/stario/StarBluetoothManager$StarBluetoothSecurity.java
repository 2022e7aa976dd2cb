package com.starmicronics.stario;

/**
 * Security modes accepted by setSecurityType and reported by getSecurityType.
 */
public enum StarBluetoothManager$StarBluetoothSecurity {
    DISABLE,
    SSP,
    PINCODE
}
