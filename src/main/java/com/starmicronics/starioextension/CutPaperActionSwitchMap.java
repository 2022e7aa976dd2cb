/*
 * Static table indexed by CutPaperAction ordinal and filled once at class initialisation.
 * FullCutWithFeed gets 1, PartialCutWithFeed gets 2, and every other action reads 0.
 */
package com.starmicronics.starioextension;

// Maps cut paper action ordinals to the case labels of switch statements.
public class CutPaperActionSwitchMap {
    /**
     * Sized from values().length, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$starmicronics$starioextension$ICommandBuilder$CutPaperAction =
            new int[ICommandBuilder.CutPaperAction.values().length];

    static {
        // Catching NoSuchFieldError lets initialisation finish when a named constant is absent
        // from the enum at run time. That slot then stays 0.
        try {
            $SwitchMap$com$starmicronics$starioextension$ICommandBuilder$CutPaperAction[ICommandBuilder.CutPaperAction.FullCutWithFeed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$starioextension$ICommandBuilder$CutPaperAction[ICommandBuilder.CutPaperAction.PartialCutWithFeed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
