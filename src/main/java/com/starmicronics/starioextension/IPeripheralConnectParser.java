package com.starmicronics.starioextension;

/**
 * A peripheral command parser whose reply tells whether the peripheral is connected.
 */
public interface IPeripheralConnectParser extends IPeripheralCommandParser {

    boolean isConnected();
}
