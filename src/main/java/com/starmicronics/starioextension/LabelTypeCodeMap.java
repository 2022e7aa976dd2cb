/*
 * Maps the three label types to bytes 0x00, 0x01 and 0x02, which appendLabelType uses as the last
 * byte of its command.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public final class LabelTypeCodeMap extends HashMap<ICommandBuilder.LabelType, Byte> {
    public LabelTypeCodeMap() {
        this.put(ICommandBuilder.LabelType.Invalid, (byte) 0x00);
        this.put(ICommandBuilder.LabelType.Valid, (byte) 0x01);
        this.put(ICommandBuilder.LabelType.ValidWithDetection, (byte) 0x02);
    }
}
