/*
 * A mutable record of one printer status reading, with public raw bytes and decoded fields that a
 * parser writes in place and callers read directly. clone returns an independent copy, and it
 * duplicates the raw array, so a copy taken before the next reading keeps its bytes.
 */
package com.starmicronics.stario;

/**
 * A printer's status: the raw frame as read (at most 15 bytes, the longest mode code) and the
 * flags StarPrinterParser reads out of it.
 */
public class StarPrinterStatus implements Cloneable {
    public byte[] raw = new byte[15];
    public int rawLength;

    public boolean offline;
    public boolean coverOpen;
    public boolean compulsionSwitch;
    public boolean overTemp;
    public boolean unrecoverableError;
    public boolean cutterError;
    public boolean mechError;
    public boolean headThermistorError;
    public boolean receiveBufferOverflow;
    public boolean pageModeCmdError;
    public boolean blackMarkError;
    public boolean paperDetectionError;
    public boolean jamError;
    public boolean presenterPaperJamError;
    public boolean headUpError;
    public boolean voltageError;
    public boolean receiptBlackMarkDetection;
    public boolean receiptPaperEmpty;
    public boolean receiptPaperNearEmptyInner;
    public boolean receiptPaperNearEmptyOuter;
    public boolean paperPresent;
    public boolean presenterPaperPresent;
    public boolean peelerPaperPresent;
    public boolean stackerFull;
    public boolean slipTOF;
    public boolean slipCOF;
    public boolean slipBOF;
    public boolean slipPaperPresent;
    public boolean validationPaperPresent;
    public boolean etbAvailable;
    public int etbCounter;
    public int presenterState;
    public int connectedInterface;

    @Override
    public Object clone() {
        try {
            StarPrinterStatus copy = (StarPrinterStatus) super.clone();
            // super.clone copies only the array reference. Without this line the copy and the
            // original would share raw, and a later write to one would change both.
            copy.raw = raw.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable. Wrapping it in
            // AssertionError lets clone declare no checked exception.
            throw new AssertionError(e);
        }
    }
}
