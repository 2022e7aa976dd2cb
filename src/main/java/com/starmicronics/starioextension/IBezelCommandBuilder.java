package com.starmicronics.starioextension;

/**
 * Builds the commands of a printer's bezel; getCommands returns the bytes to send.
 */
public interface IBezelCommandBuilder {

    enum Mode { Invalid, Valid, Default }

    enum AutomaticPageLengthType { Invalid, Valid, Default }

    void appendBezelMode(Mode mode);

    void appendAutomaticPageLength(AutomaticPageLengthType type);

    byte[] getCommands();
}
