/*
 * Enumerates the four interface kinds BT, BLE, TCP and USB.
 */
package com.starmicronics.stario;

public enum StarIOPort$InterfaceType {
    BT,
    BLE,
    TCP,
    USB
}
