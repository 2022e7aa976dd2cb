/*
 * Builds a printer command stream the same way as DefaultCommandBuilder, forwarding requests to
 * static helpers that fill the inherited commands list, but through different helpers for most
 * requests, such as addAlignmentWithGs, addBarcodeEscape and writeAbsoluteOffset. Its page-mode
 * flag is set by beginPageMode and cleared by appendInitialization, beginDocument and endPageMode.
 * Here the flag is tested directly: bitmaps appended while it is true go to the page-mode bitmap
 * writer, and all others go to the legacy writer. ModernCommandBuilder matches this class call for
 * call except for the writer used for bitmaps outside page mode.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

public class LegacyCommandBuilder extends BaseCommandBuilder {
    
    /**
     * True only between beginPageMode and the next endPageMode, appendInitialization or
     * beginDocument; endDocument does not reset it.
     */
    private boolean pageModeActive = false;    
    
    /**
     * The branch is checked on each call, so which writer handles a bitmap depends on the
     * page-mode calls made earlier on this builder. appendPageModeBitmap is also the page-mode
     * writer in ModernCommandBuilder.
     */
    @Override
    public void appendBitmapCommand(DitheredBitmap aDitheredBitmap, int aiPxlLeftMargin, boolean aPrintHorizontal, boolean aCompression) {
        if (!pageModeActive) {
            BitmapCommandWriter.appendLegacyBitmap(commands, aDitheredBitmap, aiPxlLeftMargin, aPrintHorizontal, aCompression);
        }
        else {
            BitmapCommandWriter.appendPageModeBitmap(commands, aDitheredBitmap, aiPxlLeftMargin, aPrintHorizontal, aCompression);
        }
    }
    
    @Override
    public void append(byte aValue) {
        ByteListAppender.appendByte(commands, aValue);
    }
    
    @Override
    public void append(byte[] aValues) {
        ByteListAppender.appendBytes(commands, aValues);
    }
    
    @Override
    public void appendAbsolutePosition(int aiAbsolutePosition) {
        // Shared with ModernCommandBuilder; DefaultCommandBuilder calls appendHorizontalPosition
        // here instead. The positioned barcode, PDF417 and QR methods call this through the
        // instance, so they pick up any subclass override.
        PositionCommands.appendAbsolutePosition(commands, aiAbsolutePosition);
    }
    
    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition aAlignmentPosition) {
        AlignmentCommands.addAlignmentWithGs(commands, aAlignmentPosition);
    }

    @Override
    public void appendBarcode(byte[] aBarcodeData, ICommandBuilder.BarcodeSymbology aBarcodeSymbology, ICommandBuilder.BarcodeWidth aBarcodeWidth, int aiHeight, boolean aPrintHRI) {
        BarcodeCommandWriter.addBarcodeEscape(commands, aBarcodeData, aBarcodeSymbology, aBarcodeWidth, aiHeight, aPrintHRI);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] aBarcodeData, ICommandBuilder.BarcodeSymbology aBarcodeSymbology, ICommandBuilder.BarcodeWidth aBarcodeWidth, int aiHeight, boolean aPrintHRI, int aiAbsolutePosition) {
        // The position bytes are queued before the barcode bytes; reversing the calls would leave
        // the position after the barcode.
        appendAbsolutePosition(aiAbsolutePosition);
        appendBarcode(aBarcodeData, aBarcodeSymbology, aBarcodeWidth, aiHeight, aPrintHRI);
    }
    
    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType aBlackMarkType) {
        BlackMarkCommands.appendLegacyBlackMark(commands, aBlackMarkType);
    }
    
    @Override
    public void appendCharacterSpace(int aiRightSpace) {
        CharacterSpaceCommands.appendLegacyCharacterSpace(commands, aiRightSpace);
    }
    
    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... aCjkFonts) {
        CjkFontCommands.appendLegacyCjkFont(commands, aCjkFonts);
    }
    
    @Override
    public void appendCodePage(ICommandBuilder.CodePageType aCodePageType) {
        // Uses appendGsCodePage, as ModernCommandBuilder does; DefaultCommandBuilder uses
        // appendEscCodePageAlt.
        CodePageCommands.appendGsCodePage(commands, aCodePageType);
    }
    
    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction aCutPaperAction) {
        CutPaperCommands.addCutPaperEscape(commands, aCutPaperAction);
    }
    
    @Override
    public void appendEmphasis(boolean aEmphasis) {
        EmphasisCommands.appendInvertBytes(commands, aEmphasis);
    }
    
    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType aFontStyleType) {
        FontStyleCommands.appendFontHighlight(commands, aFontStyleType);
    }
    
    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType aHoldPrintType) {
        HoldPrintCommands.appendHoldPrintCode(commands, aHoldPrintType);
    }
    
	@Override
	public void appendHorizontalTabPosition(int[] tabPositions) {
        // The tab positions reach ByteListCommands.appendShortList as the int array given, with no
        // check of count or range in this method.
        ByteListCommands.appendShortList(commands, tabPositions);
	}    
    
    @Override
    public void appendInitialization(ICommandBuilder.InitializationType aInitType) {
        InitializationCommands.appendLegacyInitialization(commands, aInitType);
        // Reset after the initialization bytes, so the next bitmap takes the non-page-mode branch
        // even if endPageMode was never called.
        pageModeActive = false;
    }
    
    @Override
    public void appendInternational(ICommandBuilder.InternationalType aInternational) {
        InternationalCommands.appendLegacyInternational(commands, aInternational);
    }
    
    @Override
    public void appendInvert(boolean aInvert) {
        InvertCommands.appendLegacyInvert(commands, aInvert);
    }
    
    @Override
    public void appendLabel(ICommandBuilder.LabelType aLabelType) {
        LabelCommands.appendLabelType(commands, aLabelType);
    }
    
    @Override
    public void appendLineFeed() {
        LineFeedCommands.addLineFeed(commands);
    }
    
    @Override
    public void appendLineFeed(int aiLineFeed) {
        // The count is passed unchanged to addLineFeeds; this method does not check it.
        LineFeedCommands.addLineFeeds(commands, aiLineFeed);
    }
    
    @Override
    public void appendLineSpace(int aiLineSpace) {
        LineSpacingCommands.addLineSpacingCode(commands, aiLineSpace);
    }
    
    @Override
    public void appendLogo(ICommandBuilder.LogoSize aLogoSize, int aKeyCode) {
        LogoCommands.printLogoWithDensity(commands, aLogoSize, aKeyCode);
    }
    
    @Override
    public void appendMultiple(int aiWidth, int aiHeight) {
        // writeAbsoluteOffset clamps each factor to 1–6 and sends it as its own byte.
        // appendMultiple(2, 9) becomes width 1 and height 5 after clamping and decrementing,
        // queued as {0x1B, 0x57, 0x01, 0x1B, 0x68, 0x05}.
        TextCommandWriter.writeAbsoluteOffset(commands, aiWidth, aiHeight);
    }
    
    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation aPageModeRotation) {
        RotationCommands.appendRotationBitmapCommand(commands, aPageModeRotation);
    }
    
    @Override
    public void appendPageModeVerticalAbsolutePosition(int aiVerticalAbsolutePosition) {
        PageModeVerticalCommands.appendLegacyVerticalPosition(commands, aiVerticalAbsolutePosition);
    }
    
    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType aPaperPresentStatusType) {
        PaperPresentCommands.appendLegacyPaperPresentStatus(commands, aPaperPresentStatusType);
    }
    
    @Override
    public void appendPdf417(byte[] aData, int aiNumberColumn, int aiLineHeight, ICommandBuilder.Pdf417Level aPdf417Level, int aiErrorCorrectionRate, int aiOptions) {
        Pdf417Commands.appendLegacyPdf417(commands, aData, aiNumberColumn, aiLineHeight, aPdf417Level, aiErrorCorrectionRate, aiOptions);
    }
    
    @Override
    public void appendPdf417WithAbsolutePosition(byte[] aData, int aiNumberColumn, int aiLineHeight, ICommandBuilder.Pdf417Level aPdf417Level, int aiErrorCorrectionRate, int aiOptions, int aiAbsolutePosition) {
        // Same order as the barcode variant: the position first, then the PDF417 symbol bytes.
        appendAbsolutePosition(aiAbsolutePosition);
        appendPdf417(aData, aiNumberColumn, aiLineHeight, aPdf417Level, aiErrorCorrectionRate, aiOptions);
    }
    
    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel aChannelNo, int aiMinOnTime) {
        // The channel and aiMinOnTime are forwarded unchanged to
        // PeripheralCommandBuilder.appendBuzzer.
        PeripheralCommandBuilder.appendBuzzer(commands, aChannelNo, aiMinOnTime);
    }
    
    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType aPrintableAreaType) {
        PrintableAreaCommands.appendLegacyPrintableArea(commands, aPrintableAreaType);
    }
    
    @Override
    public void appendQrCode(byte[] aQrCodeData, ICommandBuilder.QrCodeModel aQrCodeModel, ICommandBuilder.QrCodeLevel aQrCodeLevel, int aiCellSize) {
        SymbolCommandBuilder.addMicroQrCommand(commands, aQrCodeData, aQrCodeModel, aQrCodeLevel, aiCellSize);
    }
    
    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] aQrCodeData, ICommandBuilder.QrCodeModel aQrCodeModel, ICommandBuilder.QrCodeLevel aQrCodeLevel, int aiCellSize, int aiAbsolutePosition) {
        // The QR bytes from addMicroQrCommand follow the position command.
        appendAbsolutePosition(aiAbsolutePosition);
        appendQrCode(aQrCodeData, aQrCodeModel, aQrCodeLevel, aiCellSize);
    }
    
    @Override
    public void appendSound(ICommandBuilder.SoundChannel aSoundChannel, int aiRepeat, int aiSound, int aiInterval) {
        SoundCommands.appendSoundAlt(commands, aSoundChannel, aiRepeat, aiSound, aiInterval);
    }
    
    @Override
    public void appendTopMargin(int aiTopMargin) {
        LayoutCommands.appendEmptyCommand(commands, aiTopMargin);
    }

    @Override
    public void appendUnderLine(boolean aUnderLine) {
        UnderLineWriter.appendLegacyUnderLine(commands, aUnderLine);
    }
    
    @Override
    public void appendUnitFeed(int aiUnitFeed) {
        UnitFeedCommands.appendLegacyUnitFeed(commands, aiUnitFeed);
    }
    
    //***** Document Functions *****
    
    @Override
    public void beginDocument() {
        // Queues one zero-length array through appendEndEmpty, the same helper
        // ModernCommandBuilder uses, and then leaves page mode.
        EmptyCommandWriter.appendEndEmpty(commands);
        pageModeActive = false;
    }
    
    @Override
    public void beginPageMode(Rect aRectArea, ICommandBuilder.BitmapConverterRotation aPageModeRotation) {
        RasterImageCommands.appendGraphicRotatedArea(commands, aRectArea, aPageModeRotation);
        // Set only after the rotated-area command is queued, so bitmaps appended after this call
        // take the page-mode branch.
        pageModeActive = true;
    }
    
    @Override
    public void endDocument() {
        // Does not change pageModeActive, so a page mode left open before endDocument still sends
        // later bitmaps to the page-mode writer.
        DocumentCommands.endDocumentBytes(commands);
    }
    
    @Override
    public void endPageMode() {
        PageModeCommands.endPageModeBytes(commands);
        // Cleared after the closing bytes, so later bitmaps go back to appendLegacyBitmap.
        pageModeActive = false;
    }
}
