package com.epson.epos2.cat;

/**
 * A CAT terminal's status snapshot. The native library fills it; callers only read it.
 */
public class CatStatusInfo {
    private int connection;

    public int getConnection() {
        return connection;
    }
}
