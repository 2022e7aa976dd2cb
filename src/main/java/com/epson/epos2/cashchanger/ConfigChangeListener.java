/*
 * Callback receiving the cash changer and a code for configuration changes.
 */
package com.epson.epos2.cashchanger;

public interface ConfigChangeListener {
    void onCChangerConfigChange(CashChanger cashChanger, int code);
}
