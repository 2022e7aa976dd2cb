/*
 * Holds thirteen int status values, each with a getter and none with a setter or constructor
 * argument, so no Java method here changes them.
 */
package com.epson.epos2.printer;

/**
 * A printer's status snapshot. The native library fills the fields; callers only read them.
 */
public class PrinterStatusInfo {
    /**
     * Every field starts at 0, so an instance that was never filled reads 0 for every value.
     */
    private int connection;
    private int online;
    private int coverOpen;
    private int paper;
    private int paperFeed;
    private int panelSwitch;
    private int waitOnline;
    private int drawer;
    private int errorStatus;
    private int autoRecoverError;
    private int buzzer;
    private int adapter;
    private int batteryLevel;

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getWaitOnline() {
        return waitOnline;
    }

    public int getDrawer() {
        return drawer;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }

    public int getBuzzer() {
        return buzzer;
    }

    public int getAdapter() {
        return adapter;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
