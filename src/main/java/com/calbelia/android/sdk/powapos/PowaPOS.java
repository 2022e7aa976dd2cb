package com.calbelia.android.sdk.powapos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.calbelia.android.sdk.powapos.common.base.PowaDriver;
import com.calbelia.android.sdk.powapos.common.base.PowaEnums;
import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaCashDrawer;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaMCU;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPeripheral;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaPrinter;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaScanner;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSB;
import com.calbelia.android.sdk.powapos.core.abstracts.PowaUSBFTDI;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallback;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackInt;
import com.calbelia.android.sdk.powapos.core.callbacks.PowaPOSCallbackIntMgr;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaFirmwareInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaUSBDeviceInfo;
import com.calbelia.android.sdk.powapos.drivers.s10.PowaS10Scanner;
import com.calbelia.android.sdk.powapos.drivers.tseries.PowaTSeries;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The Class PowaPOS
 */
public class PowaPOS {
    /**
     * The Constant TAG.
     */
    public static final String TAG = "PowaPOS";

    /**
     * The MCU object.
     */
    public PowaMCU mcu;

    /**
     * The MI/FTDI object.
     */
    public PowaUSBFTDI ftdi;

    /**
     * The USB object.
     */
    public PowaUSB usb;

    /**
     * The printer object.
     */
    public PowaPrinter printer;

    /**
     * The scanner object.
     */
    public PowaScanner scanner;

    /**
     * The cash drawer object.
     */
    public PowaCashDrawer cashDrawer;

    /**
     * The application context.
     */
    public Context context;

    /**
     * The external callback listener.
     */
    public PowaPOSCallback externalCallback;

