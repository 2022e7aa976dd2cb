/*
 * Callback interface for firmware work: update and verify results as integer codes, named progress
 * as a float, a downloaded firmware list, and single firmware information.
 */
package com.epson.epos2.printer;

import java.util.EventListener;

public interface FirmwareUpdateListener extends EventListener {
    void onUpdateFirmware(int code, int maxWaitTime);

    void onUpdateVerify(int code);

    void onFirmwareUpdateProgress(String task, float progress);

    void onDownloadFirmwareList(int code, FirmwareInfo[] firmwareList);

    void onReceiveFirmwareInformation(FirmwareInfo firmwareInfo);
}
