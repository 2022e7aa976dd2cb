package com.starmicronics.starioextension;

import java.util.List;

/**
 * The character space commands of the builders. Their bytes are not in the project, so each append
 * fails (README.md).
 */
public class CharacterSpaceCommands {
    public static void appendCharacterSpace(List<byte[]> commands, int space) {
        throw new UnsupportedOperationException("CharacterSpaceCommands.appendCharacterSpace");
    }

    public static void appendDefaultCharacterSpace(List<byte[]> commands, int space) {
        throw new UnsupportedOperationException("CharacterSpaceCommands.appendDefaultCharacterSpace");
    }

    public static void appendLegacyCharacterSpace(List<byte[]> commands, int space) {
        throw new UnsupportedOperationException("CharacterSpaceCommands.appendLegacyCharacterSpace");
    }
}
