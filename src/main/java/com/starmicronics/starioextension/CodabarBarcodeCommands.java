/*
 * Codabar encoder that checks every input byte against CodabarCharacterTable and joins the table
 * strings. It then passes them, with the module and bar widths for the chosen width mode, to the
 * inherited encodeCharacters. Finally it records the raw byte values through setCharacterCodes.
 * Null input or any unknown byte returns before either inherited call is made.
 */
package com.starmicronics.starioextension;

import com.starmicronics.starioextension.ICommandBuilder.BarcodeWidth;

public class CodabarBarcodeCommands extends BarcodeEncoder {
    public CodabarBarcodeCommands(int codePageType) {
        super(codePageType);
    }

    // Returns null if any byte is not a Codabar character.
    private static String toCharacters(byte[] nBytes) {
        // A new table is built on every call; an empty byte array yields an empty string rather
        // than null.
        CodabarCharacterTable characterTable = new CodabarCharacterTable();

        StringBuilder characterBuffer = new StringBuilder();

        for (byte nByte : nBytes) {
            String character = characterTable.get((int)nByte);

            if (character == null) {
                return null;
            }

            characterBuffer.append(character);
        }

        return characterBuffer.toString();
    }

    @Override
    public void encode(byte[] nBytes, BarcodeWidth width) {
        if (nBytes == null) {
            return;
        }

        String characters = toCharacters(nBytes);

        if (characters == null) {
            return;
        }

        final BarcodeModuleWidthMap moduleWidthMap = new BarcodeModuleWidthMap(this);
        final BarcodeBarWidthMap barradioMap = new BarcodeBarWidthMap(this);

        this.encodeCharacters(characters, moduleWidthMap.get(width), barradioMap.get(width));

        int[] charCodes = new  int[nBytes.length];

        // Every byte here passed the table check, so each lies between 0x24 and 0x64 and widens to
        // the same positive int.
        for (int index = 0; index < nBytes.length; index++) {
            charCodes[index] = nBytes[index];
        }

        this.setCharacterCodes(charCodes);
    }
}
