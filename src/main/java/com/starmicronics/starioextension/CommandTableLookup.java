/*
 * Returns the byte array stored under a key in the static EmptyPayloadTable, or null when
 * SparseArray's get finds no such key.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public class CommandTableLookup {
    
    private static final SparseArray table = new EmptyPayloadTable();
    
    /**
     * The byte widens with its sign, so 0x80 looks up key -128, while getCommand(128) looks up key
     * 128.
     */
    public static byte[] getCommand(byte aByte) {
        return (byte[]) table.get(aByte);
    }
    
    public static byte[] getCommand(int aiByte) {
        return (byte[]) table.get(aiByte);
    }    
}
