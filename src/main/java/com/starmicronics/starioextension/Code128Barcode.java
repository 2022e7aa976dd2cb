/*
 * Encodes Code 128 input written with brace escapes into a bar pattern and human readable text.
 * writeBarcode first runs encodeCodeSet, which turns the input into symbol values followed by a
 * modulo 103 check value and 106. It then runs toPatternString to map each value to a pattern
 * string, and toCodeArray to rebuild the printable text. Both results go out through appendPattern
 * and appendHriCharacters. Input starts with '{' and 'A', 'B' or 'C'; later, '{' plus a letter
 * switches or shifts the code set, and '{' plus a digit adds an FNC character where the active set
 * allows it.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

import java.util.ArrayList;

public class Code128Barcode extends BarcodeEncoder {
   public Code128Barcode(int unit) {
      super(unit);
   }

   /**
    * Writes nothing when data is null or when encoding or pattern lookup fails. The width comes
    * from WidthHeightLookup keyed by barcodeWidth, and the text is rebuilt from the raw data, not
    * from the encoded values.
    */
   @Override
   public void writeBarcode(byte[] data, ICommandBuilder.BarcodeWidth barcodeWidth) {
      if(data != null) {
         byte[] encodeSource = encodeCodeSet(data);
         if(encodeSource != null) {
            String patterns = toPatternString(encodeSource);
            if(patterns != null) {
               WidthHeightLookup widthLookup = new WidthHeightLookup(this);
               int width = ((Integer)widthLookup.get(barcodeWidth)).intValue();
               this.appendPattern(patterns, width);
               int[] codes = toCodeArray(data);
               this.appendHriCharacters(codes);
            }
         }
      }
   }

   /**
    * Returns the start value from CodeSetMap, one value per data byte or escape, the check value
    * and 106. Returns null for input shorter than two bytes, no leading '{', an unknown start
    * letter, a trailing lone '{', an unmapped escape or a byte outside the active set's range.
    */
   private static byte[] encodeCodeSet(byte[] data) {
      if(data.length <= 1) {
         return null;
      } else if(data[0] != 123) {
         return null;
      } else {
         CodeSet currentCodeSet;
         switch(data[1]) {
         case 65:
            currentCodeSet = CodeSet.A;
            break;
         case 66:
            currentCodeSet = CodeSet.B;
            break;
         case 67:
            currentCodeSet = CodeSet.C;
            break;
         default:
            return null;
         }

         ArrayList characters = new ArrayList();
         CodeSetMap codeSetMap = new CodeSetMap();
         characters.add(codeSetMap.get(currentCodeSet));

         int index;
         for(index = 2; index < data.length; ++index) {
            int code;
            if(data[index] == 123) {
               // '{' starts a control sequence: code set change, shift or FNC character
               ++index;
               if(data.length <= index) {
                  return null;
               }

               byte ch = data[index];
               // default handles code set A; ShiftA and ShiftB first restore the set to return to,
               // then fall into the handler of the set they borrow.
               switch(currentCodeSet) {
               case ShiftA:
                  currentCodeSet = CodeSet.B;
                  // A shift straight after a shift is rejected.
                  if(ch == 83) {
                     return null;
                  }
                  // falls through: the shifted character belongs to code set A
               default:
                  // 100 latches to B and 99 to C; 98 shifts one character into set B, tracked as
                  // ShiftB so the state returns to A afterwards.
                  if(ch == 66) {
                     characters.add(Byte.valueOf((byte)100));
                     currentCodeSet = CodeSet.B;
                     continue;
                  }

                  if(ch == 67) {
                     characters.add(Byte.valueOf((byte)99));
                     currentCodeSet = CodeSet.C;
                     continue;
                  }

                  if(ch == 83) {
                     characters.add(Byte.valueOf((byte)98));
                     currentCodeSet = CodeSet.ShiftB;
                     continue;
                  }

                  // In set A, '1' to '4' give 102, 97, 96 and 101; any other letter fails.
                  switch(ch) {
                  case 49:
                     code = 102;
                     break;
                  case 50:
                     code = 97;
                     break;
                  case 51:
                     code = 96;
                     break;
                  case 52:
                     code = 101;
                     break;
                  default:
                     return null;
                  }
                  break;
               case ShiftB:
                  currentCodeSet = CodeSet.A;
                  if(ch == 83) {
                     return null;
                  }
                  // falls through: the shifted character belongs to code set B
               case B:
                  // From B, 'A' latches with 101, 'C' with 99, and 'S' adds 98 with ShiftA so only
                  // the next character uses set A.
                  if(ch == 65) {
                     characters.add(Byte.valueOf((byte)101));
                     currentCodeSet = CodeSet.A;
                     continue;
                  }

                  if(ch == 67) {
                     characters.add(Byte.valueOf((byte)99));
                     currentCodeSet = CodeSet.C;
                     continue;
                  }

                  if(ch == 83) {
                     characters.add(Byte.valueOf((byte)98));
                     currentCodeSet = CodeSet.ShiftA;
                     continue;
                  }

                  switch(ch) {
                  // '{{' is a literal '{', value 123 - 32 = 91; FNC4 is 100 here instead of 101.
                  case 123:
                     code = 91;
                     break;
                  case 49:
                     code = 102;
                     break;
                  case 50:
                     code = 97;
                     break;
                  case 51:
                     code = 96;
                     break;
                  case 52:
                     code = 100;
                     break;
                  default:
                     return null;
                  }
                  break;
               // Code set C only accepts latches to A or B and FNC1; it has no shift.
               case C:
                  if(ch == 65) {
                     characters.add(Byte.valueOf((byte)101));
                     currentCodeSet = CodeSet.A;
                     continue;
                  }

                  if(ch == 66) {
                     characters.add(Byte.valueOf((byte)100));
                     currentCodeSet = CodeSet.B;
                     continue;
                  }

                  if(ch != 49) {
                     return null;
                  }

                  code = 102;
                  break;
               }
            } else {
               // Java bytes are signed, so input bytes 128 to 255 arrive negative and fail every
               // range check below.
               code = data[index];
               switch(currentCodeSet) {
               case ShiftA:
                  currentCodeSet = CodeSet.B;
                  // falls through
               default:
                  // Set A maps 0 to 31 onto 64 to 95 and 32 to 95 onto 0 to 63, e.g. a carriage
                  // return (13) gives 77 and 'A' (65) gives 33.
                  if(code >= 0 && code <= 31) {
                     code += 64;
                     break;
                  }

                  if(code < 32 || code > 95) {
                     return null;
                  }

                  code -= 32;
                  break;
               case ShiftB:
                  currentCodeSet = CodeSet.A;
                  // falls through
               case B:
                  // Set B maps 32 to 127 onto 0 to 95; 'a' (97) gives 65.
                  if(code < 32 || code > 127) {
                     return null;
                  }

                  code -= 32;
                  break;
               case C:
                  // In set C each byte is already a pair value 0 to 99, e.g. byte 42 for the
                  // digits "42", not ASCII digits.
                  if(code < 0 || code > 99) {
                     return null;
                  }
                  break;
               }
            }

            characters.add(Byte.valueOf((byte)code));
         }

         // Modulo 103 check character followed by the stop character
         int sum = ((Byte)characters.get(0)).byteValue();

         // The start value counts once, and each later value is multiplied by its position. For
         // start value s followed by 33 and 34, sum = s + 33*1 + 34*2.
         for(index = 1; index < characters.size(); ++index) {
            sum += ((Byte)characters.get(index)).byteValue() * index;
         }

         characters.add(Byte.valueOf((byte)(sum % 103)));
         // 106 follows the check value and takes no part in the sum.
         characters.add(Byte.valueOf((byte)106));
         byte[] encodeSource = new byte[characters.size()];

         for(index = 0; index < characters.size(); ++index) {
            encodeSource[index] = ((Byte)characters.get(index)).byteValue();
         }

         return encodeSource;
      }
   }

   /**
    * Concatenates the table pattern of every value, check and stop included, then appends "11";
    * one value without a table entry makes the whole result null.
    */
   private static String toPatternString(byte[] encodeSource) {
      SparseArray code128PatternTable = new Code128PatternTable();
      StringBuilder sb = new StringBuilder();
      int length = encodeSource.length;

      for(int i = 0; i < length; ++i) {
         byte ch = encodeSource[i];
         String pattern = (String)code128PatternTable.get(ch);
         if(pattern == null) {
            return null;
         }

         sb.append(pattern);
      }

      sb.append("11");
      return sb.toString();
   }

   // Builds the human readable characters; FNC1 to FNC4 become 0x81 to 0x84
   private static int[] toCodeArray(byte[] data) {
      // Expects input already accepted by encodeCodeSet: it skips the leading '{' check and bounds
      // checks after escapes, and ignores escapes it does not map. Any data[1] other than 'A' or
      // 'C' starts in set B.
      if(data.length <= 1) {
         return null;
      } else {
         CodeSet currentCodeSet = CodeSet.B;
         switch(data[1]) {
         case 65:
            currentCodeSet = CodeSet.A;
            break;
         case 67:
            currentCodeSet = CodeSet.C;
         }

         ArrayList characters = new ArrayList();

         for(int index = 2; index < data.length; ++index) {
            byte code;
            if(data[index] == 123) {
               ++index;
               // A trailing '{' would index past the end here; encodeCodeSet has already rejected
               // that input.
               byte ch = data[index];
               switch(currentCodeSet) {
               case ShiftA:
                  currentCodeSet = CodeSet.B;
                  // falls through
               default:
                  if(ch == 66) {
                     currentCodeSet = CodeSet.B;
                     continue;
                  }

                  if(ch == 67) {
                     currentCodeSet = CodeSet.C;
                     continue;
                  }

                  if(ch == 83) {
                     currentCodeSet = CodeSet.ShiftB;
                     continue;
                  }

                  switch(ch) {
                  case 49:
                     code = -127;
                     break;
                  case 50:
                     code = -126;
                     break;
                  case 51:
                     code = -125;
                     break;
                  case 52:
                     code = -124;
                     break;
                  // Unmapped escapes add nothing to the text.
                  default:
                     continue;
                  }
                  break;
               case ShiftB:
                  currentCodeSet = CodeSet.A;
                  // falls through
               case B:
                  if(ch == 65) {
                     currentCodeSet = CodeSet.A;
                     continue;
                  }

                  if(ch == 67) {
                     currentCodeSet = CodeSet.C;
                     continue;
                  }

                  if(ch == 83) {
                     currentCodeSet = CodeSet.ShiftA;
                     continue;
                  }

                  switch(ch) {
                  // A literal '{' in set B prints as '{'.
                  case 123:
                     code = 123;
                     break;
                  case 49:
                     code = -127;
                     break;
                  case 50:
                     code = -126;
                     break;
                  case 51:
                     code = -125;
                     break;
                  case 52:
                     code = -124;
                     break;
                  default:
                     continue;
                  }
                  break;
               case C:
                  if(ch == 65) {
                     currentCodeSet = CodeSet.A;
                     continue;
                  }

                  if(ch == 66) {
                     currentCodeSet = CodeSet.B;
                     continue;
                  }

                  if(ch != 49) {
                     continue;
                  }

                  code = -127;
                  break;
               }
            } else {
               code = data[index];
               // Shift states revert after one character, as in encodeCodeSet; set C splits each
               // pair value into two ASCII digits, e.g. 42 gives '4' then '2'.
               switch(currentCodeSet) {
               case ShiftA:
                  currentCodeSet = CodeSet.B;
                  break;
               case ShiftB:
                  currentCodeSet = CodeSet.A;
                  break;
               case C:
                  characters.add(Byte.valueOf((byte)(code / 10 + 48)));
                  code = (byte)(code % 10 + 48);
                  break;
               default:
                  break;
               }
            }

            characters.add(Byte.valueOf(code));
         }

         int[] codes = new int[characters.size()];

         for(int index = 0; index < characters.size(); ++index) {
            // byteValue() sign-extends, so the FNC markers reach the int array as -127 to -124.
            codes[index] = ((Byte)characters.get(index)).byteValue();
         }

         return codes;
      }
   }
}
