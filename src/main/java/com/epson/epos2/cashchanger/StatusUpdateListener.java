/*
 * Callback told each status change of a cash changer, as an int.
 */
package com.epson.epos2.cashchanger;

public interface StatusUpdateListener {
    void onCChangerStatusUpdate(CashChanger cashChanger, int status);
}
