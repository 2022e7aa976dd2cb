/*
 * Lists the printer emulations and the accessory models a printer can have, and gives each
 * emulation a new command builder, chosen by a table lookup in createCommandBuilder.
 */
package com.starmicronics.starioextension;

/**
 * Entry point of the extension: the emulations a printer speaks and the command builder for each.
 */
public class StarIoExt {
    public enum Emulation {
        None,
        StarPRNT,
        StarPRNTL,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }

    public enum BcrModel {
        None,
        POP1,
        DS9208
    }

    public enum CharacterCode {
        None,
        Standard,
        Japanese,
        SimplifiedChinese,
        TraditionalChinese
    }

    public enum DisplayModel {
        None,
        SCD222
    }

    public enum LedModel {
        None,
        Star,
        SK
    }

    public enum MelodySpeakerModel {
        None,
        MCS10,
        FVP10
    }

    /**
     * The builder that writes commands in the emulation's language; None and unknown give null.
     */
    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        // The case labels are the entries of EmulationSwitchMap's table, indexed by the enum's
        // ordinal, not the ordinals themselves, so that table decides which builder each emulation
        // gets; a null emulation throws NullPointerException here.
        switch (EmulationSwitchMap.$SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[emulation.ordinal()]) {
            case 1:
                return new LegacyCommandBuilder();
            case 2:
                return new PageModeCommandBuilder();
            case 3:
                return new DirectCommandBuilder();
            case 4:
                return new ModernCommandBuilder();
            case 5:
                return new ListCommandBuilder();
            case 6:
                return new PageTrackingCommandBuilder();
            case 7:
                return new DefaultCommandBuilder();
            // Any emulation whose table entry is not 1 to 7 lands here.
            default:
                return null;
        }
    }
}
