package com.epson.epos2.linedisplay;

/**
 * A line display's status snapshot. The native library fills it; callers only read it.
 */
public class DisplayStatusInfo {
    private int connection;

    public int getConnection() {
        return connection;
    }
}
