package com.starmicronics.starioextension;

import java.util.List;

/**
 * The underline commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md); the skip form, for emulations without the command, adds nothing.
 */
public class UnderLineWriter {
    public static void appendUnderLine(List<byte[]> commands, boolean underLine) {
        throw new UnsupportedOperationException("UnderLineWriter.appendUnderLine");
    }

    public static void appendDefaultUnderLine(List<byte[]> commands, boolean underLine) {
        throw new UnsupportedOperationException("UnderLineWriter.appendDefaultUnderLine");
    }

    public static void appendLegacyUnderLine(List<byte[]> commands, boolean underLine) {
        throw new UnsupportedOperationException("UnderLineWriter.appendLegacyUnderLine");
    }

    public static void writeUnderLine(List<byte[]> commands, boolean underLine) {
        throw new UnsupportedOperationException("UnderLineWriter.writeUnderLine");
    }

    public static void skipUnderLine(List<byte[]> commands, boolean underLine) {
    }
}
