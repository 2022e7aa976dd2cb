package com.starmicronics.starioextension;

/**
 * How the presenter handles printed paper: loop and hold mode, what it does with paper not taken
 * (retract, eject or nothing) and after how many milliseconds.
 */
public class PresenterSetting {

    public enum Mode { LoopHold, NoLoopHold, NoLoopNoHold }

    public enum PaperRetractFunction { Disable, Retract, Eject }

    private final Mode mode;
    private final PaperRetractFunction paperRetractFunction;
    private final int paperHoldTime;

    public PresenterSetting(Mode mode, PaperRetractFunction paperRetractFunction, int paperHoldTime) {
        this.mode = mode;
        this.paperRetractFunction = paperRetractFunction;
        this.paperHoldTime = paperHoldTime;
    }

    public Mode getMode() {
        return mode;
    }

    public PaperRetractFunction getPaperRetractFunction() {
        return paperRetractFunction;
    }

    public int getPaperHoldTime() {
        return paperHoldTime;
    }
}
