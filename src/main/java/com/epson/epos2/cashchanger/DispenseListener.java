/*
 * Callback receiving the cash changer and a code for dispense events.
 */
package com.epson.epos2.cashchanger;

public interface DispenseListener {
    void onCChangerDispense(CashChanger cashChanger, int code);
}
