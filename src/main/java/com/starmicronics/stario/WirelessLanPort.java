package com.starmicronics.stario;

/**
 * The port getPort opens for a TCP port name with settings that name WL: it talks to the
 * printer as TCPPort does.
 */
public class WirelessLanPort extends TCPPort {
    public WirelessLanPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        super(portName, portSettings, timeoutMillis);
    }
}
