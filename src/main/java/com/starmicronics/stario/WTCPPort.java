package com.starmicronics.stario;

/**
 * The port getPort opens for a TCP port name with settings that name MINI, or PORTABLE and ESCPOS: it talks to the
 * printer as TCPPort does.
 */
public class WTCPPort extends TCPPort {
    public WTCPPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        super(portName, portSettings, timeoutMillis);
    }
}
