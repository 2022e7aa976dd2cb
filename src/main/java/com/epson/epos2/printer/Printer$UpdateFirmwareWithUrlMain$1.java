/*
 * Runnable that calls downloadMain() on the Printer$UpdateFirmwareWithUrlMain it holds, for use as
 * a thread body.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareWithUrlMain$1 implements Runnable {
    public final Printer$UpdateFirmwareWithUrlMain main;

    public Printer$UpdateFirmwareWithUrlMain$1(Printer$UpdateFirmwareWithUrlMain main) {
        this.main = main;
    }

    public void run() {
        this.main.downloadMain();
    }
}
