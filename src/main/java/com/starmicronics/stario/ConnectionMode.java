/*
 * Chooses which Star product-ID tables a USB device lookup searches.
 */
package com.starmicronics.stario;

public enum ConnectionMode {
    PRINTER,
    VENDOR,
    EITHER
}
