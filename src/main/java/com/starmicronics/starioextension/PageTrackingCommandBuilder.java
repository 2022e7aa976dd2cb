/*
 * Implements the BaseCommandBuilder contract with writers that differ from DirectCommandBuilder's
 * for most requests, and it discards raw append data. Every method passes the inherited commands
 * list, so whatever is emitted follows call order. The QR, barcode and PDF417 writers here take
 * the absolute position as an argument. Each unpositioned variant passes 0 rather than appending a
 * separate position command. Sound, peripheral and printable-area requests share their writers
 * with DirectCommandBuilder.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

public class PageTrackingCommandBuilder extends BaseCommandBuilder {
    private boolean pageOpen = false;

    /**
     * Raw bytes are dropped: the body is empty, so nothing reaches the commands list.
     */
    @Override
    public void append(byte data) {
    }

    /**
     * The array overload discards its data the same way, including null or empty arrays.
     */
    @Override
    public void append(byte[] data) {
    }

    @Override
    public void appendUnderLine(boolean enable) {
        UnderLineWriter.skipUnderLine(commands, enable);
    }

    @Override
    public void appendEmphasis(boolean enable) {
        EmphasisCommands.appendUnderlineNoOp(commands, enable);
    }

    @Override
    public void appendMultiple(int heightNumber, int widthNumber) {
        TextCommandWriter.writeNothing(commands, heightNumber, widthNumber);
    }

    @Override
    public void appendInvert(boolean enable) {
        InvertCommands.skipInvert(commands, enable);
    }

    @Override
    public void appendInternational(ICommandBuilder.InternationalType internationalType) {
        InternationalCommands.skipInternational(commands, internationalType);
    }

    @Override
    public void appendCodePage(ICommandBuilder.CodePageType codePageType) {
        CodePageCommands.appendCodePageNoOp(commands, codePageType);
    }

    /**
     * Character spacing goes to UnitFeedCommands.skipUnitFeed, the same call appendUnitFeed makes,
     * so the two requests are handled identically.
     */
    @Override
    public void appendCharacterSpace(int space) {
        UnitFeedCommands.skipUnitFeed(commands, space);
    }

    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType fontStyleType) {
        // Font style goes to appendFontReset, which still receives the requested style as its
        // argument.
        FontStyleCommands.appendFontReset(commands, fontStyleType);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... cjkUnifiedIdeographFonts) {
        CjkFontCommands.skipCjkFont(commands, cjkUnifiedIdeographFonts);
    }

    @Override
    public void appendAbsolutePosition(int position) {
        PositionCommands.appendPositionNoOp(commands, position);
    }

    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition alignmentPosition) {
        // AlignmentCommands.skipAlignment has an empty body, so alignment requests add nothing to
        // the list.
        AlignmentCommands.skipAlignment(commands, alignmentPosition);
    }

    @Override
    public void appendTopMargin(int margin) {
        LayoutCommands.appendPrintNone(commands, margin);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positions) {
        ByteListCommands.skipTabPositions(commands, positions);
    }

    @Override
    public void appendLineFeed() {
        // skipLineFeed has an empty body, so unlike DirectCommandBuilder no empty placeholder
        // entry is added.
        LineFeedCommands.skipLineFeed(commands);
    }

    @Override
    public void appendLineFeed(int lines) {
        // Line counts are ignored entirely, with no clamping, because skipLineFeeds has an empty
        // body.
        LineFeedCommands.skipLineFeeds(commands, lines);
    }

    @Override
    public void appendLineSpace(int lineSpace) {
        // skipLineSpacing has an empty body, so no entry is added for any spacing value.
        LineSpacingCommands.skipLineSpacing(commands, lineSpace);
    }

    @Override
    public void appendUnitFeed(int unitFeed) {
        UnitFeedCommands.skipUnitFeed(commands, unitFeed);
    }

    @Override
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        LogoCommands.printLogoNoOp(commands, logoSize, number);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int absolutePosition) {
        // The position is handed to addQrCodeBitmap as an argument rather than emitted by a
        // separate appendAbsolutePosition call.
        SymbolCommandBuilder.addQrCodeBitmap(commands, data, model, level, cell, absolutePosition);
    }

    @Override
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        // Delegates with position 0, so appendQrCode(d, m, l, 4) makes the same call as
        // appendQrCodeWithAbsolutePosition(d, m, l, 4, 0).
        SymbolCommandBuilder.addQrCodeBitmap(commands, data, model, level, cell, 0);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean printHri, int absolutePosition) {
        BarcodeCommandWriter.addBitmapBarcode(commands, data, symbology, width, height, printHri, absolutePosition);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean printHri) {
        // Follows the QR code pattern: the unpositioned barcode is the positioned writer called
        // with absolutePosition 0.
        BarcodeCommandWriter.addBitmapBarcode(commands, data, symbology, width, height, printHri, 0);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int columnNumber, int lineNumber, ICommandBuilder.Pdf417Level correctionRatio, int width, int aspectRatio, int absolutePosition) {
        Pdf417Commands.appendPdf417WithPosition(commands, data, columnNumber, lineNumber, correctionRatio, width, aspectRatio, absolutePosition);
    }

    @Override
    public void appendPdf417(byte[] data, int columnNumber, int lineNumber, ICommandBuilder.Pdf417Level correctionRatio, int width, int aspectRatio) {
        // PDF417 without a position likewise passes 0 to appendPdf417WithPosition.
        Pdf417Commands.appendPdf417WithPosition(commands, data, columnNumber, lineNumber, correctionRatio, width, aspectRatio, 0);
    }

    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction cutPaperAction) {
        // Uses addCutPaperLegacy where DirectCommandBuilder uses addCutPaperEscape for the same
        // action.
        CutPaperCommands.addCutPaperLegacy(commands, cutPaperAction);
    }

    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType blackMarkType) {
        BlackMarkCommands.skipBlackMark(commands, blackMarkType);
    }

    @Override
    public void appendSound(ICommandBuilder.SoundChannel soundChannel, int number, int timeLength, int offTime) {
        SoundCommands.appendSoundAlt(commands, soundChannel, number, timeLength, offTime);
    }

    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel peripheralChannel, int timeLength) {
        PeripheralCommandBuilder.appendBuzzer(commands, peripheralChannel, timeLength);
    }

    @Override
    public void appendLabel(ICommandBuilder.LabelType labelType) {
        LabelCommands.skipLabel(commands, labelType);
    }

    @Override
    public void appendBitmapCommand(DitheredBitmap ditheredBitmap, int width, boolean compressionEnable, boolean pageModeEnable) {
        // compressionEnable is not forwarded; appendUncompressedBitmap receives only the bitmap,
        // width and pageModeEnable.
        BitmapCommandWriter.appendUncompressedBitmap(commands, ditheredBitmap, width, pageModeEnable);
        pageOpen = true;
    }

    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType printableAreaType) {
        PrintableAreaCommands.appendPrintableArea(commands, printableAreaType);
    }

    @Override
    public void appendInitialization(ICommandBuilder.InitializationType initializationType) {
        InitializationCommands.skipInitialization(commands, initializationType);
        pageOpen = false;
    }

    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType holdPrintType) {
        // Hold-print requests go to appendHoldPrintStop here, not the Start writer
        // DirectCommandBuilder uses.
        HoldPrintCommands.appendHoldPrintStop(commands, holdPrintType);
    }

    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType paperPresentStatusType) {
        PaperPresentCommands.skipPaperPresentStatus(commands, paperPresentStatusType);
    }

    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation rotation) {
        RotationCommands.skipPageModeRotation(commands, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.skipVerticalPosition(commands, position);
    }

    @Override
    public void beginPageMode(Rect area, ICommandBuilder.BitmapConverterRotation rotation) {
        // Area and rotation go to appendGraphicAreaNone, a different RasterImageCommands writer
        // from DirectCommandBuilder's appendRasterAreaNone.
        RasterImageCommands.appendGraphicAreaNone(commands, area, rotation);
        pageOpen = false;
    }

    @Override
    public void endPageMode() {
        PageModeCommands.endPageModeNoOp(commands);
    }

    @Override
    public void beginDocument() {
        EmptyCommandWriter.appendPageEmpty(commands);
        pageOpen = false;
    }

    @Override
    public void endDocument() {
        // Document end goes through DocumentCommands.appendEmptyCommand rather than
        // endDocumentBytes.
        DocumentCommands.appendEmptyCommand(commands);
    }
}
