package com.starmicronics.starioextension;

/**
 * The events a printer manager reports: printer, cash drawer, barcode reader and accessory
 * states. StarIoExtManagerListener gives each an empty body.
 */
public interface ManagerEventListener {
    void onAccessoryConnectFailure();
    void onAccessoryConnectSuccess();
    void onAccessoryDisconnect();
    void onBarcodeDataReceive(byte[] barcodeData);
    void onBarcodeReaderConnect();
    void onBarcodeReaderDisconnect();
    void onBarcodeReaderImpossible();
    void onCashDrawerClose();
    void onCashDrawerOpen();
    void onPrinterCoverClose();
    void onPrinterCoverOpen();
    void onPrinterImpossible();
    void onPrinterOffline();
    void onPrinterOnline();
    void onPrinterPaperEmpty();
    void onPrinterPaperNearEmpty();
    void onPrinterPaperReady();
    void onStatusUpdate(String message);
}
