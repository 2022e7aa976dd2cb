/*
 * Maps each of the four cut actions to a payload byte array. Every entry here is a new empty
 * array, so no action carries extra bytes.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CutPaperPayloadMap extends HashMap<ICommandBuilder.CutPaperAction, byte[]> {
    public CutPaperPayloadMap() {
        put(ICommandBuilder.CutPaperAction.FullCut, new byte[]{});
        put(ICommandBuilder.CutPaperAction.PartialCut, new byte[]{});
        put(ICommandBuilder.CutPaperAction.FullCutWithFeed, new byte[]{});
        put(ICommandBuilder.CutPaperAction.PartialCutWithFeed, new byte[]{});
    }
}
