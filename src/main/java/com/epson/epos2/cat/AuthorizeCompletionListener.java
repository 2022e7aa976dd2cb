/*
 * Callback for an authorize completion: code, sequence, service and its result.
 */
package com.epson.epos2.cat;

public interface AuthorizeCompletionListener {
    void onCatAuthorizeCompletion(Cat cat, int code, int sequence, int service, AuthorizeResult result);
}
