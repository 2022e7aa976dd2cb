/*
 * Static tables, one for each of five StarIoExt enums, that turn a constant's ordinal into a fixed
 * small integer. Switch logic keyed on these integers does not depend on the order of the enum's
 * constants. All five arrays are filled once in the static initializer, and any constant not
 * listed reads 0.
 */
package com.starmicronics.starioextension;

// Maps enum ordinals to the case labels of switch statements.
public class StarIoExtSwitchMaps {
    /**
     * Each array is sized from values().length at class initialisation, so any ordinal of the enum
     * as loaded is a valid index.
     */
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$LedModel =
            new int[StarIoExt.LedModel.values().length];
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$MelodySpeakerModel =
            new int[StarIoExt.MelodySpeakerModel.values().length];
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$BcrModel =
            new int[StarIoExt.BcrModel.values().length];
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$DisplayModel =
            new int[StarIoExt.DisplayModel.values().length];
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation =
            new int[StarIoExt.Emulation.values().length];

    static {
        // Each assignment sits in its own try, so a NoSuchFieldError for one missing constant
        // skips only that slot. The rest of the tables still fill and class initialisation does
        // not fail.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$LedModel[StarIoExt.LedModel.Star.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$LedModel[StarIoExt.LedModel.SK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // Labels restart at 1 in each table: MCS10 gets 1 and FVP10 gets 2, just as Star and SK do
        // for LedModel.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$MelodySpeakerModel[StarIoExt.MelodySpeakerModel.MCS10.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$MelodySpeakerModel[StarIoExt.MelodySpeakerModel.FVP10.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // BcrModel follows the same pattern: POP1 is 1, DS9208 is 2, and any other barcode reader
        // model reads 0.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$BcrModel[StarIoExt.BcrModel.POP1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$BcrModel[StarIoExt.BcrModel.DS9208.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // DisplayModel lists only SCD222, with label 1, so every other display model reads 0.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$DisplayModel[StarIoExt.DisplayModel.SCD222.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        // Emulation lists seven constants with labels 1 to 7 in the order written here. For
        // example, EscPos is 5 whatever its ordinal.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarPRNT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarPRNTL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarLine.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarGraphic.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPos.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPosMobile.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        // StarDotImpact takes the last label, 7. Any Emulation constant without an entry here
        // reads 0 and matches none of these labels.
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarDotImpact.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
