package com.starmicronics.starioextension;

// Code 128 code sets; the shift states encode a single character in the other of A and B.
public enum Code128CodeSet
{
	A,
	B,
	C,
	ShiftA,
	ShiftB
}
