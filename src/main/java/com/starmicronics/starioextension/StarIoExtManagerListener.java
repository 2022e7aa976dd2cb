/*
 * Adapter for ManagerEventListener in which each callback shown does nothing, so a subclass
 * overrides only the events it handles. As an abstract class it is used through subclassing, for
 * example as an anonymous class.
 */
package com.starmicronics.starioextension;

public abstract class StarIoExtManagerListener implements ManagerEventListener {

    @Override
    public void onAccessoryConnectFailure() {
    }

    @Override
    public void onAccessoryConnectSuccess() {
    }

    @Override
    public void onAccessoryDisconnect() {
    }

    /**
     * Received barcode bytes are ignored unless a subclass overrides this.
     */
    @Override
    public void onBarcodeDataReceive(byte[] barcodeData) {
    }

    @Override
    public void onBarcodeReaderConnect() {
    }

    @Override
    public void onBarcodeReaderDisconnect() {
    }

    @Override
    public void onBarcodeReaderImpossible() {
    }

    @Override
    public void onCashDrawerClose() {
    }

    @Override
    public void onCashDrawerOpen() {
    }

    @Override
    public void onPrinterCoverClose() {
    }

    @Override
    public void onPrinterCoverOpen() {
    }

    @Override
    public void onPrinterImpossible() {
    }

    @Override
    public void onPrinterOffline() {
    }

    @Override
    public void onPrinterOnline() {
    }

    @Override
    public void onPrinterPaperEmpty() {
    }

    @Override
    public void onPrinterPaperNearEmpty() {
    }

    @Override
    public void onPrinterPaperReady() {
    }

    /**
     * Status messages are dropped by default as well.
     */
    @Override
    public void onStatusUpdate(String message) {
    }

}
