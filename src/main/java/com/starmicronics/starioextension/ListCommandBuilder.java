/*
 * Implements the command-builder methods by handing each call to a static helper that adds byte
 * arrays to the inherited commands list, so the output order is the order of the calls. The only
 * state kept here is inPageMode. beginPageMode sets it, and endPageMode, beginDocument and
 * appendInitialization clear it. The WithAbsolutePosition variants are built from two of this
 * class's own calls: a position command first, then the item.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

/**
 * Every method writes to this.commands from BaseCommandBuilder. Nothing in this class copies,
 * reorders or clears that list.
 */
public class ListCommandBuilder extends BaseCommandBuilder {
    /**
     * True from beginPageMode until the next endPageMode, beginDocument or appendInitialization,
     * whichever comes first.
     */
    private boolean inPageMode = false;

    @Override
    public void appendBitmapCommand(DitheredBitmap bitmap, int printingWidth, boolean compression, boolean highDensityBitImage) {
        // The width, compression and high-density choices are passed straight to the writer
        // together with the dithered bitmap.
        BitmapCommandWriter.appendBitmap(this.commands, bitmap, printingWidth, compression, highDensityBitImage);
    }

    @Override
    public void append(byte b) {
        // The single-byte and byte-array overloads let a caller insert raw data between builder
        // commands, and it lands exactly where it falls in the call order.
        ByteListAppender.appendByte(this.commands, b);
    }

    @Override
    public void append(byte[] data) {
        ByteListAppender.appendBytes(this.commands, data);
    }

