/*
 * Declares the printer peripheral's operations: setters for code page, font, format and settings,
 * printers for text, raw bytes, barcodes, QR codes and images, and a startReceipt and printReceipt
 * pair. The setters carry no content of their own. PowaPOSCallback's onPrinterOutOfPaper and
 * onPrintJobResult are where printer events and print job results arrive.
 */
package com.calbelia.android.sdk.powapos.core.abstracts;

import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaCodePage;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintBarCodeType;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFont;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaPrintFormat;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeErrorCorrection;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMagnification;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaQRCodeMode;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaPrinterSettings;

public interface PowaPrinter extends PowaPeripheral
{
    void setCodePage(PowaCodePage codePage);
    void setFont(PowaPrintFont font);
    void setFormat(PowaPrintFormat format);

    void setPrinterSettings(PowaPrinterSettings settings);
    
    void resetPrinter();

    void printText(String data);
    void printData(byte[] data);
    void printBarCode(PowaPrintBarCodeType codeType, String data);
    /**
     * Barcode and QR content can be given either as a String or as raw bytes.
     */
    void printBarCode(PowaPrintBarCodeType codeType, byte[] data);
    void printQRCode(PowaQRCodeMagnification magnification, PowaQRCodeErrorCorrection errorCorrection, PowaQRCodeMode mode, String data);
    void printQRCode(PowaQRCodeMagnification magnification, PowaQRCodeErrorCorrection errorCorrection, PowaQRCodeMode mode, byte[] data);
    void printImage(Bitmap Image);
    /**
     * An image can be passed as a Bitmap or a file path, with or without an int threshold.
     */
    void printImage(Bitmap Image, int threshold);
    void printImage(String imagePath);
    void printImage(String imagePath, int threshold);
    
    void startReceipt();
    void printReceipt();
}
