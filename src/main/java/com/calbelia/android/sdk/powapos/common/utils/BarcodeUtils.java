/*
 * Expands a six-digit UPC-E code into a twelve-digit UPC-A string: upcE2A picks out the six data
 * digits, rebuilds eleven digits according to the last of them, and appends the check digit from
 * calcCheckDigit.
 */
package com.calbelia.android.sdk.powapos.common.utils;

public class BarcodeUtils {

    /**
     * Calculate the check digit
     * @param data digit string data
     * @return checkdigit
     */
    private static String calcCheckDigit(String data) {
        int sum = 0;
        // Digits at odd positions are weighted by 7 and even ones by 9; for "01200000345" the sum
        // is 7*10 + 9*5 = 115, so the check character is '5'.
        for (int i = 1; i <= 11; i++) {
            String str = data.substring(i - 1, i);
            sum += i % 2 != 0 ?
                    7 * Integer.valueOf(str) : 9 * Integer.valueOf(str);
        }
        // Adding 48 turns the last digit of the sum into its ASCII digit character.
        int intCheck = 48 + sum % 10;
        return new String(Character.toChars(intCheck));
    }

    /**
     * UPC-E to A Converter
     * @param upce upc-e barcode data
     * @return upc-a data
     */
    public static String upcE2A(String upce) {
        String newUPCE;
        String prefix, mfgCode, strBCDLabel, strBCDItem, strCheck;
        // A seven-character input drops its last character and an eight-character input drops its
        // first and last; any other length returns an empty string.
        switch (upce.length()) {
            case 6:
                newUPCE = upce;
                break;
            case 7:
                newUPCE = upce.substring(0, 6);
                break;
            case 8:
                newUPCE = upce.substring(1, 7);
                break;
            default:
                return "";
        }
        String strBCDFirst = newUPCE.substring(0, 1);
        String strBCDSec = newUPCE.substring(1, 2);
        String strBCDThird = newUPCE.substring(2, 3);
        String strBCDFourth = newUPCE.substring(3, 4);
        String strBCDFifth = newUPCE.substring(4, 5);
        String strBCDSixth = newUPCE.substring(5, 6);
        int intBCDSixth = Integer.valueOf(strBCDSixth);

        // Every case builds ten digits before the leading "0"; for "123450" the sixth digit 0
        // gives prefix "12000", label "0034" and item "5", so the result is "012000003455". A
        // non-digit sixth character makes Integer.valueOf above throw NumberFormatException.
        switch (intBCDSixth) {
            case 0:
            case 1:
            case 2:
                prefix = strBCDFirst + strBCDSec + strBCDSixth + "00";
                mfgCode = "00" + strBCDThird;
                strBCDLabel = mfgCode + strBCDFourth;
                strBCDItem = strBCDFifth;
                break;
            case 3:
                prefix = strBCDFirst + strBCDSec + strBCDThird + "00";
                strBCDLabel = "000" + strBCDFourth;
                strBCDItem = strBCDFifth;
                break;
            case 4:
                prefix = strBCDFirst + strBCDSec + strBCDThird + strBCDFourth + "0";
                strBCDLabel = "0000";
                strBCDItem = strBCDFifth;
                break;
            default:
                prefix = strBCDFirst + strBCDSec + strBCDThird + strBCDFourth + strBCDFifth;
                strBCDLabel = "0000";
                strBCDItem = strBCDSixth;
        }

        String upca_eleven_digits = "0" + prefix + strBCDLabel + strBCDItem;
        strCheck = calcCheckDigit(upca_eleven_digits);

        return upca_eleven_digits + strCheck;
    }

}
