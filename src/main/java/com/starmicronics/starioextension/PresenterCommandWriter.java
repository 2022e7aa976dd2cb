/*
 * Builds presenter setup commands into a list. appendOperation checks a PresenterSetting and
 * appends two 4-byte commands: hold time (ESC 0x16 0x31) first, then mode (ESC 0x16 0x32).
 * getCommands joins everything appended so far. Calls accumulate, and nothing in this class clears
 * the list.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.PresenterSetting.Mode;
import com.starmicronics.starioextension.PresenterSetting.PaperRetractFunction;

import java.util.ArrayList;
import java.util.List;

public final class PresenterCommandWriter implements IPresenterCommandBuilder {
    private List<byte[]> commands;

    public PresenterCommandWriter() {
        this.commands = new ArrayList<byte[]>();
    }

    @Override
    public byte[] getCommands() {
        return ByteListUtil.concat(commands);
    }

    @Override
    public void appendOperation(PresenterSetting setting) {
        Mode mode = setting.getMode();
        PaperRetractFunction paperRetractFunction = setting.getPaperRetractFunction();
        int paperHoldTime = setting.getPaperHoldTime();

        // NoLoopNoHold combines only with Disable. This check and the hold-time check both run
        // before anything is appended, so a rejected setting leaves the list unchanged.
        if (mode == Mode.NoLoopNoHold) {
            if (paperRetractFunction != PaperRetractFunction.Disable) {
                throw new IllegalArgumentException("Not allowed to specify Mode.NoLoopNoHold and anything other than PaperRetractFunction.Disable at the same time.");
            }
        }

        byte commandPaperHoldTime;

        if ((paperRetractFunction == PaperRetractFunction.Retract) || (paperRetractFunction == PaperRetractFunction.Eject)) {
            if ((paperHoldTime < 1) || (paperHoldTime > 127500)) {
                throw new IllegalArgumentException(String.format("PaperHoldTime %d is out of range. (1-127500)", paperHoldTime));
            }

            // Rounds up to 500-unit steps: 1 gives 1, 1200 gives 3, and 127500 gives 255, which is
            // stored as byte 0xff.
            commandPaperHoldTime = (byte)((paperHoldTime + 499) / 500);
        }
        else {
            // Any function other than Retract or Eject sends a hold time of zero and ignores the
            // configured value.
            commandPaperHoldTime = (byte)0x00;
        }

        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x16, (byte)0x31,
                commandPaperHoldTime
            }
        );

        byte commandMode;

        if (setting.getMode() == Mode.LoopHold) {
            // Retract picks the even code, while Eject or Disable picks the odd one. Every other
            // mode, NoLoopNoHold included, falls through to 0x04.
            commandMode = (setting.getPaperRetractFunction() == PaperRetractFunction.Retract ? (byte)0x00 : (byte)0x01);
        }
        else if (setting.getMode() == Mode.NoLoopHold) {
            commandMode = (setting.getPaperRetractFunction() == PaperRetractFunction.Retract ? (byte)0x02 : (byte)0x03);
        }
        else {
            commandMode = (byte)0x04;
        }

        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x16, (byte)0x32,
                commandMode
            }
        );
    }

    @Override
    public void appendClearPaperCounter() {
        commands.add(new byte[] {});
    }
}
