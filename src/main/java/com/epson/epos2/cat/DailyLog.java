package com.epson.epos2.cat;

/**
 * One entry of the daily log, built by the native library and handed on to the listener as it is.
 */
public class DailyLog {
}
