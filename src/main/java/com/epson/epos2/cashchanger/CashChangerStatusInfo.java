package com.epson.epos2.cashchanger;

/**
 * A cash changer's status snapshot. The native library fills it; callers only read it.
 */
public class CashChangerStatusInfo {
    private int connection;

    public int getConnection() {
        return connection;
    }
}
