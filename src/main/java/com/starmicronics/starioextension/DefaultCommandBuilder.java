/*
 * Builds a printer command stream by forwarding each request to a static helper that adds byte
 * arrays to the commands list inherited from BaseCommandBuilder. The positioned barcode, PDF417
 * and QR methods instead chain two of this class's own methods. Its one private field,
 * pageModeActive, is set by beginPageMode and cleared by appendInitialization, beginDocument and
 * endPageMode, and it is handed to the bitmap writer on every bitmap call. Many requests use
 * different helpers from LegacyCommandBuilder and ModernCommandBuilder, for example addAlignment
 * in place of addAlignmentWithGs and writeCharacterSize in place of writeAbsoluteOffset.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

public class DefaultCommandBuilder extends BaseCommandBuilder {
    
    /**
     * True only after a beginPageMode that has not yet been followed by endPageMode,
     * appendInitialization or beginDocument. It starts false, and endDocument leaves it unchanged,
     * so a page mode that is never closed stays in effect for later bitmaps.
     */
    private boolean pageModeActive = false;    
            
    /**
     * The other two builders branch between two writers, but this one passes pageModeActive as an
     * argument to appendDefaultBitmap and does not branch on it here.
     */
    @Override
    public void appendBitmapCommand(DitheredBitmap aDitheredBitmap, int aiPxlLeftMargin, boolean aPrintHorizontal, boolean aCompression) {
        BitmapCommandWriter.appendDefaultBitmap(commands, aDitheredBitmap, aiPxlLeftMargin, aPrintHorizontal, aCompression, pageModeActive);
    }
    
    @Override
    public void append(byte aValue) {
        ByteListAppender.appendByte(commands, aValue);
    }
    
    @Override
    public void append(byte[] aValues) {
        ByteListAppender.appendBytes(commands, aValues);
    }
    
    /**
     * Uses PositionCommands.appendHorizontalPosition, where the other two builders use
     * appendAbsolutePosition. The WithAbsolutePosition methods call this through the instance, so
     * overriding it in a subclass changes their output too.
     */
    @Override
    public void appendAbsolutePosition(int aiAbsolutePosition) {
        PositionCommands.appendHorizontalPosition(commands, aiAbsolutePosition);
    }
    
    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition aAlignmentPosition) {
        AlignmentCommands.addAlignment(commands, aAlignmentPosition);
    }
    
    @Override
    public void appendBarcode(byte[] aBarcodeData, ICommandBuilder.BarcodeSymbology aBarcodeSymbology, ICommandBuilder.BarcodeWidth aBarcodeWidth, int aiHeight, boolean aPrintHRI) {
        BarcodeCommandWriter.addBarcodeGs(commands, aBarcodeData, aBarcodeSymbology, aBarcodeWidth, aiHeight, aPrintHRI);
    }
    
    /**
     * The position command is queued first so its bytes come before the barcode bytes. Swapping
     * the two calls would put the position after the barcode.
     */
    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] aBarcodeData, ICommandBuilder.BarcodeSymbology aBarcodeSymbology, ICommandBuilder.BarcodeWidth aBarcodeWidth, int aiHeight, boolean aPrintHRI, int aiAbsolutePosition) {
        appendAbsolutePosition(aiAbsolutePosition);
        appendBarcode(aBarcodeData, aBarcodeSymbology, aBarcodeWidth, aiHeight, aPrintHRI);
    }
    
    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType aBlackMarkType) {
        BlackMarkCommands.appendDefaultBlackMark(commands, aBlackMarkType);
    }
    
    @Override
    public void appendCharacterSpace(int aiSpace) {
        CharacterSpaceCommands.appendDefaultCharacterSpace(commands, aiSpace);
    }
    
    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... aCjkFonts) {
        CjkFontCommands.appendDefaultCjkFont(commands, aCjkFonts);
    }
    
    @Override
    public void appendCodePage(ICommandBuilder.CodePageType aCodePageType) {
        // Code pages go through appendEscCodePageAlt here, while LegacyCommandBuilder and
        // ModernCommandBuilder use appendGsCodePage.
        CodePageCommands.appendEscCodePageAlt(commands, aCodePageType);
    }
    
    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction aCutPaperAction) {
        CutPaperCommands.addCutPaperSwitch(commands, aCutPaperAction);
    }
    
    @Override
    public void appendEmphasis(boolean aEmphasis) {
        EmphasisCommands.appendEmphasisBytes(commands, aEmphasis);
    }
    
    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType aFontStyleType) {
        FontStyleCommands.appendFontNone(commands, aFontStyleType);
    }
    
    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType aHoldPrintType) {
        HoldPrintCommands.appendHoldPrintNone(commands, aHoldPrintType);
    }
    
	/**
	 * The tab positions reach ByteListCommands.appendNothingB as the int array given; the other
	 * two builders pass the same array to appendShortList.
	 */
	@Override
	public void appendHorizontalTabPosition(int[] tabPositions) {
        ByteListCommands.appendNothingB(commands, tabPositions);
	}

    @Override
    public void appendInitialization(ICommandBuilder.InitializationType aInitType) {
        InitializationCommands.appendDefaultInitialization(commands, aInitType);
        // Cleared after the initialization bytes are queued, so a bitmap appended after a reset is
        // passed false even if endPageMode was never called.
        pageModeActive = false;
    }
    
    @Override
    public void appendInternational(ICommandBuilder.InternationalType aInternational) {
        InternationalCommands.appendDefaultInternational(commands, aInternational);
    }
    
    @Override
    public void appendInvert(boolean aInvert) {
        InvertCommands.appendDefaultInvert(commands, aInvert);
    }
    
    @Override
    public void appendLabel(ICommandBuilder.LabelType aLabelType) {
        LabelCommands.appendLabelNoOpA(commands, aLabelType);
    }
    
    @Override
    public void appendLineFeed() {
        LineFeedCommands.addEmptyLine(commands);
    }
    
    @Override
    public void appendLineFeed(int aiLineFeed) {
        LineFeedCommands.addEmptyLines(commands, aiLineFeed);
    }
    
    @Override
    public void appendLineSpace(int aiLineSpace) {
        LineSpacingCommands.addLineSpacingFixed(commands, aiLineSpace);
    }
    
    @Override
    public void appendLogo(ICommandBuilder.LogoSize aLogoSize, int aKeyCode) {
        LogoCommands.feedLines(commands, aLogoSize, aKeyCode);
    }
    
    /**
     * writeCharacterSize clamps width and height to 1–8 and packs them into one byte.
     * appendMultiple(2, 9) becomes width 1 and height 7 after clamping and decrementing, so the
     * queued array is {0x1D, 0x21, 0x17}.
     */
    @Override
    public void appendMultiple(int aiWidth, int aiHeight) {
        TextCommandWriter.writeCharacterSize(commands, aiWidth, aiHeight);
    }
    
    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation aPageModeRotation) {
        RotationCommands.appendRotationEscape(commands, aPageModeRotation);
    }
    
    @Override
    public void appendPageModeVerticalAbsolutePosition(int aiVerticalAbsolutePosition) {
        PageModeVerticalCommands.appendDefaultVerticalPosition(commands, aiVerticalAbsolutePosition);
    }
    
    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType aPaperPresentStatusType) {
        PaperPresentCommands.appendDefaultPaperPresentStatus(commands, aPaperPresentStatusType);
    }
    
    @Override
    public void appendPdf417(byte[] aData, int aiNumberColumn, int aiLineHeight, ICommandBuilder.Pdf417Level aPdf417Level, int aiErrorCorrectionRate, int aiOptions) {
        Pdf417Commands.appendDefaultPdf417(commands, aData, aiNumberColumn, aiLineHeight, aPdf417Level, aiErrorCorrectionRate, aiOptions);
    }
    
    @Override
    public void appendPdf417WithAbsolutePosition(byte[] aData, int aiNumberColumn, int aiLineHeight, ICommandBuilder.Pdf417Level aPdf417Level, int aiErrorCorrectionRate, int aiOptions, int aiAbsolutePosition) {
        // Same order as the barcode variant: the position first, then the PDF417 bytes.
        appendAbsolutePosition(aiAbsolutePosition);
        appendPdf417(aData, aiNumberColumn, aiLineHeight, aPdf417Level, aiErrorCorrectionRate, aiOptions);
    }
    
    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel aChannelNo, int aiMinOnTime) {
        PeripheralCommandBuilder.appendNoOp(commands, aChannelNo, aiMinOnTime);
    }
    
    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType aPrintableAreaType) {
        PrintableAreaCommands.appendDefaultPrintableArea(commands, aPrintableAreaType);
    }
    
    @Override
    public void appendQrCode(byte[] aQrCodeData, ICommandBuilder.QrCodeModel aQrCodeModel, ICommandBuilder.QrCodeLevel aQrCodeLevel, int aiCellSize) {
        SymbolCommandBuilder.addPdf417Command(commands, aQrCodeData, aQrCodeModel, aQrCodeLevel, aiCellSize);
    }
    
    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] aQrCodeData, ICommandBuilder.QrCodeModel aQrCodeModel, ICommandBuilder.QrCodeLevel aQrCodeLevel, int aiCellSize, int aiAbsolutePosition) {
        appendAbsolutePosition(aiAbsolutePosition);
        appendQrCode(aQrCodeData, aQrCodeModel, aQrCodeLevel, aiCellSize);
    }
    
    @Override
    public void appendSound(ICommandBuilder.SoundChannel aSoundChannel, int aiRepeat, int aiSound, int aiInterval) {
        SoundCommands.appendSoundStub(commands, aSoundChannel, aiRepeat, aiSound, aiInterval);
    }

    @Override
    public void appendTopMargin(int aiTopMargin) {
        LayoutCommands.appendFeedNone(commands, aiTopMargin);
    }

    @Override
    public void appendUnderLine(boolean aUnderLine) {
        UnderLineWriter.appendDefaultUnderLine(commands, aUnderLine);
    }
    
    @Override
    public void appendUnitFeed(int aiUnitFeed) {
        UnitFeedCommands.appendDefaultUnitFeed(commands, aiUnitFeed);
    }
    
    //***** Document Functions *****
    
    @Override
    public void beginDocument() {
        // Queues one zero-length array, then resets the flag so each document starts outside page
        // mode.
        EmptyCommandWriter.appendBeginEmpty(commands);
        pageModeActive = false;
    }
    
    @Override
    public void beginPageMode(Rect aRectArea, ICommandBuilder.BitmapConverterRotation aPageModeRotation) {
        RasterImageCommands.appendRasterRotatedArea(commands, aRectArea, aPageModeRotation);
        // Set only after the area command is queued. Bitmaps appended from here until endPageMode,
        // appendInitialization or beginDocument receive true.
        pageModeActive = true;
    }
    
    @Override
    public void endDocument() {
        DocumentCommands.beginDocumentNoOp(commands);
    }
    
    @Override
    public void endPageMode() {
        PageModeCommands.beginPageModeBytes(commands);
        // Clearing here means bitmaps appended after endPageMode are passed false again.
        pageModeActive = false;
    }    
}
