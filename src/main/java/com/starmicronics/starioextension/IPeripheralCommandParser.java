package com.starmicronics.starioextension;

/**
 * A request to a peripheral and the parser of its reply: createSendCommands gives the bytes to
 * send, parse reads them back out of what the printer returned.
 */
public interface IPeripheralCommandParser {

    enum ParseResult { Invalid, Success }

    byte[] createSendCommands();

    ParseResult parse(byte[] response, int size);
}
