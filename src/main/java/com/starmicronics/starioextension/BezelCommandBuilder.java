/*
 * Collects four-byte bezel commands in a list. Each append builds a fresh lookup map, either
 * AutoPageLengthMap or ModeByteMap, and adds a new array made of a fixed three-byte prefix and the
 * mapped byte. getCommands hands the whole list to ByteListUtil.concat and does not clear it, so
 * later appends add to what was already returned.
 */
package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BezelCommandBuilder implements IBezelCommandBuilder {
	
    private List commands = new ArrayList();
    
    @Override
    public void appendAutomaticPageLength(IBezelCommandBuilder.AutomaticPageLengthType aAutomaticPageLengthType) {
        HashMap map = new AutoPageLengthMap(this);
        // A type with no entry in the map makes get return null, so the cast and unbox throw
        // NullPointerException before anything is added.
        commands.add(new byte[] { 0x1B, 0x16, 0x12,
                ((Byte) map.get(aAutomaticPageLengthType)).byteValue() });
    }
       
 
    @Override
    public void appendBezelMode(IBezelCommandBuilder.Mode aMode) {
        HashMap map = new ModeByteMap(this);
        commands.add(new byte[] { 0x1B, 0x16, 0x11,
        ((Byte) map.get(aMode)).byteValue() });    
    }    
    
    @Override
    public byte[] getCommands() {
        return ByteListUtil.concat(commands);    
    }
    
}
