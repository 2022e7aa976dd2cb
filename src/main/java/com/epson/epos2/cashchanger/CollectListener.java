/*
 * Callback receiving the cash changer and a code for collect events.
 */
package com.epson.epos2.cashchanger;

public interface CollectListener {
    void onCChangerCollect(CashChanger cashChanger, int code);
}
