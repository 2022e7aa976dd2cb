/*
 * Callback for direct I/O events: event number, integer data, string.
 */
package com.epson.epos2.cashchanger;

public interface DirectIOListener {
    void onCChangerDirectIO(CashChanger cashChanger, int eventNumber, int data, String string);
}
