/*
 * Runnable that calls downloadMain(), so download() can run that stage on a thread of its own.
 */
package com.epson.epos2.printer;

public class Printer$UpdateFirmwareMain$1 implements Runnable {
    public final Printer$UpdateFirmwareMain main;

    public Printer$UpdateFirmwareMain$1(Printer$UpdateFirmwareMain main) {
        this.main = main;
    }

    public void run() {
        this.main.downloadMain();
    }
}