    @Override
    public void appendAbsolutePosition(int position) {
        // No range check happens here; position goes to the helper as given.
        PositionCommands.appendAbsolutePosition(this.commands, position);
    }

    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition alignmentPosition) {
        AlignmentCommands.addAlignmentWithGs(this.commands, alignmentPosition);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeSymbology barcodeSymbology, ICommandBuilder.BarcodeWidth barcodeWidth, int height, boolean hri) {
        BarcodeCommandWriter.addBarcodeEscape(this.commands, data, barcodeSymbology, barcodeWidth, height, hri);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology barcodeSymbology, ICommandBuilder.BarcodeWidth barcodeWidth, int height, boolean hri, int position) {
        // The position command is appended first so that the barcode which follows starts at that
        // position. Reversing the two calls would attach the position to whatever comes next
        // instead.
        appendAbsolutePosition(position);
        appendBarcode(data, barcodeSymbology, barcodeWidth, height, hri);
    }

    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType blackMarkType) {
        BlackMarkCommands.appendBlackMark(this.commands, blackMarkType);
    }

    @Override
    public void appendCharacterSpace(int space) {
        CharacterSpaceCommands.appendCharacterSpace(this.commands, space);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... fonts) {
        // The varargs fonts arrive as one array, which may be empty, and are passed on as a single
        // argument.
        CjkFontCommands.appendCjkFont(this.commands, fonts);
    }

    @Override
    public void appendCodePage(ICommandBuilder.CodePageType codePageType) {
        CodePageCommands.appendGsCodePage(this.commands, codePageType);
    }

    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction cutPaperAction) {
        CutPaperCommands.addCutPaperEscape(this.commands, cutPaperAction);
    }

    @Override
    public void appendEmphasis(boolean emphasis) {
        EmphasisCommands.appendInvertBytes(this.commands, emphasis);
    }

    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType fontStyleType) {
        FontStyleCommands.appendFontHighlight(this.commands, fontStyleType);
    }

    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType holdPrintType) {
        HoldPrintCommands.appendHoldPrintReset(this.commands, holdPrintType);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positions) {
        // No check happens here; a null or empty positions array goes to the helper as it is.
        ByteListCommands.appendShortList(this.commands, positions);
    }

    @Override
    public void appendInitialization(ICommandBuilder.InitializationType initializationType) {
        InitializationCommands.appendInitialization(this.commands, initializationType);
        // The page-mode flag is cleared together with the initialization command, so later calls
        // see the builder as outside page mode.
        this.inPageMode = false;
    }

    @Override
    public void appendInternational(ICommandBuilder.InternationalType internationalType) {
        InternationalCommands.appendInternational(this.commands, internationalType);
    }

    @Override
    public void appendInvert(boolean invert) {
        InvertCommands.appendInvert(this.commands, invert);
    }

    @Override
    public void appendLabel(ICommandBuilder.LabelType labelType) {
        LabelCommands.appendLabelNoOpD(this.commands, labelType);
    }

    @Override
    public void appendLineFeed() {
        LineFeedCommands.addLineFeed(this.commands);
    }

    @Override
    public void appendLineFeed(int line) {
        LineFeedCommands.addLineFeeds(this.commands, line);
    }

    @Override
    public void appendLineSpace(int space) {
        LineSpacingCommands.addLineSpacingCode(this.commands, space);
    }

    @Override
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        LogoCommands.printLogoWithPrefix(this.commands, logoSize, number);
    }

    @Override
    public void appendMultiple(int width, int height) {
        TextCommandWriter.writeAbsoluteOffset(this.commands, width, height);
    }

    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation bitmapConverterRotation) {
        RotationCommands.appendRotationBitmapCommand(this.commands, bitmapConverterRotation);
    }

    /**
     * The command is emitted whatever the value of inPageMode; the flag is not consulted here.
     */
    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.appendVerticalPosition(this.commands, position);
    }

    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType paperPresentStatusType) {
        PaperPresentCommands.appendPaperPresentStatus(this.commands, paperPresentStatusType);
    }

    @Override
    public void appendPdf417(byte[] data, int line, int column, ICommandBuilder.Pdf417Level pdf417Level, int module, int aspect) {
        Pdf417Commands.appendPdf417(this.commands, data, line, column, pdf417Level, module, aspect);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int line, int column, ICommandBuilder.Pdf417Level pdf417Level, int module, int aspect, int position) {
        // The position is appended before the PDF417 data for the same reason as in the barcode
        // variant.
        appendAbsolutePosition(position);
        appendPdf417(data, line, column, pdf417Level, module, aspect);
    }

    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel peripheralChannel, int time) {
        PeripheralCommandBuilder.appendBuzzer(this.commands, peripheralChannel, time);
    }

    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType printableAreaType) {
        PrintableAreaCommands.appendPrintableArea(this.commands, printableAreaType);
    }

    @Override
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel qrCodeModel, ICommandBuilder.QrCodeLevel qrCodeLevel, int cell) {
        SymbolCommandBuilder.addMicroQrCommand(this.commands, data, qrCodeModel, qrCodeLevel, cell);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel qrCodeModel, ICommandBuilder.QrCodeLevel qrCodeLevel, int cell, int position) {
        // The position comes first, then the QR code, matching the other positioned variants.
        appendAbsolutePosition(position);
        appendQrCode(data, qrCodeModel, qrCodeLevel, cell);
    }

    @Override
    public void appendSound(ICommandBuilder.SoundChannel soundChannel, int repeat, int driveTime, int delayTime) {
        SoundCommands.appendSoundAlt(this.commands, soundChannel, repeat, driveTime, delayTime);
    }

    @Override
    public void appendTopMargin(int margin) {
        LayoutCommands.appendSpeedNone(this.commands, margin);
    }

    @Override
    public void appendUnderLine(boolean underLine) {
        UnderLineWriter.appendUnderLine(this.commands, underLine);
    }

    @Override
    public void appendUnitFeed(int height) {
        UnitFeedCommands.appendUnitFeed(this.commands, height);
    }

    @Override
    public void beginDocument() {
        // Starting a document also clears inPageMode, so a builder reused for a new document does
        // not begin in page mode.
        EmptyCommandWriter.appendEndEmpty(this.commands);
        this.inPageMode = false;
    }

    @Override
    public void beginPageMode(Rect rect, ICommandBuilder.BitmapConverterRotation bitmapConverterRotation) {
        // The area command is appended before the flag is set, so inPageMode becomes true only
        // once the begin command is in the list.
        RasterImageCommands.appendGraphicRotatedArea(this.commands, rect, bitmapConverterRotation);
        this.inPageMode = true;
    }

    @Override
    public void endDocument() {
        // Unlike beginDocument, ending a document leaves inPageMode as it was.
        DocumentCommands.endDocumentBytes(this.commands);
    }

    @Override
    public void endPageMode() {
        PageModeCommands.endPageModeBytes(this.commands);
        // The flag is cleared after the end command is appended, so the two stay paired in order.
        this.inPageMode = false;
    }
}
