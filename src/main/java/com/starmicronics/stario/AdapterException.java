/*
 * Holds a failure message together with the BluetoothStarIOPort it came from, so callers can tell
 * which port failed.
 */
package com.starmicronics.stario;

public class AdapterException extends Exception {
    private static final long serialVersionUID = -1353803433393343006L;
    public final BluetoothStarIOPort owner;

    public AdapterException(BluetoothStarIOPort parentPort, String detail) {
        super(detail);
        owner = parentPort;
    }
}
