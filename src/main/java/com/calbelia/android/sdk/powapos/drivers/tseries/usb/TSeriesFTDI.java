/*
 * Exposes the three FTDI ports through the PowaUSBFTDI interface by keeping one FTDIPort per port,
 * keyed by the port's value, and forwarding each call to that port. The constructor fills the map
 * through setupFTDIMap, so every lookup relies on it having run. Device events that arrive with a
 * header DeviceType (attach, detach, received frames) are looked up by that type's value, which
 * must equal the key of the matching PowaFTDIPort. isFTDI tests whether a type is one of the
 * three.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries.usb;

import android.content.Context;

import com.calbelia.android.sdk.powapos.common.base.PowaDriverConn;
import com.calbelia.android.sdk.powapos.common.communication.PowaMsgHeader;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSBFTDI;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;

import java.util.HashMap;

public class TSeriesFTDI implements PowaUSBFTDI {

    public static final String TAG = "TSeriesFTDI";
    private final Context context;
    private final PowaDriverConn connection;
    /**
     * Entries are created once by setupFTDIMap. Each port therefore keeps its own connection flag
     * and message queue for as long as this object lives.
     */
    private HashMap ftdiPortMap = new HashMap();

    public TSeriesFTDI(PowaDriverConn connection,  Context context){
        this.connection = connection;
        this.context = context;
        setupFTDIMap();
    }

    @Override
    public void closeFTDIPort(PowaPOSEnums.PowaFTDIPort ftdiPort){
        // Each interface method looks up the port the same way and casts the raw map value back to
        // FTDIPort.
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.closeFTDIPort();
    }

    public void dispose(){
    }

    /**
     * True for exactly the three device types whose ports setupFTDIMap registers. The on* methods
     * below cast and use their lookup without a null check, so callers can test a type here before
     * routing it.
     */
    public boolean isFTDI(PowaMsgHeader.DeviceType ftdiType) {
        if(ftdiType.equals(PowaMsgHeader.DeviceType.FTDI_INTERNAL) ||
                ftdiType.equals(PowaMsgHeader.DeviceType.FTDI_1) ||
                ftdiType.equals(PowaMsgHeader.DeviceType.FTDI_2)){
            return true;
        }
        return false;
    }

    /**
     * Forwarded whether or not the port is open, so each attach resets that port's sequence
     * counters.
     */
    public void onFTDIAttached(PowaMsgHeader.DeviceType ftdiType) {

        FTDIPort port = ((FTDIPort)ftdiPortMap.get(ftdiType.getValue()));
        port.onPortAttached();
    }

    /**
     * A detach is reported to the listener only if the port had been opened. Detaching a port that
     * was never opened, or was already closed, produces no callback.
     */
    public void onFTDIDetached(PowaMsgHeader.DeviceType ftdiType) {
        FTDIPort port = ((FTDIPort)ftdiPortMap.get(ftdiType.getValue()));
        if(port.isConnected()){
            port.onPortDetached();
            PowaPOSCallbackIntMgr.getInstance().onFTDIDeviceDetached(PowaPOSEnums.PowaFTDIPort.valueOf(ftdiType.getValue()));
        }
    }

    /**
     * Raw frames go straight to the port's messenger, which decides between acknowledgement
     * handling and data delivery.
     */
    public void onReceived(PowaMsgHeader.DeviceType ftdiType, byte[] data) {
        FTDIPort port = ((FTDIPort)ftdiPortMap.get(ftdiType.getValue()));
        port.onReceive(data);
    }

    @Override
    public void openFTDIPort(PowaPOSEnums.PowaFTDIPort ftdiPort){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.openFTDIPort();
    }

    @Override
    public void requestFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort ftdiPort){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.getFTDIPortConfiguration();
    }

    @Override
    public void requestFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort ftdiPort){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.getFTDIPortCLS();
    }

    @Override
    public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort ftdiPort,
                                         PowaPOSEnums.PowaFTDIBaud baudrate,
                                         PowaPOSEnums.PowaFTDIParity parity,
                                         PowaPOSEnums.PowaFTDIStopBits stopBits,
                                         PowaPOSEnums.PowaFTDIDataBits dataBits){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.setFTDIPortConfiguration(baudrate,parity,stopBits,dataBits);
    }

    @Override
    public void setFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort ftdiPort,
                                            boolean CTS, boolean RTS, boolean DTR, boolean DSR){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.setFTDIPortCLS(CTS,RTS,DTR,DSR);
    }

    /**
     * Keys are the PowaFTDIPort values. Calling this again would replace all three FTDIPort
     * objects, discarding their connection state and queued messages.
     */
    public void setupFTDIMap(){
        ftdiPortMap.put(
                PowaPOSEnums.PowaFTDIPort.FTDI_1.getValue(),
                new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_1)
        );
        ftdiPortMap.put(
                PowaPOSEnums.PowaFTDIPort.FTDI_2.getValue(),
                new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_2)
        );
        ftdiPortMap.put(
                PowaPOSEnums.PowaFTDIPort.FTDI_INTERNAL.getValue(),
                new FTDIPort(connection, PowaPOSEnums.PowaFTDIPort.FTDI_INTERNAL)
        );
    }

    @Override
    public void writeFTDIData(PowaPOSEnums.PowaFTDIPort ftdiPort, byte[] data){
        FTDIPort port = (FTDIPort) ftdiPortMap.get(ftdiPort.getValue());
        port.writeFTDIPort(data);
    }
}
