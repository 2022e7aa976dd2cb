/*
 * Builds a command stream by turning each ICommandBuilder request into a call on a static writer
 * that appends byte arrays to the inherited commands list, so entries appear in call order. The
 * class declares no fields, and all output lives in that list. Most methods delegate in a single
 * step. The three WithAbsolutePosition methods combine two public methods, appending the position
 * first and the symbol second. Sound, peripheral and printable-area requests use the same writers
 * as PageTrackingCommandBuilder.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

public class DirectCommandBuilder extends BaseCommandBuilder {

    @Override
    public void append(byte data) {
        ByteListAppender.appendByte(commands, data);
    }

    @Override
    public void append(byte[] data) {
        // Caller bytes go to ByteListAppender as given. This method adds no prefix, length or
        // escaping of its own.
        ByteListAppender.appendBytes(commands, data);
    }

    @Override
    public void appendUnderLine(boolean enable) {
        UnderLineWriter.appendUnderLine(commands, enable);
    }

    @Override
    public void appendEmphasis(boolean enable) {
        EmphasisCommands.appendInvertBytes(commands, enable);
    }

    @Override
    public void appendMultiple(int horizontal, int vertical) {
        // The arguments pass through in horizontal, vertical order to
        // TextCommandWriter.writeOffsetUnderline with no clamping here, so any range handling
        // rests with that writer.
        TextCommandWriter.writeOffsetUnderline(commands, horizontal, vertical);
    }

    @Override
    public void appendInvert(boolean enable) {
        InvertCommands.appendInvert(commands, enable);
    }

    @Override
    public void appendInternational(ICommandBuilder.InternationalType internationalType) {
        InternationalCommands.appendInternational(commands, internationalType);
    }

    @Override
    public void appendCodePage(ICommandBuilder.CodePageType codePageType) {
        CodePageCommands.appendGsCodePageAlt(commands, codePageType);
    }

    @Override
    public void appendCharacterSpace(int space) {
        CharacterSpaceCommands.appendCharacterSpace(commands, space);
    }

    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType fontStyleType) {
        FontStyleCommands.appendFontSimple(commands, fontStyleType);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... cjkUnifiedIdeographFonts) {
        CjkFontCommands.appendCjkFont(commands, cjkUnifiedIdeographFonts);
    }

    @Override
    public void appendAbsolutePosition(int position) {
        // All three WithAbsolutePosition methods call this before their symbol. Changing the
        // writer here changes the bytes that come before barcodes, QR codes and PDF417 alike.
        PositionCommands.appendAbsolutePosition(commands, position);
    }

    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition alignmentPosition) {
        // Appends the four-byte form 27, 29, 97, code. The code comes from AlignmentCodeMap rather
        // than the AlignmentCodeMapAlt used by the three-byte form.
        AlignmentCommands.addAlignmentWithGs(commands, alignmentPosition);
    }

    @Override
    public void appendTopMargin(int margin) {
        LayoutCommands.appendCutNone(commands, margin);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positions) {
        ByteListCommands.appendLongList(commands, positions);
    }

    @Override
    public void appendLineFeed() {
        // Adds one empty byte array, so the list gains an entry that carries no bytes.
        LineFeedCommands.addLineFeed(commands);
    }

    @Override
    public void appendLineFeed(int lines) {
        // Counts are clamped to 0..127. A count of 200 yields a three-byte command ending in 127,
        // while 0 or any negative count appends nothing.
        LineFeedCommands.addLineFeeds(commands, lines);
    }

    @Override
    public void appendLineSpace(int lineSpace) {
        // A single empty array is appended for any value. Negative input is raised to 0 first,
        // which leaves the appended entry the same.
        LineSpacingCommands.addLineSpacingClamped(commands, lineSpace);
    }

    @Override
    public void appendUnitFeed(int unitFeed) {
        UnitFeedCommands.appendUnitFeed(commands, unitFeed);
    }

    @Override
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        LogoCommands.printLogoWithPrefix(commands, logoSize, number);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int absolutePosition) {
        // The position is appended first, so its bytes sit ahead of the QR code data in the list.
        appendAbsolutePosition(absolutePosition);
        // Calls the overridable appendQrCode, so a subclass that overrides it also changes what
        // this method emits.
        appendQrCode(data, model, level, cell);
    }

    @Override
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        SymbolCommandBuilder.addEmptyCode(commands, data, model, level, cell);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean printHri, int absolutePosition) {
        // Uses the same two-step order as the QR form: position bytes first, then the barcode
        // through the overridable appendBarcode.
        appendAbsolutePosition(absolutePosition);
        appendBarcode(data, symbology, width, height, printHri);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean printHri) {
        BarcodeCommandWriter.addBarcodeStub(commands, data, symbology, width, height, printHri);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int columnNumber, int lineNumber, ICommandBuilder.Pdf417Level correctionRatio, int width, int aspectRatio, int absolutePosition) {
        // Appends the position first, then the PDF417 symbol through the overridable appendPdf417,
        // matching the other positioned symbols.
        appendAbsolutePosition(absolutePosition);
        appendPdf417(data, columnNumber, lineNumber, correctionRatio, width, aspectRatio);
    }

    @Override
    public void appendPdf417(byte[] data, int columnNumber, int lineNumber, ICommandBuilder.Pdf417Level correctionRatio, int width, int aspectRatio) {
        Pdf417Commands.appendPdf417(commands, data, columnNumber, lineNumber, correctionRatio, width, aspectRatio);
    }

    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction cutPaperAction) {
        CutPaperCommands.addCutPaperEscape(commands, cutPaperAction);
    }

    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType blackMarkType) {
        BlackMarkCommands.appendBlackMark(commands, blackMarkType);
    }

    @Override
    public void appendSound(ICommandBuilder.SoundChannel soundChannel, int number, int timeLength, int offTime) {
        // Uses the same sound writer and argument order as PageTrackingCommandBuilder.
        SoundCommands.appendSoundAlt(commands, soundChannel, number, timeLength, offTime);
    }

    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel peripheralChannel, int timeLength) {
        PeripheralCommandBuilder.appendBuzzer(commands, peripheralChannel, timeLength);
    }

    @Override
    public void appendLabel(ICommandBuilder.LabelType labelType) {
        LabelCommands.appendLabel(commands, labelType);
    }

    @Override
    public void appendBitmapCommand(DitheredBitmap ditheredBitmap, int width, boolean compressionEnable, boolean pageModeEnable) {
        BitmapCommandWriter.appendBitmap(commands, ditheredBitmap, width, compressionEnable, pageModeEnable);
    }

    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType printableAreaType) {
        PrintableAreaCommands.appendPrintableArea(commands, printableAreaType);
    }

    @Override
    public void appendInitialization(ICommandBuilder.InitializationType initializationType) {
        InitializationCommands.appendInitialization(commands, initializationType);
    }

    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType holdPrintType) {
        // Routes hold-print to appendHoldPrintStart, while PageTrackingCommandBuilder sends the
        // same request to appendHoldPrintStop.
        HoldPrintCommands.appendHoldPrintStart(commands, holdPrintType);
    }

    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType paperPresentStatusType) {
        PaperPresentCommands.appendPaperPresentStatus(commands, paperPresentStatusType);
    }

    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation rotation) {
        RotationCommands.appendPageModeRotation(commands, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.appendVerticalPosition(commands, position);
    }

    @Override
    public void beginPageMode(Rect area, ICommandBuilder.BitmapConverterRotation rotation) {
        // Passes the rectangle and rotation straight to RasterImageCommands without checking them,
        // so an empty or null area reaches that writer unchanged.
        RasterImageCommands.appendRasterAreaNone(commands, area, rotation);
    }

    @Override
    public void endPageMode() {
        PageModeCommands.beginPageModeNoOp(commands);
    }

    @Override
    public void beginDocument() {
        EmptyCommandWriter.appendEndEmpty(commands);
    }

    @Override
    public void endDocument() {
        DocumentCommands.endDocumentBytes(commands);
    }
}
