/*
 * Hands out the SDK's objects by name: a serial configuration whose port is the system property
 * ecLine.device, and a printer and cash drawer that append one UTF-8 line per print, cut or kick
 * call to that file; their other calls, and powerOff, throw.
 */
package com.fenrelor.device;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the terminal's service app com.posin.device: the SDK implementation that SDK loads from it.
 * Its printer configuration names the serial device as the file that the setting ecLine.device names; its
 * printer and cash drawer write one line per call there (print &lt;text&gt;, cut, kickOutPin2/5 &lt;ms&gt;).
 * Only the members SDK and ecLineActivity call do work.
 */
public class SdkImpl extends SDK {
    @Override
    public Object newInstance(String cls) {
        if (cls.equals("printer.config")) {
            SerialPortConfiguration config = new SerialPortConfiguration();
            config.port = System.getProperty("ecLine.device");
            return config;
        } else if (cls.equals(Printer.class.getName())) {
            return new DevicePrinter(Printer.getConfiguration().port);
        } else if (cls.equals(CashDrawer.class.getName())) {
            return new DeviceCashDrawer(Printer.getConfiguration().port);
        }
        throw new IllegalArgumentException(cls);
    }

    @Override
    public void powerOff() {
        throw new UnsupportedOperationException();
    }

    static void send(String device, String line) {
        try (FileOutputStream out = new FileOutputStream(device, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static class DevicePrinter extends Printer {
        private final String device;

        DevicePrinter(String device) {
            this.device = device;
        }

        @Override public void print(String message) { send(device, "print " + message); }
        @Override public void cut() { send(device, "cut"); }
        @Override public void print(byte[] bytes) { throw new UnsupportedOperationException(); }
        @Override public void write(byte[] buffer) { throw new UnsupportedOperationException(); }
        @Override public int readStatus() { throw new UnsupportedOperationException(); }
        @Override public boolean ready() { throw new UnsupportedOperationException(); }
        @Override public int read(byte[] buffer) { throw new UnsupportedOperationException(); }
        @Override public void close() { throw new UnsupportedOperationException(); }
        @Override public InputStream getInputStream() { throw new UnsupportedOperationException(); }
        @Override public OutputStream getOutputStream() { throw new UnsupportedOperationException(); }
    }

    static class DeviceCashDrawer extends CashDrawer {
        private final String device;

        DeviceCashDrawer(String device) {
            this.device = device;
        }

        @Override public void kickOutPin2(int duration) { send(device, "kickOutPin2 " + duration); }
        @Override public void kickOutPin5(int duration) { send(device, "kickOutPin5 " + duration); }
        @Override public boolean isOpened() { throw new UnsupportedOperationException(); }
    }
}
