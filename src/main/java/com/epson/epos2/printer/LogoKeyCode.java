/*
 * Plain holder of two public int key fields, read and written directly.
 */
package com.epson.epos2.printer;

public class LogoKeyCode {
    public int key1;
    public int key2;
}
