/*
 * Holds printer settings whose setters check each value's range, throw PowaException when it is
 * out of range, and otherwise store it and return this so calls can be chained. The constructor
 * applies its defaults through the same setters, so the defaults pass the same checks.
 */
package com.calbelia.android.sdk.powapos.core.dataobjects;

import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

public class PowaPrinterSettings {
    //region Fields
    public int barCodeHeight;

    /**
     * Fields are public, so assigning them directly bypasses the setter checks below.
     */
    public int barCodeNarrowWidth;

    public int barCodeWideWidth;

    public int barCodeWidthMagnification;

    /**
     * Has no setter and the constructor does not set it, so it stays 0 unless assigned directly.
     */
    public int characterMagnification;

    public int leftMargin;

    public int printingArea;

    public int printingQuality;

    public PowaPOSEnums.PowaPrintingSpeed printingSpeed;
    //endregion

    //region Public methods
    public PowaPrinterSettings() {
        // Defaults are a margin and quality of 0, a printing area of 576, narrow and wide bar
        // widths of 2 and 6, a height of 60, a magnification of 1 and automatic speed. Order does
        // not matter, since no setter reads another field.
        this.setLeftMargin(0);
        this.setPrintingQuality(0);
        this.setPrintingArea(576);
        this.setBarCodeNarrowWidth(2);
        this.setBarCodeWideWidth(6);
        this.setBarCodeHeight(60);
        this.setBarCodeWidthMagnification(1);
        this.setPrintingSpeed(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC);
    }

    public int getBarCodeHeight() {
        return barCodeHeight;
    }

    public int getBarCodeNarrowWidth() {
        return barCodeNarrowWidth;
    }

    public int getBarCodeWideWidth() {
        return barCodeWideWidth;
    }

    public int getBarCodeWidthMagnification() {
        return barCodeWidthMagnification;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getPrintingArea() {
        return printingArea;
    }

    public int getPrintingQuality() {
        return printingQuality;
    }

    public PowaPOSEnums.PowaPrintingSpeed getPrintingSpeed() {
        return printingSpeed;
    }

    public PowaPrinterSettings setBarCodeHeight(int barCodeHeight) {
        // Each bar code setter accepts 1 to 255; a rejected value throws before assignment, so the
        // field keeps its old value.
        if (barCodeHeight < 1 || barCodeHeight > 255)
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Height must be between 1 and 255.");
        this.barCodeHeight = barCodeHeight;

        return this;
    }

    public PowaPrinterSettings setBarCodeNarrowWidth(int barCodeNarrowWidth) {
        if (barCodeNarrowWidth < 1 || barCodeNarrowWidth > 255)
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Narrow Width must be between 1 and 255.");
        this.barCodeNarrowWidth = barCodeNarrowWidth;

        return this;
    }

    public PowaPrinterSettings setBarCodeWideWidth(int barCodeWideWidth) {
        if (barCodeWideWidth < 1 || barCodeWideWidth > 255)
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Wide Width must be between 1 and 255.");
        this.barCodeWideWidth = barCodeWideWidth;

        return this;
    }

    public PowaPrinterSettings setBarCodeWidthMagnification(int barCodeWidthMagnification) {
        if (barCodeWidthMagnification < 1 || barCodeWidthMagnification > 255)
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Width Magnification must be between 1 and 255.");
        this.barCodeWidthMagnification = barCodeWidthMagnification;

        return this;
    }

    public PowaPrinterSettings setLeftMargin(int leftMargin) {
        // The upper limit is the constant 576 and does not follow printingArea, so margin and area
        // are validated independently of each other.
        if (leftMargin < 0 || leftMargin > 576)
            throw new PowaException("PowaPrinterSettingsInfo", "Left Margin must be between 0 and 576.");
        this.leftMargin = leftMargin;

        return this;
    }

    public PowaPrinterSettings setPrintingArea(int printingArea) {
        // Only a lower bound is checked: any non-negative area, including 0, is accepted.
        if (printingArea < 0)
            throw new PowaException("PowaPrinterSettingsInfo", "Printing Area cannot be less than 0.");
        this.printingArea = printingArea;

        return this;
    }

    public PowaPrinterSettings setPrintingQuality(int printingQuality) {
        // Accepts 0 to 11 inclusive; 12 throws.
        if (printingQuality < 0 || printingQuality > 11)
            throw new PowaException("PowaPrinterSettingsInfo", "Print Quality must be between 0 and 11.");
        this.printingQuality = printingQuality;

        return this;
    }

    public PowaPrinterSettings setPrintingSpeed(PowaPOSEnums.PowaPrintingSpeed printingSpeed) {
        // Not checked, so null is stored as given.
        this.printingSpeed = printingSpeed;

        return this;
    }
    //endregion
}
