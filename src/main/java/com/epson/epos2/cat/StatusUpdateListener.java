/*
 * Callback told each status change of a CAT terminal, as an int.
 */
package com.epson.epos2.cat;

public interface StatusUpdateListener {
    void onCatStatusUpdate(Cat cat, int status);
}
