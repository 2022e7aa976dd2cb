/*
 * Callback receiving a cash changer's command reply code and raw bytes.
 */
package com.epson.epos2.cashchanger;

public interface CommandReplyListener {
    void onCChangerCommandReply(CashChanger cashChanger, int code, byte[] data);
}
