/*
 * Turns requested character magnification into command byte arrays added to a caller's list,
 * clamping each dimension and subtracting one before encoding. writeCharacterSize allows 1–8
 * packed into one byte, writeAbsoluteOffset allows 1–6 as separate bytes, writeOffsetUnderline
 * allows 1–2 and adds a second array, and writeNothing adds nothing.
 */
package com.starmicronics.starioextension;

import java.util.List;

public class TextCommandWriter {

    public static void writeCharacterSize(List aCommandList, int aiWidth, int aiHeight) {
        if(aiWidth < 1) {
            aiWidth = 1;
        }
        if(aiWidth > 8) {
            aiWidth = 8;
        }
    
        if(aiHeight < 1) {
            aiHeight = 1;
        }
        if(aiHeight > 8) {
            aiHeight = 8;
        }
        
        --aiWidth;
        --aiHeight;
        // Width goes in the high nibble and height in the low one: width 3 and height 2 become 2
        // and 1, giving 0x21.
        byte byte1 = (byte) ((aiWidth << 4) | aiHeight);
        aCommandList.add(new byte[]{0x1D, 0x21, byte1});
    }
    
    public static void writeAbsoluteOffset(List aCommandList, int aiWidth, int aiHeight) {
        if (aiWidth < 1) {
            aiWidth = 1;
        }
    
        if (aiWidth > 6) {
            aiWidth = 6;
        }
    
        if (aiHeight < 1) {
            aiHeight = 1;
        }
    
        if (aiHeight > 6) {
            aiHeight = 6;
        }
    
        --aiWidth;
        --aiHeight;
    
        byte byte1 = (byte) aiWidth;
        byte byte2 = (byte) aiHeight;
        
        aCommandList.add(new byte[]{0x1B, 0x57, byte1, 0x1B, 0x68, byte2});
    }
    
    public static void writeOffsetUnderline(List aCommandList, int aiWidth, int aiHeight) {
        if (aiWidth < 1) {
            aiWidth = 1;
        }
    
        if (aiWidth > 2) {
            aiWidth = 2;
        }
    
        if (aiHeight < 1) {
            aiHeight = 1;
        }
    
        if (aiHeight > 2) {
            aiHeight = 2;
        }
    
        --aiWidth;
        --aiHeight;
    
        byte byte1 = (byte) aiWidth;
        byte byte2 = (byte) aiHeight;
        
        // The byte is 1 only when the clamped height is 1; a requested height of 5 clamps to 2 and
        // gives 0.
        byte byte3 = (byte) (aiHeight == 0 ? 1 : 0);
        
        aCommandList.add(new byte[]{0x1B, 0x57, byte1, 0x1B, 0x68, byte2});
        aCommandList.add(new byte[]{0x1B, 0x78, byte3});  
    }  
    
    public static void writeNothing(List aCommandList, int aiWidth, int aiHeight) {
    }      
}
