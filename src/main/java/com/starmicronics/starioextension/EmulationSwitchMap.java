/*
 * Builds, once when the class loads, a lookup from each StarIoExt.Emulation constant's ordinal to
 * a switch case number. The numbers run 1 to 7 in the order StarLine, EscPos, StarDotImpact,
 * StarPRNT, StarPRNTL, StarGraphic, EscPosMobile.
 */
package com.starmicronics.starioextension;

// Maps emulation ordinals to switch case indices.
public class EmulationSwitchMap {
    public static final int[] $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation;

    static {
        // The length comes from values(), so every ordinal indexes the array in range, and any
        // slot never assigned below stays 0.
        $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation = new int[StarIoExt.Emulation.values().length];
        try {
            // Each assignment has its own try block. A NoSuchFieldError for one constant, such as
            // EscPos, leaves only that slot at 0 while the others are still filled.
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarLine.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPos.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarDotImpact.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarPRNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarPRNTL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.StarGraphic.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$starmicronics$starioextension$StarIoExt$Emulation[StarIoExt.Emulation.EscPosMobile.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
