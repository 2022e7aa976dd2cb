package com.epson.epos2.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Searches for devices on one port type and reports each to the listener: Bluetooth lists the paired
 * devices, USB the attached ones, and TCP sends a datagram to the filter's broadcast address (the
 * setting discovery.broadcast stands in for it when set) and reports each device that answers, named
 * by its answer, until stop(). A search ends the one before it.
 */
public class Discovery {
    public static final int PORTTYPE_TCP = 1;
    public static final int PORTTYPE_BLUETOOTH = 2;
    public static final int PORTTYPE_USB = 3;
    /** The UDP port the TCP search's datagram goes to. */
    public static final int DISCOVERY_PORT = 3289;

    /** The running TCP search's socket; closing it ends the search. */
    private static DatagramSocket sSocket = null;

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        stop();
        int deviceType = filter.getDeviceType();
        if (filter.getPortType() == PORTTYPE_BLUETOOTH) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                listener.onDiscovery(new DeviceInfo(deviceType, "BT:" + device.getAddress(), device.getName(), "", device.getAddress()));
            }
        } else if (filter.getPortType() == PORTTYPE_USB) {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            for (UsbDevice device : manager.getDeviceList().values()) {
                listener.onDiscovery(new DeviceInfo(deviceType, "USB:" + device.getDeviceName(), device.getProductName(), "", ""));
            }
        } else if (filter.getPortType() == PORTTYPE_TCP) {
            try {
                final DatagramSocket socket = new DatagramSocket();
                sSocket = socket;
                socket.setBroadcast(true);
                InetAddress address = InetAddress.getByName(System.getProperty("discovery.broadcast", filter.getBroadcast()));
                // One zero byte: the tree names no request format, and a device's answer is its name.
                socket.send(new DatagramPacket(new byte[1], 1, address, DISCOVERY_PORT));
                new Thread(() -> receive(socket, deviceType, listener)).start();
            } catch (IOException e) {
                stop();
                throw new Epos2Exception(Epos2Exception.ERR_FAILURE);
            }
        }
    }

    public static synchronized void stop() throws Epos2Exception {
        if (sSocket != null) {
            sSocket.close();
            sSocket = null;
        }
    }

    /** Reports each address that answers once, until the socket is closed. */
    private static void receive(DatagramSocket socket, int deviceType, DiscoveryListener listener) {
        Set<String> found = new HashSet<>();
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                String ip = answer.getAddress().getHostAddress();
                if (found.add(ip)) {
                    String name = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
                    listener.onDiscovery(new DeviceInfo(deviceType, "TCP:" + ip, name, "", ""));
                }
            }
        } catch (IOException e) {
            // stop() closed the socket: the search is over.
        }
    }
}
