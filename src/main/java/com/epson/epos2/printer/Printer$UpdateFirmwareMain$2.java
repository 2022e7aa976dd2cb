/*
 * Runnable that calls updateMain(), so update() can run the sending stage on its own thread.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareMain$2 implements Runnable {
    public final Printer$UpdateFirmwareMain main;

    public Printer$UpdateFirmwareMain$2(Printer$UpdateFirmwareMain main) {
        this.main = main;
    }

    public void run() {
        this.main.updateMain();
    }
}
