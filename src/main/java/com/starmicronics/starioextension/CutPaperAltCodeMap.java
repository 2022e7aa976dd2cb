/*
 * Maps the four cut actions to code bytes: 48 and 49 for full and partial cuts, and 65 and 66 for
 * the same cuts with feed.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CutPaperAltCodeMap extends HashMap<ICommandBuilder.CutPaperAction, Byte> {
    public CutPaperAltCodeMap() {
        put(ICommandBuilder.CutPaperAction.FullCut, (byte) 48);
        put(ICommandBuilder.CutPaperAction.PartialCut, (byte) 49);
        put(ICommandBuilder.CutPaperAction.FullCutWithFeed, (byte) 65);
        put(ICommandBuilder.CutPaperAction.PartialCutWithFeed, (byte) 66);
    }
}
