package com.starmicronics.starioextension;

import android.util.SparseArray;

// Line spacing in dots mapped to its command parameter byte.
public final class ByteCodeSparseArray extends SparseArray<Byte> {
    public ByteCodeSparseArray() {
        append(24, (byte) 48);

        append(32, (byte) 49);
    }
}
