/*
 * Declares the scanner peripheral's operations: auto-scan and beep control, choosing one entry
 * from getAvailableScanners with selectScanner, and reading back the selection and its info;
 * scanned barcodes arrive through PowaPOSCallback.onScannerRead.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaScannerBeep;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.util.List;

public interface PowaScanner extends PowaPeripheral
{
    void setScannerAutoScan(boolean value);
    void scannerBeep(PowaScannerBeep beepType);
    List getAvailableScanners();
    void selectScanner(PowaDeviceObject scanner);
    PowaDeviceObject getSelectedScanner();
    
    PowaScannerInfo getScannerInformation();
}
