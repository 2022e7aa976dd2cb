/*
 * Callback for a direct I/O command reply, with its command, data, string and result.
 */
package com.epson.epos2.cat;

public interface DirectIOCommandReplyListener {
    void onCatDirectIOCommandReply(Cat cat, int code, int command, int data, String string, int sequence, int service, DirectIOResult result);
}
