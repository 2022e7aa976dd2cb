/*
 * Maps the four cut actions to the consecutive bytes 48 to 51. It differs from CutPaperAltCodeMap
 * only in the two with-feed entries.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class CutPaperCodeMap extends HashMap<ICommandBuilder.CutPaperAction, Byte> {
    public CutPaperCodeMap() {
        put(ICommandBuilder.CutPaperAction.FullCut, (byte) 48);
        put(ICommandBuilder.CutPaperAction.PartialCut, (byte) 49);
        put(ICommandBuilder.CutPaperAction.FullCutWithFeed, (byte) 50);
        put(ICommandBuilder.CutPaperAction.PartialCutWithFeed, (byte) 51);
    }
}
