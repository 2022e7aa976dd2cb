/*
 * Callback for an authorize void: code, sequence, service and its result.
 */
package com.epson.epos2.cat;

public interface AuthorizeVoidListener {
    void onCatAuthorizeVoid(Cat cat, int code, int sequence, int service, AuthorizeResult result);
}
