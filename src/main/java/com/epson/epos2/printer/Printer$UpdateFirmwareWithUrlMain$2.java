/*
 * Runnable that calls updateMain() on the Printer$UpdateFirmwareWithUrlMain it holds, for use as a
 * thread body.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareWithUrlMain$2 implements Runnable {
    public final Printer$UpdateFirmwareWithUrlMain main;

    public Printer$UpdateFirmwareWithUrlMain$2(Printer$UpdateFirmwareWithUrlMain main) {
        this.main = main;
    }

    public void run() {
        this.main.updateMain();
    }
}
