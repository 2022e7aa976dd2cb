package com.starmicronics.starioextension;

import java.util.List;

public class ByteListAppender {
    public static void appendByte(List<byte[]> commands, byte data) {
        commands.add(
            new byte[] { data }
        );
    }

    /**
     * <p>Appends the data bytes to the specified commands list.</p>
     *
     * <p>If null is supplied as data argument, nothing will be appended to the commands.</p>
     *
     * @param commands specified commands list
     * @param data specified data bytes
     */
    public static void appendBytes(List<byte[]> commands, byte[] data) {
        if (data == null) {
            return;
        }

        commands.add(data);
    }
}
