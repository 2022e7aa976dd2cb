/*
 * Builds a printer command stream as a list of byte arrays, kept in the public commands list,
 * which getCommands joins into one array. Subclasses supply the primitive commands as abstract
 * methods. The concrete methods here are built from those primitives, mostly in one of two
 * patterns: switch a setting on, write the caller's data, then switch it back (alignment to Left,
 * emphasis, invert, underline, size to 1×1), or fill in default arguments and forward to a fuller
 * overload. Every bitmap overload builds a DitheredBitmap and hands it to appendBitmapCommand.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommandBuilder implements ICommandBuilder {

    /**
     * Shared output buffer for this class and its subclasses; entries are emitted in list order,
     * and getCommands reads every entry's length, so no entry may be null.
     */
    public List<byte[]> commands = new ArrayList<byte[]>();

    /**
     * Writes one already converted bitmap. Callers here pass relativePosition 0 with absolute
     * false for the plain and aligned forms, and the caller's position with absolute true for the
     * absolute form. Only the plain and absolute forms set middle to true.
     */
    abstract public void appendBitmapCommand(DitheredBitmap d, int relativePosition, boolean absolute, boolean middle);

    @Override
    abstract public void append(byte data);

    @Override
    abstract public void append(byte[] data);

    @Override
    abstract public void appendAbsolutePosition(int position);

    @Override
    public void appendAbsolutePosition(byte[] p, int position) {
        appendAbsolutePosition(position);
        append(p);
    }

    @Override
    abstract public void appendAlignment(AlignmentPosition value);

    @Override
    public void appendAlignment(byte[] data, AlignmentPosition position) {
        appendAlignment(position);
        append(data);
        appendAlignment(AlignmentPosition.Left);
    }

    @Override
    abstract public void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);

    @Override
    abstract public void appendBarcodeWithAbsolutePosition(byte[] d, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int absolutePosition);

    @Override
    public void appendBarcodeWithAlignment(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, AlignmentPosition position) {
        appendAlignment(position);
        appendBarcode(data, symbology, width, height, hri);
        appendAlignment(AlignmentPosition.Left);
    }

    @Override
    public void appendBitmap(Bitmap source, boolean diffusion) {
        // Defaults are width -1, bothScale true and Normal rotation, the same defaults used by the
        // other short bitmap overloads.
        appendBitmap(source, diffusion, -1, true, BitmapConverterRotation.Normal);
    }

    @Override
    public void appendBitmap(Bitmap source, boolean diffusion, int width, boolean bothScale) {
        appendBitmap(source, diffusion, width, bothScale, BitmapConverterRotation.Normal);
    }

    @Override
    public void appendBitmap(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation) {
        DitheredBitmap bitmapData = new DitheredBitmap(source, diffusion, width, bothScale, rotation);

        appendBitmapCommand(bitmapData, 0, false, true);
    }

    @Override
    public void appendBitmap(Bitmap source, boolean diffusion, BitmapConverterRotation rotation) {
        appendBitmap(source, diffusion, -1, true, rotation);
    }

    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int position) {
        appendBitmapWithAbsolutePosition(source, diffusion, -1, true, BitmapConverterRotation.Normal, position);
    }

    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int width, boolean bothScale, int position) {
        appendBitmapWithAbsolutePosition(source, diffusion, width, bothScale, BitmapConverterRotation.Normal, position);
    }

    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation, int relativePosition) {
        DitheredBitmap bitmapData = new DitheredBitmap(source, diffusion, width, bothScale, rotation);

        appendBitmapCommand(bitmapData, relativePosition, true, true);
    }

    @Override
    public void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, BitmapConverterRotation rotation, int absolutePosition) {
        appendBitmapWithAbsolutePosition(source, diffusion, -1, true, rotation, absolutePosition);
    }

    @Override
    public void appendBitmapWithAlignment(Bitmap source, boolean diffusion, int width, boolean bothScale, AlignmentPosition alignment) {
        appendBitmapWithAlignment(source, diffusion, width, bothScale, BitmapConverterRotation.Normal, alignment);
    }

    @Override
    public void appendBitmapWithAlignment(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation, AlignmentPosition alignment) {
        DitheredBitmap bitmapData = new DitheredBitmap(source, diffusion, width, bothScale, rotation);

        appendAlignment(alignment);
        appendBitmapCommand(bitmapData, 0, false, false);
        appendAlignment(AlignmentPosition.Left);
    }

    @Override
    public void appendBitmapWithAlignment(Bitmap source, boolean diffusion, AlignmentPosition alignment) {
        appendBitmapWithAlignment(source, diffusion, -1, true, BitmapConverterRotation.Normal, alignment);
    }

    @Override
    public void appendBitmapWithAlignment(Bitmap source, boolean diffusion, BitmapConverterRotation rotation, AlignmentPosition alignment) {
        appendBitmapWithAlignment(source, diffusion, -1, true, rotation, alignment);
    }

    @Override
    abstract public void appendBlackMark(BlackMarkType type);

    @Override
    abstract public void appendCharacterSpace(int distance);

    @Override
    abstract public void appendCodePage(CodePageType codePage);

    @Override
    abstract public void appendCutPaper(CutPaperAction action);

    @Override
    abstract public void appendEmphasis(boolean on);

    @Override
    public void appendEmphasis(byte[] data) {
        appendEmphasis(true);
        append(data);
        appendEmphasis(false);
    }

    @Override
    abstract public void appendFontStyle(FontStyleType fontStyle);

    @Override
    abstract public void appendHoldPrint(HoldPrintType holdPrintOption);

    @Override
    abstract public void appendHorizontalTabPosition(int[] positions);

    @Override
    abstract public void appendInitialization(InitializationType printer);

    @Override
    abstract public void appendInternational(InternationalType country);

    @Override
    abstract public void appendInvert(boolean on);

    @Override
    public void appendInvert(byte[] data) {
        appendInvert(true);
        append(data);
        appendInvert(false);
    }

    @Override
    abstract public void appendLabel(LabelType labelOption);

    @Override
    abstract public void appendLineFeed();

    @Override
    abstract public void appendLineFeed(int count);

    @Override
    public void appendLineFeed(byte[] d) {
        append(d);
        appendLineFeed();
    }

    @Override
    public void appendLineFeed(byte[] d, int count) {
        append(d);
        appendLineFeed(count);
    }

    @Override
    abstract public void appendLineSpace(int distance);

    @Override
    abstract public void appendLogo(LogoSize logoSize, int number);

    @Override
    abstract public void appendMultiple(int width, int height);

    @Override
    public void appendMultiple(byte[] data, int width, int height) {
        appendMultiple(width, height);
        append(data);
        appendMultiple(1, 1);
    }

    @Override
    public void appendMultipleHeight(int height) {
        appendMultiple(1, height);
    }

    @Override
    public void appendMultipleHeight(byte[] data, int height) {
        appendMultipleHeight(height);
        append(data);
        appendMultipleHeight(1);
    }

    @Override
    public void appendMultipleWidth(int width) {
        appendMultiple(width, 1);
    }

    @Override
    public void appendMultipleWidth(byte[] data, int width) {
        // The reset becomes appendMultiple(1,1), so any prior height multiple is cleared as well.
        appendMultipleWidth(width);
        append(data);
        appendMultipleWidth(1);
    }

    @Override
    abstract public void appendPaperPresentStatus(PaperPresentStatusType type);

    @Override
    abstract public void appendPdf417(byte[] data, int column, int line, Pdf417Level level, int lineSpace, int c);

    @Override
    abstract public void appendPdf417WithAbsolutePosition(byte[] d, int column, int line, Pdf417Level level, int lineSpace, int c, int position);

    @Override
    public void appendPdf417WithAlignment(byte[] data, int column, int line, Pdf417Level level, int lineSpace, int channel, AlignmentPosition position) {
        appendAlignment(position);
        appendPdf417(data, column, line, level, lineSpace, channel);
        appendAlignment(AlignmentPosition.Left);
    }

    @Override
    public void appendPeripheral(PeripheralChannel channel) {
        appendPeripheral(channel, 200);
    }

    @Override
    abstract public void appendPeripheral(PeripheralChannel channel, int onTime);

    @Override
    abstract public void appendPrintableArea(PrintableAreaType type);

    @Override
    abstract public void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int diffusion);

    @Override
    abstract public void appendQrCodeWithAbsolutePosition(byte[] d, QrCodeModel model, QrCodeLevel level, int diffusion, int position);

    @Override
    public void appendQrCodeWithAlignment(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, AlignmentPosition position) {
        appendAlignment(position);
        appendQrCode(data, model, level, cell);
        appendAlignment(AlignmentPosition.Left);
    }

    @Override
    public void appendRaw(byte data) {
        ByteListAppender.appendByte(this.commands, data);
    }

    @Override
    public void appendRaw(byte[] data) {
        ByteListAppender.appendBytes(this.commands, data);
    }

    @Override
    public void appendSound(SoundChannel channel) {
        // Default of one repeat. The next overload then adds 200 for both driveTime and delayTime.
        appendSound(channel, 1);
    }

    @Override
    public void appendSound(SoundChannel channel, int repeat) {
        appendSound(channel, repeat, 200, 200);
    }

    @Override
    abstract public void appendSound(SoundChannel channel, int repeat, int driveTime, int delayTime);

    @Override
    abstract public void appendTopMargin(int distance);

    @Override
    abstract public void appendUnderLine(boolean on);

    @Override
    public void appendUnderLine(byte[] data) {
        appendUnderLine(true);
        append(data);
        appendUnderLine(false);
    }

    @Override
    abstract public void appendUnitFeed(int distance);

    @Override
    public void appendUnitFeed(byte[] d, int distance) {
        append(d);
        appendUnitFeed(distance);
    }

    @Override
    abstract public void beginDocument();

    @Override
    abstract public void endDocument();

    @Override
    public byte[] getCommands() {
        int count = 0;

        for (byte[] bytes : this.commands) {
            count += bytes.length;
        }

        byte[] result = new byte[count];

        int position = 0;

        for (byte[] bytes : this.commands) {
            // position advances by each entry's length, so entries are laid end to end with no
            // gaps.
            System.arraycopy(bytes, 0, result, position, bytes.length);

            position += bytes.length;
        }

        return result;
    }

}
