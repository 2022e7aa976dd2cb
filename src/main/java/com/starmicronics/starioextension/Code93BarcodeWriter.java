/*
 * Builds a barcode from a byte string. encodeDigits maps each input byte to one or two code values
 * through CharacterValueMap, wraps them in '/' markers and adds two mod-47 check values.
 * encodeBars looks each code up in CodeStringMap and joins the patterns. writeBarcode runs both
 * steps and, only if both succeed, appends the bars and then a padded text row through the
 * BarcodeEncoder base.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.List;

public class Code93BarcodeWriter extends BarcodeEncoder {
    private static final int MISSING_VALUE = -1;

    public Code93BarcodeWriter(int endingBarLength) {
        super(endingBarLength);
    }

    private byte[] encodeDigits(byte[] src) {
        if (src == null) {
            return null;
        }

        CharacterValueMap allValuesMap = new CharacterValueMap(this);

        List<Byte> codesList = new ArrayList<Byte>();

        // add starting asterisk character
        codesList.add((byte) '/');

        // add data characters, potentially as 2 codes each
        for (byte b : src) {
            // Bytes with no entry return MISSING_VALUE, and one such byte makes the whole encode
            // return null. Values of 100 or more become two codes: 123 gives 1 then 23, while 45
            // gives just 45.
            int v = allValuesMap.get(b, MISSING_VALUE);
            if (v == MISSING_VALUE) {
                // unsupported character
                return null;
            } else if (100 <= v) {
                codesList.add((byte) (v / 100));
            }
            codesList.add((byte) (v % 100));
        }

        // calculate check digits (C and K), weighted from the right
        int C = 0;

        // Index 0 is the start marker and is skipped. Weights start at 1 on the rightmost code and
        // cycle every 20. With codes ['/', a, b] the size is 3, so a gets weight 2 and b weight 1,
        // giving C = (2a + b) % 47.
        for (int i = 1; i < codesList.size(); ++i) {
            byte value = codesList.get(i);
            C += ((codesList.size() - i - 1) % 20 + 1) * value;
        }
        C %= 47;
        codesList.add((byte) C);

        int K = 0;

        // C is already in the list, so K covers it too, with weights cycling every 15. For ['/',
        // a, b, C] the weights are 3, 2, 1, giving K = (3a + 2b + C) % 47.
        for (int i = 1; i < codesList.size(); ++i) {
            byte value = codesList.get(i);
            K += ((codesList.size() - i - 1) % 15 + 1) * value;
        }
        K %= 47;
        codesList.add((byte) K);

        // add ending asterisk character
        codesList.add((byte) '/');

        // flatten ArrayList<Byte> into byte[]
        byte[] returnByteArray = new byte[codesList.size()];
        for (int i = 0; i < codesList.size(); ++i) {
            returnByteArray[i] = codesList.get(i);
        }

        return returnByteArray;
    }

    private static String encodeBars(byte[] digits) {
        CodeStringMap allCodesMap = new CodeStringMap();
        StringBuilder builder = new StringBuilder();

        // The codes include both '/' markers and the two check values, so CodeStringMap needs an
        // entry for each of them. A single miss returns null rather than a partial pattern.
        for (byte b : digits) {
            String s = (String) allCodesMap.get(b);
            if (s == null) {
                return null;
            }
            builder.append(s);
        }
        // add termination bar
        builder.append("1");

        return builder.toString();
    }

    @Override
    public void writeBarcode(byte[] data, ICommandBuilder$BarcodeWidth barcodeWidth) {
        if (data == null) {
            return;
        }

        // Null data, or a byte with no code value, ends the call before anything is appended.
        byte[] encodedDigits = encodeDigits(data);
        if (encodedDigits == null) {
            return;
        }

        String bars = encodeBars(encodedDigits);
        if (bars == null) {
            return;
        }

        // The text row holds the input bytes with the value 128 added at each end, so its length
        // is data.length + 2.
        int[] patternWithSpaces = new int[data.length + 2];

        patternWithSpaces[0] = 128;

        for (int i = 0; i < data.length; ++i) {
            patternWithSpaces[i + 1] = data[i];
        }

        patternWithSpaces[patternWithSpaces.length - 1] = 128;

        BarcodeWidthMap barcodeWidthMap = new BarcodeWidthMap(this);

        // barcodeWidth must have an entry in BarcodeWidthMap, because the Integer is unboxed. The
        // bars go out before the text row.
        appendBars(bars, ((Integer) barcodeWidthMap.get(barcodeWidth)).intValue());   // render bars
        appendText(patternWithSpaces);                                                // render spaces + data
    }
}
