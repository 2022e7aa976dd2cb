/*
 * Callback for an authorize refund: code, sequence, service and its result.
 */
package com.epson.epos2.cat;

public interface AuthorizeRefundListener {
    void onCatAuthorizeRefund(Cat cat, int code, int sequence, int service, AuthorizeResult result);
}
