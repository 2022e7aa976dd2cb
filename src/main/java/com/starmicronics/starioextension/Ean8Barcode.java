/*
 * Encodes an EAN-8 style barcode: it takes seven or eight digit bytes, replaces the eighth with a
 * computed check digit, turns the eight digits into a string of 0/1 modules, and hands that
 * pattern and the digits to the BarcodeEncoder base. Any invalid input makes appendBarcode return
 * without appending anything.
 */
package com.starmicronics.starioextension;

public class Ean8Barcode extends BarcodeEncoder {
    public Ean8Barcode(int barThinWidth) {
        super(barThinWidth);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeWidth barcodeWidth) {
        if (data == null) {
            return;
        }

        // Null and wrong lengths are ignored silently rather than rejected with an exception.
        if (data.length != 7 && data.length != 8) {
            return;
        }

        byte[] code = new byte[8];
        // Only the first seven bytes are used; with eight bytes, the caller's last byte is
        // discarded and the computed check digit replaces it.
        System.arraycopy(data, 0, code, 0, 7);
        code[7] = CheckDigitCalculator.calculateCheckDigit(data, 7);

        String bits = encodeEan8Bits(code);
        if (bits == null) {
            return;
        }

        // The width mode selects the module width from Ean8WidthMap, for example Mode3 gives 4. A
        // mode that is missing from that map would pass null.
        this.appendBitPattern(bits, (new Ean8WidthMap(this)).get(barcodeWidth));

        // Each byte is widened to an int with sign extension; ASCII digits stay 0x30 to 0x39.
        int[] barcodeData = new int[8];
        for (int i = 0; i < 8; ++i) {
            barcodeData[i] = code[i];
        }

        this.appendBarcodeData(barcodeData);
    }

    /**
     * Builds the module string as a start guard "101", four left-table patterns, the centre
     * "01010", four right-table patterns and an end guard "101". That is 3 + 28 + 5 + 28 + 3 = 67
     * characters. The method returns null as soon as any byte is not one of the table keys '0' to
     * '9'.
     */
    private static String encodeEan8Bits(byte[] khar) {
        EanLeftCodeTable leftCodeTable = new EanLeftCodeTable();
        EanRightCodeTable rightCodeTable = new EanRightCodeTable();

        StringBuilder sb = new StringBuilder();
        sb.append("101");

        for(int i = 0; i < 4; ++i) {
            String digit = leftCodeTable.get(khar[i]);
            if (digit == null) {
                return null;
            }

            sb.append(digit);
        }

        sb.append("01010");

        for(int i = 4; i < 8; ++i) {
            String digit = rightCodeTable.get(khar[i]);
            if (digit == null) {
                return null;
            }

            sb.append(digit);
        }

        sb.append("101");
        return sb.toString();
    }
}
