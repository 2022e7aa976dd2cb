package com.epson.epos2.cat;

/**
 * The result of a direct I/O command, built by the native library and handed on to the listener as it is.
 */
public class DirectIOResult {
}