    /**
     * The internal callback listener.
     */
    public PowaPOSCallbackInt internalCallback = new PowaPOSCallbackInt("PowaPosSDKListener") {
        /**
         * Callback method for alerts.
         * @param errorCode Error code returned.
         * @param message Message string.
         */
        @Override
        public void onAlert(final String errorCode, final String message) {
            // externalCallback is read when the event arrives. If no listener is set then, the
            // event is dropped, not queued for one set later.
            if (externalCallback != null) {
                // Whatever thread delivers the event, the listener runs on the main (UI) thread,
                // so it may update views directly.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // post returns at once, so the delivering thread never waits on the listener.
                // Events posted from one thread keep their order on the main queue.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // externalCallback is read again when the Runnable runs. A listener
                        // swapped in between the check and this line receives the event.
                        externalCallback.onAlert(errorCode, message);
                    }
                });
            }
        }

        /**
         * Callback method for cash drawer attached.
         */
        @Override
        public void onCashDrawerAttached() {
            // This uses the same relay as onAlert: the listener is checked on arrival and the
            // event is delivered later on the main thread.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onCashDrawerAttached();
                    }
                });
            }
        }

        /**
         * Callback method for cash drawer detached.
         */
        @Override
        public void onCashDrawerDetached() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onCashDrawerDetached();
                    }
                });
            }
        }

        /**
         * Callback method for cash drawer status.
         * @param status Cash drawer status.
         */
        @Override
        public void onCashDrawerStatus(final PowaPOSEnums.CashDrawerStatus status) {
            // The final parameter is captured by the Runnable, so the listener sees the status
            // from this event even if later events follow quickly.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onCashDrawerStatus(status);
                    }
                });
            }
        }

        /**
         * Callback method for MI device attached.
         * @param port USB port.
         */
        @Override
        public void onFTDIDeviceAttached(final PowaPOSEnums.PowaFTDIPort port) {
            // Every attach, detach and open event below posts its own message. A quick detach and
            // re-attach reaches the listener as two separate calls, in order.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIDeviceAttached(port);
                    }
                });
            }
        }

        /**
         * Callback method for MI device detached.
         * @param port USB port.
         */
        @Override
        public void onFTDIDeviceDetached(final PowaPOSEnums.PowaFTDIPort port) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIDeviceDetached(port);
                    }
                });
            }
        }

        /**
         * Callback method for MI device opened.
         * @param port USB port.
         */
        @Override
        public void onFTDIDeviceOpened(final PowaPOSEnums.PowaFTDIPort port) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIDeviceOpened(port);
                    }
                });
            }
        }

        /**
         * Callback method for FTDI port configuration.
         * @param port USB port.
         * @param baudRate Baud rate.
         * @param dataBits Data bits.
         * @param parity Parity.
         * @param stopBits Stop bits.
         */
        @Override
        public void onFTDIPortConfiguration(final PowaPOSEnums.PowaFTDIPort port, final PowaPOSEnums.PowaFTDIBaud baudRate, final PowaPOSEnums.PowaFTDIDataBits dataBits, final PowaPOSEnums.PowaFTDIParity parity, final PowaPOSEnums.PowaFTDIStopBits stopBits) {
            // The relayed argument order is port, baud, data bits, parity, stop bits.
            // setFTDIPortConfiguration takes parity, stop bits and data bits in a different order.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIPortConfiguration(port, baudRate, dataBits, parity, stopBits);
                    }
                });
            }
        }

        /**
         * Callback method for FTDI port control lines state.
         * @param port USB port.
         * @param rtsState RTS state (TRUE or FALSE).
         * @param dtrState DTR state (TRUE or FALSE).
         * @param rtsEnabled RTS enabled (TRUE or FALSE).
         * @param dtrEnabled DTR enabled (TRUE or FALSE).
         */
        @Override
        public void onFTDIPortControlLineState(final PowaPOSEnums.PowaFTDIPort port, final boolean rtsState, final boolean dtrState, final boolean rtsEnabled, final boolean dtrEnabled) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIPortControlLineState(port, rtsState, dtrState, rtsEnabled, dtrEnabled);
                    }
                });
            }
        }

        /**
         * Callback method for MI/FTDI data.
         * @param port USB port.
         * @param data Array of bytes data.
         */
        @Override
        public void onFTDIReceivedData(final PowaPOSEnums.PowaFTDIPort port, final byte[] data) {
            // The same data array is handed to the main thread without a copy. Any change to it
            // before the Runnable runs is visible to the listener.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onFTDIReceivedData(port, data);
                    }
                });
            }
        }

        /**
         * Callback method for HID device attached.
         * @param port USB port.
         * @param type Type.
         */
        @Override
        public void onHIDDeviceAttached(final PowaPOSEnums.PowaHIDPort port, final PowaPOSEnums.PowaHIDType type) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onHIDDeviceAttached(port, type);
                    }
                });
            }
        }

        /**
         * Callback method for HID device detached.
         * @param port USB port.
         * @param type Type.
         */
        @Override
        public void onHIDDeviceDetached(final PowaPOSEnums.PowaHIDPort port, final PowaPOSEnums.PowaHIDType type) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onHIDDeviceDetached(port, type);
                    }
                });
            }
        }

        /**
         * Callback method for HID data.
         * @param port USB port.
         * @param type The type of the data received from the device.
         * @param data The data received from the device.
         */
        @Override
        public void onHIDReceivedData(final PowaPOSEnums.PowaHIDPort port, final PowaPOSEnums.PowaHIDType type, final byte[] data) {
            // The HID type travels with the data, so the listener can tell which kind of device
            // produced the bytes.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onHIDReceivedData(port, type, data);
                    }
                });
            }
        }

        /**
         * Callback method for MCU available firmware.
         * @param result Firmware available result.
         * @param remoteFirmwareInfo Remote firmware information.
         */
        @Override
        public void onMCUAvailableFirmwareResult(final PowaPOSEnums.PowaFirmwareAvailableResult result, final PowaFirmwareInfo remoteFirmwareInfo) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUAvailableFirmwareResult(result, remoteFirmwareInfo);
                    }
                });
            }
        }

        /**
         * Callback method for MCU bootloader update failed.
         * @param error Bootloader update error.
         */
        @Override
        public void onMCUBootloaderUpdateFailed(final PowaPOSEnums.BootloaderUpdateError error) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUBootloaderUpdateFailed(error);
                    }
                });
            }
        }

        /**
         * Callback method for MCU bootloader finished.
         */
        @Override
        public void onMCUBootloaderUpdateFinished() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUBootloaderUpdateFinished();
                    }
                });
            }
        }

        /**
         * Callback method for MCU bootloader update progress.
         * @param chunks Update progress.
         */
        @Override
        public void onMCUBootloaderUpdateProgress(final int chunks) {
            // Each progress tick posts its own Runnable. A fast update queues one main-thread
            // message per chunk count reported.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUBootloaderUpdateProgress(chunks);
                    }
                });
            }
        }

        /**
         * Callback method for MCU bootloader update started.
         */
        @Override
        public void onMCUBootloaderUpdateStarted() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUBootloaderUpdateStarted();
                    }
                });
            }
        }

        /**
         * Callback method for MCU connection.
         * @param state Connection state.
         */
        @Override
        public void onMCUConnectionStateChanged(final PowaEnums.ConnectionState state) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUConnectionStateChanged(state);
                    }
                });
            }
        }

        /**
         * Callback method for MCU downloaded firmware.
         * @param result Firmware downloaded result.
         * @param firmwareInfo Firmware information.
         * @param firmware The firmware data.
         */
        @Override
        public void onMCUFirmwareDownloaded(final PowaPOSEnums.PowaFirmwareDownloadResult result, final PowaFirmwareInfo firmwareInfo, final byte[] firmware) {
            // The firmware bytes and info object are forwarded by reference. The listener receives
            // exactly the objects the driver passed in.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUFirmwareDownloaded(result, firmwareInfo, firmware);
                    }
                });
            }
        }

        /**
         * Callback method for MCU firmware history result.
         * @param result Firmware history result.
         * @param localFirmwareInfoList Firmware history list.
         */
        @Override
        public void onMCUFirmwareHistoryResult(final PowaPOSEnums.PowaFirmwareHistoryResult result, final ArrayList<PowaFirmwareInfo> localFirmwareInfoList) {
            // The firmware history list is passed through as-is, not copied here.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUFirmwareHistoryResult(result, localFirmwareInfoList);
                    }
                });
            }
        }

        /**
         * Callback method for MCU firmware update finished.
         */
        @Override
        public void onMCUFirmwareUpdateFinished() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUFirmwareUpdateFinished();
                    }
                });
            }
        }

        /**
         * Callback method for MCU firmware update progress.
         * @param chunks Update progress.
         */
        @Override
        public void onMCUFirmwareUpdateProgress(final int chunks) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUFirmwareUpdateProgress(chunks);
                    }
                });
            }
        }

        /**
         * Callback method for MCU firmware update started.
         */
        @Override
        public void onMCUFirmwareUpdateStarted() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUFirmwareUpdateStarted();
                    }
                });
            }
        }

        /**
         * Callback method for MCU initialization.
         * @param result Initialization result.
         */
        @Override
        public void onMCUInitialized(final PowaPOSEnums.InitializedResult result) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUInitialized(result);
                    }
                });
            }
        }

        /**
         * Callback method for MCU system configuration.
         * @param config System configuration information (String key/value pairs to represent the information requested).
         */
        @Override
        public void onMCUSystemConfiguration(final Map<String, String> config) {
            // The configuration map is passed through as-is, not copied here.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onMCUSystemConfiguration(config);
                    }
                });
            }
        }

        /**
         * Callback method for print job.
         * @param result Print job result.
         */
        @Override
        public void onPrintJobResult(final PowaPOSEnums.PrintJobResult result) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onPrintJobResult(result);
                    }
                });
            }
        }

        /**
         * Callback method for printer out of paper.
         */
        @Override
        public void onPrinterOutOfPaper() {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onPrinterOutOfPaper();
                    }
                });
            }
        }

        /**
         * Callback method for rotation sensor status.
         * @param status Rotation sensor status.
         */
        @Override
        public void onRotationSensorStatus(final PowaPOSEnums.RotationSensorStatus status) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onRotationSensorStatus(status);
                    }
                });
            }
        }

        /**
         * Callback method for scanner connection state.
         * @param state Connection state.
         */
        @Override
        public void onScannerConnectionStateChanged(final PowaEnums.ConnectionState state) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onScannerConnectionStateChanged(state);
                    }
                });
            }
        }

        /**
         * Callback method for scanner initialization.
         * @param result Initialization result.
         */
        @Override
        public void onScannerInitialized(final PowaPOSEnums.InitializedResult result) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onScannerInitialized(result);
                    }
                });
            }
        }

        /**
         * Callback method for bar code read (as byte array).
         * @param barCode The bar code data (as byte array).
         */
        @Override
        public void onScannerRead(final byte[] barCode) {
            // This overload and the String overload are relayed independently. Each call arrives
            // as its own main-thread message.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onScannerRead(barCode);
                    }
                });
            }
        }

        /**
         * Callback method for bar code read (as string).
         * @param barCode The bar code data (as String).
         */
        @Override
        public void onScannerRead(final String barCode) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onScannerRead(barCode);
                    }
                });
            }
        }

        /**
         * Callback method for USB device attached.
         * @param port USB port.
         */
        @Override
        public void onUSBDeviceAttached(final PowaPOSEnums.PowaUSBCOMPort port) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onUSBDeviceAttached(port);
                    }
                });
            }
        }

        /**
         * Callback method for USB device detached.
         * @param port USB port.
         */
        @Override
        public void onUSBDeviceDetached(final PowaPOSEnums.PowaUSBCOMPort port) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onUSBDeviceDetached(port);
                    }
                });
            }
        }

        /**
         * Callback method for USB device information.
         * @param deviceIsAttached Whether the device is attached (TRUE or FALSE).
         * @param deviceInfo USB device information object.
         */
        @Override
        public void onUSBDeviceInformation(final boolean deviceIsAttached, final PowaUSBDeviceInfo deviceInfo) {
            // deviceIsAttached and deviceInfo are captured together, so the listener sees a
            // matching pair from one event.
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onUSBDeviceInformation(deviceIsAttached, deviceInfo);
                    }
                });
            }
        }

        /**
         * Callback method for USB data.
         * @param port USB port.
         * @param data Array of bytes data.
         */
        @Override
        public void onUSBReceivedData(final PowaPOSEnums.PowaUSBCOMPort port, final byte[] data) {
            if (externalCallback != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalCallback.onUSBReceivedData(port, data);
                    }
                });
            }
        }
    };

    /**
     * The peripherals list.
     */
    public List peripherals;

    /**
     * Instantiates a new PowaPOS.
     */
    public PowaPOS() {
    }

    /**
     * Instantiates a new PowaPOS.
     * @param context The application context.
     * @param callback The PowaPOS callback.
     */
    public PowaPOS(Context context, PowaPOSCallback callback) {
        // Does not make sense to initialize without a valid context
        if (context == null) {
            // A null context throws here, before the listener is registered. A failed construction
            // leaves nothing in the callback manager.
            throw new PowaException(TAG, "The context cannot be null.");
        }

        // Set the parameters
        this.context = context;
        // callback may be null. The instance still works, and events are dropped until
        // externalCallback is assigned.
        this.externalCallback = callback;

        // Initialize the peripherals list
        peripherals = new ArrayList();

        // Assign and add the new listener id to the callback
        internalCallback.setId(context.getPackageName());

        // Add the callback to the callbacks list
        PowaPOSCallbackIntMgr.getInstance().addListener(internalCallback);
    }

    /**
     * Adds the peripheral to the PowaPOS instance.
     * @param peripheral The peripheral object.
     */
    public void addPeripheral(PowaPeripheral peripheral) {
        // Does not make sense to add a null peripheral
        if (peripheral == null) {
            // A null peripheral throws rather than being skipped, so none of the role slots is
            // ever set to null here.
            throw new PowaException(TAG, "The peripheral cannot be null.");
        }

        // Peripherals list must be valid
        if (peripherals == null) {
            // Only the no-argument constructor leaves peripherals null. In that case the
            // peripheral is silently neither stored nor connected.
            return;
        }

        // Check for the type of driver being added
        if (peripheral instanceof PowaPrinter) {
            // The role checks are separate ifs, not else-ifs. One object implementing several of
            // these types fills every matching slot.
            printer = (PowaPrinter)peripheral;
        }
        // Adding a second peripheral of a kind replaces that slot. The earlier object stays in the
        // list and is still disconnected by dispose.
        if (peripheral instanceof PowaCashDrawer) {
            cashDrawer = (PowaCashDrawer)peripheral;
        }
        if (peripheral instanceof PowaUSB) {
            usb = (PowaUSB)peripheral;
        }
        if (peripheral instanceof PowaUSBFTDI) {
            // All FTDI methods of this class check this slot, and only a PowaUSBFTDI peripheral
            // fills it.
            ftdi = (PowaUSBFTDI)peripheral;
        }
        if (peripheral instanceof PowaScanner) {
            scanner = (PowaScanner)peripheral;
        }
        if (peripheral instanceof PowaMCU) {
            // initializeMCU and the MCU-guarded methods rely on this slot being filled by a
            // PowaMCU peripheral.
            mcu = (PowaMCU)peripheral;
        }

        // Add the peripheral to the list of peripherals
        peripherals.add(peripheral);

        // Initialize the driver, if possible
        if (peripheral instanceof PowaDriver) {
            ((PowaDriver)peripheral).connect();
        }
    }

    /**
     * Closes the FTDI/MI port specified as parameter.
     * @param port The port to close.
     */
    public void closeFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        // Usb-FTDI object must be valid
        if (ftdi == null) {
            // The check is on the ftdi slot, although the message names the MCU.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Close the USB port
        ftdi.closeFTDIPort(port);
    }

    /**
     * Handles new intents.
     * @param context The application context.
     * @param intent Intent.
     */
    public static void onNewIntent(Context context, Intent intent) {
        // Capture intent
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction()) || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            // Forward the intent received
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Disposes this PowaPOS object.
     */
    public void dispose() {
        // Remove internal callback
        PowaPOSCallbackIntMgr.getInstance().removeListener(internalCallback);

        // Peripherals list must be valid
        if (peripherals != null && !peripherals.isEmpty()) {
            // An empty or absent list skips straight to clearing the role slots.
            Iterator iterator = peripherals.iterator();

            // Dispose all peripherals
            while (iterator.hasNext()) {
                // The cast holds for entries added through addPeripheral. The list is public and
                // untyped, so any other entry placed in it throws ClassCastException here.
                PowaPeripheral object = (PowaPeripheral) iterator.next();

                // Only PowaDriver entries have a disconnect step. Other peripherals are simply
                // dropped by the clear below.
                if (object instanceof PowaDriver) {
                    ((PowaDriver)object).disconnect();
                }
            }

            // Clear the collection
            peripherals.clear();
        }

        // Set the peripherals to null
        mcu = null;
        // Clearing these slots makes their guarded methods throw PowaException after dispose. The
        // list is emptied but left non-null, so addPeripheral still accepts peripherals
        // afterwards.
        usb = null;
        ftdi = null;
        printer = null;
        scanner = null;
        cashDrawer = null;

        // Set the context as null
        context = null;
    }

    /**
     * Gets a set of available (connected) scanners.
     * @return A list of available scanners.
     */
    public List getAvailableScanners() {
        // Validate the SDK was initialized with a supported scanner
        if (scanner == null) {
            // scanner is set only through addPeripheral with a PowaScanner, which is also the path
            // initializeScanner takes.
            throw new PowaException(TAG, "Scanner has not been initialized. Invoke the addPeripheral method.");
        }

        // Return a collection of available scanners
        return scanner.getAvailableScanners();
    }

    /**
     * Gets the Cash Drawer object.
     * @return The cash drawer object.
     */
    public PowaCashDrawer getCashDrawer() {
        // Return the connected cash drawer
        return cashDrawer;
    }

    /**
     * Gets the MCU object.
     * @return The MCU object.
     */
    public PowaMCU getMCU() {
        // Return the MCU object
        return mcu;
    }

    /**
     * Gets the MCU information.
     * @return A list containing the MCU information.
     */
    public List getMCUInformation() {
        // Validate the SDK was initialized with a supported MCU
        if (mcu == null) {
            // mcu is set only through addPeripheral with a PowaMCU, which is also the path
            // initializeMCU takes.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Return the MCU information
        return mcu.getMCUInformation();
    }

    /**
     * Gets this PowaPOS SDK version.
     * @return The PowaPOS SDK version.
     */
    public String getPowaPOSSDKVersion() {
        // Create a properties object
        Properties properties = new Properties();

        // Get the resource stream (sdk version)
        InputStream stream = getClass().getClassLoader().getResourceAsStream("com/calbelia/android/sdk/powapos/sdkInfo.properties");

        // Try to open the properties stream
        try {
            // Load the properties from the stream
            properties.load(stream);

            // Return the sdk version
            return properties.getProperty("sdk.version");
        } catch (Exception e) {
            // A missing resource gives a null stream. load then throws NullPointerException, which
            // lands here along with read errors.
            e.printStackTrace();
        } finally {
            // Release the resource stream, if one was opened
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
        }

        // An empty string means the properties could not be read. A readable file without an
        // sdk.version key returns null from the try block instead.
        return "";
    }

    /**
     * Gets the printer object.
     * @return The printer object.
     */
    public PowaPrinter getPrinter() {
        // Return the connected printer
        return printer;
    }

    /**
     * Gets the scanner object.
     * @return The scanner object.
     */
    public PowaScanner getScanner() {
        // Return the connected scanner
        return scanner;
    }

    /**
     * Gets the selected scanner information.
     * @return An object containing the scanner information.
     */
    public PowaScannerInfo getScannerInformation() {
        // Validate the SDK was initialized with a supported scanner
        if (scanner == null) {
            // This is the same guard as getAvailableScanners. Scanner queries never return a
            // placeholder when no scanner was added.
            throw new PowaException(TAG, "Scanner has not been initialized. Invoke the addPeripheral method.");
        }

        // Return the scanner information
        return scanner.getScannerInformation();
    }

    /**
     * Gets the USB object.
     * @return The USB object.
     */
    public PowaUSB getUSB() {
        // Return the connected USB device
        return usb;
    }

    /**
     * Gets the MI/FTDI object.
     * @return The Usb-FTDI object.
     */
    public PowaUSBFTDI getUSBFtdi() {
        // Return the connected Usb-Ftdi device
        return ftdi;
    }

    /**
     * Initializes MCU.
     */
    public void initializeMCU() {
        // Was already initialized before ?
        if (mcu != null && mcu instanceof PowaDriver) {
            ((PowaDriver)mcu).disconnect();
        }

        // Add the TSeries
        addPeripheral(new PowaTSeries(context, true));
    }

    /**
     * Initializes the MCU with the given firmware update option.
     * @param autoUpdateFirmware The option passed to the TSeries driver.
     */
    public void initializeMCU(boolean autoUpdateFirmware) {
        // Was already initialized before ?
        if (mcu != null && mcu instanceof PowaDriver) {
            ((PowaDriver)mcu).disconnect();
        }

        // Add the TSeries
        addPeripheral(new PowaTSeries(context, autoUpdateFirmware));
    }

    /**
     * Initializes the scanner.
     */
    public void initializeScanner() {
        // Was already initialized before ?
        if (scanner != null && scanner instanceof PowaDriver) {
            ((PowaDriver)scanner).disconnect();
        }

        // Add the S10
        addPeripheral(new PowaS10Scanner(context));
    }

    /**
     * Checks if a firmware download is needed.
     * @return True if a firmware download is needed.
     */
    public boolean isMCUFirmwareDownloadNeeded() {
        // Validate the SDK was initialized with a supported MCU
        if (mcu == null) {
            // The check throws instead of returning false, so "no MCU" is never reported as "no
            // download needed".
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Return true if a firmware download is needed
        return mcu.isFirmwareDownloadNeeded();
    }

    /**
     * Opens the cash drawer.
     */
    public void openCashDrawer() {
        // Validate the SDK was initialized with a supported cash drawer
        if (cashDrawer == null) {
            // The drawer slot is filled by any peripheral implementing PowaCashDrawer, whether or
            // not it is also the printer or MCU.
            throw new PowaException(TAG, "Cash Drawer has not been initialized. Invoke the addPeripheral method.");
        }

        // Open the cash drawer
        cashDrawer.openCashDrawer();
    }

    /**
     * Opens the FTDI/MI port specified as parameter.
     * @param port The port to open.
     */
    public void openFTDIPort(PowaPOSEnums.PowaFTDIPort port) {
        // Usb-FTDI object must be valid
        if (ftdi == null) {
            // The check is on the ftdi slot. The port must be opened before writeFTDIData is used
            // on it, as far as the driver requires.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Open the USB port
        ftdi.openFTDIPort(port);
    }

    /**
     * Prints a bar code.
     * @param barCodeType Bar code type.
     * @param barCode The bar code value to print.
     */
    public void printBarCode(PowaPOSEnums.PowaPrintBarCodeType barCodeType, String barCode) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            // Every printer method shares this guard. Calls made before a printer is added throw
            // and are not buffered for later.
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the bar code
        printer.printBarCode(barCodeType, barCode);
    }

    /**
     * Prints a group of bytes.
     * @param data Data to print.
     */
    public void printData(byte[] data) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            // The bytes are passed unchanged. No null or length check happens at this level.
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the supplied data
        printer.printData(data);
    }

    /**
     * Prints an image (Bitmap) as a receipt.
     * @param image The image to print as a receipt. This is a Bitmap object.
     */
    public void printImage(Bitmap image) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the supplied image
        printer.printImage(image);
    }

    /**
     * Prints an image as a receipt.
     * @param image The image to print as a receipt, given as a String.
     */
    public void printImage(String image) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the supplied image
        printer.printImage(image);
    }

    /**
     * Prints a QR code.
     * @param magnification QR code magnification size.
     * @param correctionLevel QR code error correction.
     * @param mode QR code mode.
     * @param qrCode The QR code value to print.
     */
    public void printQRCode(PowaPOSEnums.PowaQRCodeMagnification magnification, PowaPOSEnums.PowaQRCodeErrorCorrection correctionLevel, PowaPOSEnums.PowaQRCodeMode mode, String qrCode) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the supplied QR code
        printer.printQRCode(magnification, correctionLevel, mode, qrCode);
    }

    /**
     * Prints all data buffered as a receipt.
     */
    public void printReceipt() {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            // The guard is the same even when no receipt was started, so this level only rejects a
            // missing printer.
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print data buffered as a receipt
        printer.printReceipt();
    }

    /**
     * Prints a given text.
     * @param text Text to print.
     */
    public void printText(String text) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Print the supplied text
        printer.printText(text);
    }

    /**
     * Requests the current cash drawer status.
     */
    public void requestCashDrawerStatus() {
        // Validate the SDK was initialized with a supported cash drawer
        if (cashDrawer == null) {
            // The status arrives later through onCashDrawerStatus on the main thread, not as a
            // return value.
            throw new PowaException(TAG, "Cash Drawer has not been initialized. Invoke the addPeripheral method.");
        }

        // Request the current drawer status
        cashDrawer.requestCashDrawerStatus();
    }

    /**
     * Requests the Usb-Ftdi port configuration.
     * @param port The port to request the configuration.
     */
    public void requestFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port) {
        // Usb-Ftdi object must be valid
        if (ftdi == null) {
            // The reply arrives later through onFTDIPortConfiguration on the main thread.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Request port configuration
        ftdi.requestFTDIPortConfiguration(port);
    }

    /**
     * Requests the device rotation sensor status.
     */
    public void requestMCURotationSensorStatus() {
        // MCU object must be valid
        if (mcu == null) {
            // The result arrives later through onRotationSensorStatus on the main thread.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Request rotation state
        mcu.requestMCURotationSensorStatus();
    }

    /**
     * Requests the device system configuration.
     */
    public void requestMCUSystemConfiguration() {
        // MCU object must be valid
        if (mcu == null) {
            // The result arrives later through onMCUSystemConfiguration as a string key/value map.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Request device system configuration
        mcu.requestMCUSystemConfiguration();
    }

    /**
     * Requests the control line state of the given Usb-Ftdi port.
     * @param port The port to request the control line state.
     */
    public void requestSerialPortControlLineState(PowaPOSEnums.PowaFTDIPort port) {
        // Usb-Ftdi object must be valid
        if (ftdi == null) {
            // The public name says SerialPort, but the call forwarded is
            // requestFTDIPortControlLineState. The reply comes through onFTDIPortControlLineState.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Request control line state
        ftdi.requestFTDIPortControlLineState(port);
    }

    /**
     * Resets (restarts) the connected MCU.
     */
    public void resetMCU() {
        // Validate the SDK was initialized with a MCU
        if (mcu == null) {
            // Restarting goes through the mcu slot only. The ftdi and usb slots are left as they
            // are.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Restart the MCU
        mcu.restart();
    }

    /**
     * Resets the printer.
     */
    public void resetPrinter() {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Reset the printer
        printer.resetPrinter();
    }

    /**
     * Selects the scanner to be used.
     * @param scannerObject The scanner object to select.
     */
    public void selectScanner(PowaDeviceObject scannerObject) {
        // Validate the SDK was initialized with a supported scanner
        if (scanner == null) {
            // scannerObject is passed through unchecked, so a null selection is left to the
            // scanner driver.
            throw new PowaException(TAG, "Scanner has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the selected scanner
        scanner.selectScanner(scannerObject);
    }

    /**
     * Sets the code page to print.
     * @param codePage The code page to print.
     */
    public void setCodePage(PowaPOSEnums.PowaCodePage codePage) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the code page to print
        printer.setCodePage(codePage);
    }

    /**
     * Sets the configuration for the Usb-Ftdi port (specified as parameter).
     * @param port The port to configure.
     * @param baudRate The baud rate.
     * @param parity The parity.
     * @param stopBits The number of stop bits.
     * @param dataBits The number of data bits.
     */
    public void setFTDIPortConfiguration(PowaPOSEnums.PowaFTDIPort port, PowaPOSEnums.PowaFTDIBaud baudRate, PowaPOSEnums.PowaFTDIParity parity, PowaPOSEnums.PowaFTDIStopBits stopBits, PowaPOSEnums.PowaFTDIDataBits dataBits) {
        // Usb-Ftdi object must be valid
        if (ftdi == null) {
            // Arguments are forwarded in this method's order: parity, stop bits, data bits.
            // Swapping them here would misconfigure the port without any compile error when types
            // match.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the USB configuration for the peripheral
        ftdi.setFTDIPortConfiguration(port, baudRate, parity, stopBits, dataBits);
    }

    /**
     * Sets the control line state for the FTDI/MI port specified as parameter.
     * @param port The port to set.
     * @param rtsState The RTS line state (TRUE or FALSE).
     * @param dtrState The DTR line state (TRUE or FALSE).
     * @param rtsEnabled The RTS flow control (TRUE or FALSE).
     * @param dtrEnabled The DTR flow control (TRUE or FALSE).
     */
    public void setFTDIPortControlLineState(PowaPOSEnums.PowaFTDIPort port, boolean rtsState, boolean dtrState, boolean rtsEnabled, boolean dtrEnabled) {
        // Usb-FTDI object must be valid
        if (ftdi == null) {
            // Each boolean is forwarded as given. rtsState and dtrState set the lines, while
            // rtsEnabled and dtrEnabled set flow control.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the USB control line state
        ftdi.setFTDIPortControlLineState(port, rtsState, dtrState, rtsEnabled, dtrEnabled);
    }

    /**
     * Sets the font to print.
     * @param font The font to print.
     */
    public void setFont(PowaPOSEnums.PowaPrintFont font) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the font to print
        printer.setFont(font);
    }

    /**
     * Sets the format to print.
     * @param format The format to print.
     */
    public void setFormat(PowaPOSEnums.PowaPrintFormat format) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Set the printing format
        printer.setFormat(format);
    }

    /**
     * Sets the printer settings.
     * @param printerSettings The printer settings.
     */
    public void setPrinterSettings(PowaPrinterSettings printerSettings) {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Set printer settings
        printer.setPrinterSettings(printerSettings);
    }

    /**
     * Starts a new receipt.
     */
    public void startReceipt() {
        // Validate the SDK was initialized with a supported printer
        if (printer == null) {
            throw new PowaException(TAG, "Printer has not been initialized. Invoke the addPeripheral method.");
        }

        // Start the receipt
        printer.startReceipt();
    }

    /**
     * Unlocks bootloader update.
     */
    public void unlockBootloaderUpdate() {
        // Validate the SDK was initialized with a MCU
        if (mcu == null) {
            // This goes through the same mcu slot as updateMCUBootloader, so both act on the MCU
            // added last.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Unlocks bootloader upgrade for the current MCU
        mcu.unlockBootloaderUpdate();
    }

    /**
     * Updates the MCU bootloader.
     * @param bootloader The bootloader data.
     */
    public void updateMCUBootloader(byte[] bootloader) {
        // Validate the SDK was initialized with a MCU
        if (mcu == null) {
            // The bootloader bytes are passed unchanged, with no null or size check at this level.
            // Progress and the result come back through the onMCUBootloaderUpdate callbacks.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Updates the bootloader for the current MCU
        mcu.updateMCUBootloader(bootloader);
    }

    /**
     * Updates the MCU firmware.
     * @param firmware The firmware data.
     */
    public void updateMCUFirmware(byte[] firmware) {
        // Validate the SDK was initialized with a MCU
        if (mcu == null) {
            // The firmware bytes are passed unchanged. Progress and the result come back through
            // the onMCUFirmwareUpdate callbacks.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Updates the firmware for the current MCU
        mcu.updateMCUFirmware(firmware);
    }

    /**
     * Writes the data to the given FTDI/MI port.
     * @param port The port to write the data.
     * @param data The data to write to the given port.
     */
    public void writeFTDIData(PowaPOSEnums.PowaFTDIPort port, byte[] data) {
        // Usb-Ftdi object must be valid
        if (ftdi == null) {
            // The data goes to the ftdi slot. Replies come back through onFTDIReceivedData on the
            // main thread.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Write data to the given port
        ftdi.writeFTDIData(port, data);
    }

    /**
     * Writes the data to the given USB port.
     * @param port The port to write the data.
     * @param data The data to write to the given port.
     */
    public void writeUSBData(PowaPOSEnums.PowaUSBCOMPort port, byte[] data) {
        // USB object must be valid
        if (usb == null) {
            // The check is on the usb slot, which only a PowaUSB peripheral fills, although the
            // message names the MCU.
            throw new PowaException(TAG, "MCU has not been initialized. Invoke the addPeripheral method.");
        }

        // Write data to the given port
        usb.writeUSBData(port, data);
    }
}
