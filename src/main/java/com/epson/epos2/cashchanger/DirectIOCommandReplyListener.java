/*
 * Callback for direct I/O command replies: code, command, data, string.
 */
package com.epson.epos2.cashchanger;

public interface DirectIOCommandReplyListener {
    void onCChangerDirectIOCommandReply(CashChanger cashChanger, int code, int command, int data, String string);
}
