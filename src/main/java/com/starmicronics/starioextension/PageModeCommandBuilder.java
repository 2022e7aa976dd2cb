/*
 * Concrete command builder that implements each primitive by passing the inherited commands list
 * to a static helper. Those helpers append the bytes in call order. The one piece of state is the
 * pageMode flag. beginPageMode sets it, and endPageMode, beginDocument and appendInitialization
 * clear it. While it is set, bitmaps go to the page mode writer instead of the normal one. A
 * typical order is beginDocument, content, optionally beginPageMode…endPageMode, endDocument, and
 * finally getCommands.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

public class PageModeCommandBuilder extends BaseCommandBuilder {

    // Set between beginPageMode and endPageMode; selects the page mode bitmap writer.
    private boolean pageMode = false;

    @Override
    public void appendBitmapCommand(DitheredBitmap d, int relativePosition, boolean absolute, boolean middle) {
        if (! this.pageMode)
            BitmapCommandWriter.writeBitmap(this.commands, d, relativePosition, absolute, middle);
        else
            BitmapCommandWriter.writePageModeBitmap(this.commands, d, relativePosition, absolute, middle);
    }

    @Override
    public void append(byte data) {
        ByteListAppender.appendByte(this.commands, data);
    }

    @Override
    public void append(byte[] data) {
        ByteListAppender.appendBytes(this.commands, data);
    }

    @Override
    public void appendAbsolutePosition(int position) {
        PositionCommands.appendHorizontalPosition(this.commands, position);
    }

    @Override
    public void appendAlignment(ICommandBuilder.AlignmentPosition value) {
        AlignmentCommands.addAlignment(this.commands, value);
    }

    @Override
    public void appendBarcode(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri) {
        BarcodeCommandWriter.addBarcode(this.commands, data, symbology, width, height, hri);
    }

    @Override
    public void appendBarcodeWithAbsolutePosition(byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri, int position) {
        appendAbsolutePosition(position);
        appendBarcode(data, symbology, width, height, hri);
    }

    @Override
    public void appendBlackMark(ICommandBuilder.BlackMarkType type) {
        BlackMarkCommands.appendBlackMark(this.commands, type);
    }

    @Override
    public void appendCharacterSpace(int distance) {
        CharacterSpaceCommands.appendCharacterSpace(this.commands, distance);
    }

    @Override
    public void appendCjkUnifiedIdeographFont(ICommandBuilder.CjkUnifiedIdeographFont... configurations) {
        CjkFontCommands.appendCjkFonts(this.commands, configurations);
    }

    @Override
    public void appendCodePage(ICommandBuilder.CodePageType type) {
        CodePageCommands.appendEscCodePage(this.commands, type);
    }

    @Override
    public void appendCutPaper(ICommandBuilder.CutPaperAction action) {
        CutPaperCommands.addCutPaper(this.commands, action);
    }

    @Override
    public void appendEmphasis(boolean on) {
        EmphasisCommands.appendEmphasisBytes(this.commands, on);
    }

    @Override
    public void appendFontStyle(ICommandBuilder.FontStyleType val) {
        FontStyleCommands.appendFontSelect(this.commands, val);
    }

    @Override
    public void appendHoldPrint(ICommandBuilder.HoldPrintType holdPrintOption) {
        HoldPrintCommands.appendHoldPrintNone(this.commands, holdPrintOption);
    }

    @Override
    public void appendHorizontalTabPosition(int[] positionList) {
        ByteListCommands.appendDefaultList(this.commands, positionList);
    }

    @Override
    public void appendInitialization(ICommandBuilder.InitializationType initialization) {
        InitializationCommands.appendInitialization(this.commands, initialization);
        this.pageMode = false;
    }

    @Override
    public void appendInternational(ICommandBuilder.InternationalType type) {
        InternationalCommands.appendInternational(this.commands, type);
    }

    @Override
    public void appendInvert(boolean on) {
        InvertCommands.appendInvert(this.commands, on);
    }

    @Override
    public void appendLabel(ICommandBuilder.LabelType label) {
        LabelCommands.appendLabelNoOpA(this.commands, label);
    }

    @Override
    public void appendLineFeed() {
        LineFeedCommands.addEmptyLine(this.commands);
    }

    @Override
    public void appendLineFeed(int times) {
        LineFeedCommands.addEmptyLines(this.commands, times);
    }

    @Override
    public void appendLineSpace(int line) {
        LineSpacingCommands.addLineSpacing(this.commands, line);
    }

    @Override
    public void appendLogo(ICommandBuilder.LogoSize logoSize, int number) {
        LogoCommands.printLogo(this.commands, logoSize, number);
    }

    @Override
    public void appendMultiple(int width, int height) {
        TextCommandWriter.writeCharacterSize(this.commands, width, height);
    }

    @Override
    public void appendPageModeRotation(ICommandBuilder.BitmapConverterRotation rotation) {
        RotationCommands.appendRotationEscape(this.commands, rotation);
    }

    @Override
    public void appendPageModeVerticalAbsolutePosition(int position) {
        PageModeVerticalCommands.appendPageModeVerticalPosition(this.commands, position);
    }

    @Override
    public void appendPaperPresentStatus(ICommandBuilder.PaperPresentStatusType type) {
        PaperPresentCommands.appendPaperPresentStatus(this.commands, type);
    }

    @Override
    public void appendPdf417(byte[] data,
                             int column,
                             int line,
                             ICommandBuilder.Pdf417Level level,
                             int horizontal,
                             int vertical) {
        Pdf417Commands.appendPdf417(this.commands, data, column, line, level, horizontal, vertical);
    }

    @Override
    public void appendPdf417WithAbsolutePosition(byte[] data, int column, int line, ICommandBuilder.Pdf417Level level, int horizontal, int vertical, int position) {
        appendAbsolutePosition(position);
        appendPdf417(data, column, line, level, horizontal, vertical);
    }

    @Override
    public void appendPeripheral(ICommandBuilder.PeripheralChannel channel, int onTime) {
        PeripheralCommandBuilder.appendDrawerKick(this.commands, channel, onTime);
    }

    @Override
    public void appendPrintableArea(ICommandBuilder.PrintableAreaType type) {
        PrintableAreaCommands.appendPrintableArea(this.commands, type);
    }

    @Override
    public void appendQrCode(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel qrcodeLevel, int cell) {
        SymbolCommandBuilder.addQrCodeNative(this.commands, data, model, qrcodeLevel, cell);
    }

    @Override
    public void appendQrCodeWithAbsolutePosition(byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel qrcodeLevel, int cell, int position) {
        appendAbsolutePosition(position);
        appendQrCode(data, model, qrcodeLevel, cell);
    }

    @Override
    public void appendSound(ICommandBuilder.SoundChannel channel, int sound, int times, int interval) {
        SoundCommands.appendSound(this.commands, channel, sound, times, interval);
    }

    @Override
    public void appendTopMargin(int dots) {
        LayoutCommands.appendFeedNone(this.commands, dots);
    }

    @Override
    public void appendUnderLine(boolean on) {
        UnderLineWriter.writeUnderLine(this.commands, on);
    }

    @Override
    public void appendUnitFeed(int unit) {
        UnitFeedCommands.appendUnitFeed(this.commands, unit);
    }

    @Override
    public void beginDocument() {
        EmptyCommandWriter.appendTripleEmpty(this.commands);
        this.pageMode = false;
    }

    @Override
    public void beginPageMode(Rect area, ICommandBuilder.BitmapConverterRotation verticalDirection) {
        RasterImageCommands.appendRasterRotatedArea(this.commands, area, verticalDirection);
        this.pageMode = true;
    }

    @Override
    public void endDocument() {
        DocumentCommands.endDocumentBytes(this.commands);
    }

    @Override
    public void endPageMode() {
        PageModeCommands.endPageModeBytes(this.commands);
        this.pageMode = false;
    }

}
