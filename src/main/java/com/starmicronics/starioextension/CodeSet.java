/*
 * Code 128 set states; ShiftA and ShiftB cover one character.
 */
package com.starmicronics.starioextension;

public enum CodeSet {
   A,
   B,
   C,
   ShiftA,
   ShiftB;
}
