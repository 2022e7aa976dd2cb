package com.starmicronics.starioextension;

/**
 * Builds the commands of a printer's LEDs; getCommands returns the bytes to send.
 */
public interface ILedCommandBuilder {

    enum Led { Printing, Error, Idle }

    void appendBlink(Led led, int repeat, int onTime, int offTime);

    void appendAutomaticBlinkMode(Led... leds);

    void appendAutomaticBlinkInterval(Led led, int onTime, int offTime);

    byte[] getCommands();
}
