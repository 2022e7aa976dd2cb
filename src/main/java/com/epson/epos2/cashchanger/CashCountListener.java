/*
 * Callback carrying a cash changer's cash-count code and string-to-integer map.
 */
package com.epson.epos2.cashchanger;

import java.util.HashMap;

public interface CashCountListener {
    void onCChangerCashCount(CashChanger cashChanger, int code, HashMap<String, Integer> data);
}
