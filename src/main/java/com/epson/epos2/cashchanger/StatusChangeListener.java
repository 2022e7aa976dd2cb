/*
 * Callback for status changes: the changer, a code, string-to-integer map.
 */
package com.epson.epos2.cashchanger;

import java.util.HashMap;

public interface StatusChangeListener {
    void onCChangerStatusChange(CashChanger cashChanger, int code, HashMap<String, Integer> data);
}
