package com.epson.epos2.cat;

/**
 * The result of an authorization, built by the native library and handed on to the listener as it is.
 */
public class AuthorizeResult {
}
