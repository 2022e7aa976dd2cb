/*
 * Carries one status snapshot as thirteen int fields, read through public getters. The setters are
 * private, so code outside the class can read a snapshot but not change it, and any field that is
 * never set reads as 0. HybridPrinter returns these objects from getStatus and passes them to its
 * receive listener, reading every getter when it logs them.
 */
package com.epson.epos2.printer;

public class HybridPrinterStatusInfo {
    /**
     * Values are stored as raw ints with no range checks; this class gives no meaning to any
     * particular value.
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
    private int insertionWaiting;
    private int removalWaiting;
    private int slipPaper;

    /**
     * Private, like every setter here, so the class offers no public way to build or change a
     * snapshot.
     */
    private void setConnection(int connection) {
        this.connection = connection;
    }

    public int getConnection() {
        return connection;
    }

    private void setOnline(int online) {
        this.online = online;
    }

    public int getOnline() {
        return this.online;
    }

    private void setCoverOpen(int coverOpen) {
        this.coverOpen = coverOpen;
    }

    public int getCoverOpen() {
        return this.coverOpen;
    }

    private void setPaper(int paper) {
        this.paper = paper;
    }

    public int getPaper() {
        return this.paper;
    }

    private void setPaperFeed(int paperFeed) {
        this.paperFeed = paperFeed;
    }

    public int getPaperFeed() {
        return this.paperFeed;
    }

    private void setPanelSwitch(int panelSwitch) {
        this.panelSwitch = panelSwitch;
    }

    public int getPanelSwitch() {
        return this.panelSwitch;
    }

    private void setWaitOnline(int waitOnline) {
        this.waitOnline = waitOnline;
    }

    public int getWaitOnline() {
        return this.waitOnline;
    }


    private void setDrawer(int drawer) {
        this.drawer = drawer;
    }

    public int getDrawer() {
        return this.drawer;
    }


    private void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return this.errorStatus;
    }

    private void setAutoRecoverError(int autoRecoverError) {
        this.autoRecoverError = autoRecoverError;
    }

    public int getAutoRecoverError() {
        return this.autoRecoverError;
    }

    private void setInsertionWaiting(int insertionWaiting) {
        this.insertionWaiting = insertionWaiting;
    }

    public int getInsertionWaiting() {
        return this.insertionWaiting;
    }

    private void setRemovalWaiting(int removalWaiting) {
        this.removalWaiting = removalWaiting;
    }

    public int getRemovalWaiting() {
        return this.removalWaiting;
    }

    private void setSlipPaper(int slipPaper) {
        this.slipPaper = slipPaper;
    }

    public int getSlipPaper() {
        return this.slipPaper;
    }
}
