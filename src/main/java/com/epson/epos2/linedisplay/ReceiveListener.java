/*
 * Callback told the result code of a line display receive.
 */
package com.epson.epos2.linedisplay;

public interface ReceiveListener {
    void onDispReceive(LineDisplay displayObj, int code);
}
