/*
 * Adds zero-length byte arrays to a raw command list. appendTripleEmpty adds three entries, and
 * each of the other three methods adds one.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class EmptyCommandWriter {
    
    public static void appendTripleEmpty(List aCommandList) {
        // Each call allocates a new empty array, so no two entries are the same object.
        aCommandList.add(new byte[]{});
        aCommandList.add(new byte[]{});
        aCommandList.add(new byte[]{});
    }
    
     public static void appendBeginEmpty(List aCommandList) {
        aCommandList.add(new byte[]{});
    }   
    
     public static void appendEndEmpty(List aCommandList) {
        aCommandList.add(new byte[]{});
    }
    
     public static void appendPageEmpty(List aCommandList) {
        aCommandList.add(new byte[]{});
    }       
}
