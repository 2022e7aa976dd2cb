/*
 * SparseArray keyed by byte value listing the 24 bytes CodabarBarcodeCommands accepts: '$', '+',
 * '-', '.', '/', the ten digits, ':', and A-D in both cases. Any other key makes get return null,
 * and that rejects the whole input.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class CodabarCharacterTable extends SparseArray<String> {
    public CodabarCharacterTable() {
        // SparseArray.append is cheapest when each key is larger than every existing key, which
        // this ascending order keeps. Out-of-order keys would still work but cost a search.
        this.append(0x24 /* '$' */, "");
        this.append(0x2b /* '+' */, "");
        this.append(0x2d /* '-' */, "");
        this.append(0x2e /* '.' */, "");
        this.append(0x2f /* '/' */, "");
        this.append(0x30 /* '0' */, "");
        this.append(0x31 /* '1' */, "");
        this.append(0x32 /* '2' */, "");
        this.append(0x33 /* '3' */, "");
        this.append(0x34 /* '4' */, "");
        this.append(0x35 /* '5' */, "");
        this.append(0x36 /* '6' */, "");
        this.append(0x37 /* '7' */, "");
        this.append(0x38 /* '8' */, "");
        this.append(0x39 /* '9' */, "");
        this.append(0x3a /* ':' */, "");
        this.append(0x41 /* 'A' */, "");
        this.append(0x42 /* 'B' */, "");
        this.append(0x43 /* 'C' */, "");
        this.append(0x44 /* 'D' */, "");
        this.append(0x61 /* 'a' */, "");
        this.append(0x62 /* 'b' */, "");
        this.append(0x63 /* 'c' */, "");
        this.append(0x64 /* 'd' */, "");
    }
}
