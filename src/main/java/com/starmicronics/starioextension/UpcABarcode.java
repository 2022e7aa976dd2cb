/*
 * Encodes a 13-digit barcode from 12 or 13 input bytes. It fills the last position with a computed
 * check digit, builds a module string whose left-half table choice is driven by the first digit,
 * and passes the pattern and the digits to the BarcodeEncoder base. Invalid input returns without
 * appending anything.
 */
package com.starmicronics.starioextension;

public class UpcABarcode extends BarcodeEncoder {
    public UpcABarcode(int barThinWidth) {
        super(barThinWidth);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeWidth barcodeWidth) {
        if (data == null) {
            return;
        }

        // Inputs of 13 bytes are accepted, but their last byte is ignored and replaced by the
        // computed check digit.
        if (data.length != 12 && data.length != 13) {
            return;
        }

        // The check digit is computed from the first 12 bytes and stored at index 12.
        byte[] code = new byte[13];
        System.arraycopy(data, 0, code, 0, 12);
        code[12] = CheckDigitCalculator.calculateCheckDigit(data, 12);

        String bits = encodeUpcABits(code);
        if (bits == null) {
            return;
        }

        // The module width comes from UpcWidthMap for the chosen mode, in the same way that
        // Ean8Barcode uses Ean8WidthMap.
        this.appendBitPattern(bits, (new UpcWidthMap(this)).get(barcodeWidth));

        int[] barcodeData = new int[13];
        for (int i = 0; i < 13; ++i) {
            barcodeData[i] = code[i];
        }

        this.appendBarcodeData(barcodeData);
    }

    private static String encodeUpcABits(byte[] khar) {
        DigitValueMap digitValueMap = new DigitValueMap();
        DigitStringMap digitStringMap = new DigitStringMap();
        DigitLabelMap digitLabelMap = new DigitLabelMap();
        DigitStringSparseArray digitStringSparseArray = new DigitStringSparseArray();

        StringBuilder sb = new StringBuilder();
        sb.append("101");

        // The first digit selects, bit by bit, which table encodes each digit of the left half.
        int idx = digitValueMap.get(khar[0]);

        // Bit 0x20 is tested and idx is then shifted left, so bits 5, 4, 3, 2, 1 and 0 of the
        // original value control digits 1 to 6 in turn. For example, if the first digit maps to
        // 0x20, digit 1 uses digitLabelMap and digits 2 to 6 use digitStringMap.
        for (int i = 1; i < 7; ++i) {
            String digit;
            if ((idx & 0x20) == 0) {
                digit = digitStringMap.get(khar[i]);
            } else {
                digit = digitLabelMap.get(khar[i]);
            }
            if (digit == null) {
                return null;
            }

            sb.append(digit);
            // Shifting moves the next lower bit into the 0x20 position for the next digit.
            idx <<= 1;
        }

        sb.append("01010");

        // Digits 7 to 12, including the check digit, use a single table regardless of the first
        // digit, with no per-digit choice.
        for (int i = 7; i < 13; ++i) {
            String digit = digitStringSparseArray.get(khar[i]);
            if (digit == null) {
                return null;
            }

            sb.append(digit);
        }

        sb.append("101");
        return sb.toString();
    }
}
