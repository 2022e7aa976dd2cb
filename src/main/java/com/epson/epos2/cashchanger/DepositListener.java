/*
 * Callback for deposits: code, status, amount and a string-to-integer map.
 */
package com.epson.epos2.cashchanger;

import java.util.HashMap;

public interface DepositListener {
    void onCChangerDeposit(CashChanger cashChanger, int code, int status, int amount, HashMap<String, Integer> data);
}
