/*
 * Callback for an authorize sale: code, sequence, service and its result.
 */
package com.epson.epos2.cat;

public interface AuthorizeSalesListener {
    void onCatAuthorizeSales(Cat cat, int code, int sequence, int service, AuthorizeResult result);
}
