/*
 * Turns an 11 or 12 digit UPC-A style number into a six digit UPC-E barcode. expandUpcE picks one
 * of four zero-suppression layouts and adds a check digit computed over the first 11 digits.
 * toPatternString wraps six digit patterns in "101" and "010101", choosing odd or even tables per
 * digit from bits selected by the check digit. writeBarcode appends the pattern and the six digits
 * as text; an unmatched layout or missing pattern writes nothing.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class UpcEBarcode extends BarcodeEncoder {
   public UpcEBarcode(int unit) {
      super(unit);
   }

   /**
    * The text holds only the six data digits; the check digit at encodeSource[6] only steers the
    * parity.
    */
   @Override
   public void writeBarcode(byte[] data, ICommandBuilder.BarcodeWidth barcodeWidth) {
      if(data != null) {
         byte[] encodeSource = expandUpcE(data);
         if(encodeSource != null) {
            String patterns = toPatternString(encodeSource);
            if(patterns != null) {
               WidthRatioLookup widthLookup = new WidthRatioLookup(this);
               int width = ((Integer)widthLookup.get(barcodeWidth)).intValue();
               this.appendPattern(patterns, width);
               int[] codes = new int[6];

               for(int i = 0; i < codes.length; ++i) {
                  codes[i] = encodeSource[i];
               }

               this.appendHriCharacters(codes);
            }
         }
      }
   }

   /**
    * Digits are ASCII bytes ('0' is 48). Every layout needs data[0] to be '0', and data[11] is
    * never read because the check digit is recomputed. The result is six digits, with the layout
    * digit in slot 5, followed by the check digit.
    */
   private static byte[] expandUpcE(byte[] data) {
      if(data.length != 11 && data.length != 12) {
         return null;
      } else {
         byte checkDigit = CheckDigitCalculator.calculate(data, 11);
         byte[] encodeSource = new byte[7];
         int matchA = 0;
         boolean require0;
         if(data[0] == 48 && data[4] == 48 && data[5] == 48 && data[6] == 48 && data[7] == 48) {
            require0 = true;
         } else {
            require0 = false;
         }

         if(data[0] == 48 && data[6] == 48 && data[7] == 48 && data[8] == 48 && data[9] == 48) {
            matchA = 1;
         }

         if(require0) {
            // Example: 01200000345 has zeros at 4 to 7 and data[3] = '0', so it becomes
            // 1,2,3,4,5,0.
            if(48 <= data[3] && data[3] <= 50) {
               encodeSource[0] = data[1];
               encodeSource[1] = data[2];
               encodeSource[2] = data[8];
               encodeSource[3] = data[9];
               encodeSource[4] = data[10];
               encodeSource[5] = data[3];
               encodeSource[6] = (byte)checkDigit;
               return encodeSource;
            }

            // If data[8] is also '0', digits 1 to 3, 9 and 10 are kept with layout digit '3'.
            if(data[8] == 48) {
               encodeSource[0] = data[1];
               encodeSource[1] = data[2];
               encodeSource[2] = data[3];
               encodeSource[3] = data[9];
               encodeSource[4] = data[10];
               encodeSource[5] = 51;
               encodeSource[6] = (byte)checkDigit;
               return encodeSource;
            }
         }

         // With zeros at 6 to 9, data[5] = '0' keeps digits 1 to 4 and 10 with layout '4'.
         // Otherwise a last digit of 5 to 9 keeps digits 1 to 5 and is itself the layout digit.
         if(matchA != 0) {
            if(data[5] == 48) {
               encodeSource[0] = data[1];
               encodeSource[1] = data[2];
               encodeSource[2] = data[3];
               encodeSource[3] = data[4];
               encodeSource[4] = data[10];
               encodeSource[5] = 52;
               encodeSource[6] = (byte)checkDigit;
               return encodeSource;
            }

            if(53 <= data[10] && data[10] <= 57) {
               encodeSource[0] = data[1];
               encodeSource[1] = data[2];
               encodeSource[2] = data[3];
               encodeSource[3] = data[4];
               encodeSource[4] = data[5];
               encodeSource[5] = data[10];
               encodeSource[6] = (byte)checkDigit;
               return encodeSource;
            }
         }

         return null;
      }
   }

   private static String toPatternString(byte[] encodeSource) {
      SparseIntArray upceLeftPatternTable = new UpcELeftPatternTable();
      SparseArray upceOddPatternTable = new UpcEOddPatternTable();
      SparseArray upceEvenPatternTable = new UpcEEvenPatternTable();
      StringBuilder sb = new StringBuilder();
      sb.append("101");
      // Parity bits selected by the check digit
      int parity = upceLeftPatternTable.get(encodeSource[6]);

      // SparseIntArray.get gives 0 for a missing key, so then every digit uses the odd table. Bit
      // 5 decides the first digit, and each shift brings up the next bit: parity 0b100000 would
      // put only the first digit in the even table.
      for(int i = 0; i < 6; ++i) {
         String pattern;
         if((parity & 32) == 0) {
            pattern = (String)upceOddPatternTable.get(encodeSource[i]);
         } else {
            pattern = (String)upceEvenPatternTable.get(encodeSource[i]);
         }

         if(pattern == null) {
            return null;
         }

         sb.append(pattern);
         parity <<= 1;
      }

      sb.append("010101");
      return sb.toString();
   }
}
