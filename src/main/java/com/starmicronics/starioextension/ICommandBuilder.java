/*
 * Declares every document-building call a printer command builder accepts, together with the
 * option enums those calls take. A caller makes append calls and then reads the accumulated bytes
 * with getCommands. beginDocument and endDocument, and beginPageMode and endPageMode, form pairs
 * around parts of that sequence. Most content calls come in a base form plus variants that add a
 * trailing absolute position or alignment. Many text formatting calls have a second form that also
 * takes a data array.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The commands a printer document is built from; each emulation's builder (StarIoExt.createCommandBuilder)
 * writes them in its printer's language, and getCommands returns the bytes to send.
 */
public interface ICommandBuilder {

    enum AlignmentPosition { Left, Center, Right }

    /**
     * Nine linear symbologies. No two-dimensional codes are listed here; those have their own
     * calls, appendPdf417 and appendQrCode.
     */
    enum BarcodeSymbology { UPCE, UPCA, JAN8, JAN13, Code39, ITF, Code128, Code93, NW7 }

    /**
     * There are nine Mode and nine ExtMode constants, eighteen in all. Ordinals run 0 to 17, so
     * ExtModeN has ordinal N plus 8; for example, ExtMode1 is 9.
     */
    enum BarcodeWidth { Mode1, Mode2, Mode3, Mode4, Mode5, Mode6, Mode7, Mode8, Mode9,
        ExtMode1, ExtMode2, ExtMode3, ExtMode4, ExtMode5, ExtMode6, ExtMode7, ExtMode8, ExtMode9 }

    /**
     * Used for bitmap rotation and also as the rotation of beginPageMode and
     * appendPageModeRotation.
     */
    enum BitmapConverterRotation { Normal, Right90, Left90, Rotate180 }

    enum BlackMarkType { Valid, ValidWithDetection }

    enum CjkUnifiedIdeographFont {}

    /**
     * Forty-three constants: forty-one numbered pages, then UTF8 and Blank. Inserting a constant
     * shifts the ordinal of every one after it.
     */
    enum CodePageType { CP437, CP737, CP772, CP774, CP851, CP852, CP855, CP857, CP858, CP860, CP861, CP862, CP863,
        CP864, CP865, CP866, CP869, CP874, CP928, CP932, CP998, CP999, CP1001, CP1250, CP1251, CP1252, CP2001, CP3001,
        CP3002, CP3011, CP3012, CP3021, CP3041, CP3840, CP3841, CP3843, CP3844, CP3845, CP3846, CP3847, CP3848, UTF8,
        Blank }

    enum CutPaperAction { FullCut, PartialCut, FullCutWithFeed, PartialCutWithFeed }

    enum FontStyleType { A, B }

    enum HoldPrintType { Default, Invalid, Valid }

    enum InitializationType {}

    enum InternationalType {}

    enum LabelType { Invalid, Valid, ValidWithDetection }

    enum LogoSize { Normal, DoubleWidth, DoubleHeight, DoubleWidthDoubleHeight }

    enum PaperPresentStatusType {}

    enum Pdf417Level {}

    /**
     * A separate type from SoundChannel, even with the same two names, so a peripheral channel
     * cannot be passed to appendSound or the reverse.
     */
    enum PeripheralChannel { No1, No2 }

    enum PrintableAreaType {}

    enum QrCodeLevel { L, M, Q, H }

    enum QrCodeModel { No2 }

    enum SoundChannel { No1, No2 }

    void append(byte data);
    void append(byte[] data);
    void appendAbsolutePosition(int position);
    void appendAbsolutePosition(byte[] data, int position);
    void appendAlignment(AlignmentPosition position);
    void appendAlignment(byte[] data, AlignmentPosition position);
    /**
     * The WithAbsolutePosition and WithAlignment variants below repeat these parameters and add
     * one last argument: an int position or an AlignmentPosition.
     */
    void appendBarcode(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri);
    void appendBarcodeWithAbsolutePosition(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, int position);
    void appendBarcodeWithAlignment(byte[] data, BarcodeSymbology symbology, BarcodeWidth width, int height, boolean hri, AlignmentPosition position);
    void appendBitmap(Bitmap source, boolean diffusion);
    /**
     * In every bitmap overload, width comes together with bothScale, and rotation and position are
     * optional additions after them.
     */
    void appendBitmap(Bitmap source, boolean diffusion, int width, boolean bothScale);
    void appendBitmap(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation);
    void appendBitmap(Bitmap source, boolean diffusion, BitmapConverterRotation rotation);
    void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int position);
    void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int width, boolean bothScale, int position);
    void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation, int position);
    void appendBitmapWithAbsolutePosition(Bitmap source, boolean diffusion, BitmapConverterRotation rotation, int position);
    void appendBitmapWithAlignment(Bitmap source, boolean diffusion, int width, boolean bothScale, AlignmentPosition position);
    void appendBitmapWithAlignment(Bitmap source, boolean diffusion, int width, boolean bothScale, BitmapConverterRotation rotation, AlignmentPosition position);
    void appendBitmapWithAlignment(Bitmap source, boolean diffusion, AlignmentPosition position);
    void appendBitmapWithAlignment(Bitmap source, boolean diffusion, BitmapConverterRotation rotation, AlignmentPosition position);
    void appendBlackMark(BlackMarkType type);
    void appendCharacterSpace(int space);
    void appendCjkUnifiedIdeographFont(CjkUnifiedIdeographFont... fonts);
    void appendCodePage(CodePageType codePage);
    void appendCutPaper(CutPaperAction action);
    void appendEmphasis(boolean emphasis);
    void appendEmphasis(byte[] data);
    void appendFontStyle(FontStyleType type);
    void appendHoldPrint(HoldPrintType type);
    void appendHorizontalTabPosition(int[] positions);
    void appendInitialization(InitializationType type);
    void appendInternational(InternationalType type);
    void appendInvert(boolean invert);
    void appendInvert(byte[] data);
    void appendLabel(LabelType type);
    /**
     * Four overloads: a bare feed, a line count, and each of those with a data array first.
     */
    void appendLineFeed();
    void appendLineFeed(int line);
    void appendLineFeed(byte[] data);
    void appendLineFeed(byte[] data, int line);
    void appendLineSpace(int space);
    void appendLogo(LogoSize size, int number);
    void appendMultiple(int width, int height);
    void appendMultiple(byte[] data, int width, int height);
    void appendMultipleHeight(int height);
    void appendMultipleHeight(byte[] data, int height);
    void appendMultipleWidth(int width);
    void appendMultipleWidth(byte[] data, int width);
    /**
     * Takes the same rotation type that beginPageMode takes.
     */
    void appendPageModeRotation(BitmapConverterRotation rotation);
    void appendPageModeVerticalAbsolutePosition(int position);
    void appendPaperPresentStatus(PaperPresentStatusType type);
    void appendPdf417(byte[] data, int line, int column, Pdf417Level level, int module, int aspect);
    void appendPdf417WithAbsolutePosition(byte[] data, int line, int column, Pdf417Level level, int module, int aspect, int position);
    void appendPdf417WithAlignment(byte[] data, int line, int column, Pdf417Level level, int module, int aspect, AlignmentPosition position);
    void appendPeripheral(PeripheralChannel channel);
    void appendPeripheral(PeripheralChannel channel, int time);
    void appendPrintableArea(PrintableAreaType type);
    void appendQrCode(byte[] data, QrCodeModel model, QrCodeLevel level, int cell);
    void appendQrCodeWithAbsolutePosition(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, int position);
    void appendQrCodeWithAlignment(byte[] data, QrCodeModel model, QrCodeLevel level, int cell, AlignmentPosition position);
    void appendRaw(byte data);
    void appendRaw(byte[] data);
    /**
     * Three levels of detail: the channel alone, then a repeat count, then drive and delay times
     * as well.
     */
    void appendSound(SoundChannel channel);
    void appendSound(SoundChannel channel, int repeat);
    void appendSound(SoundChannel channel, int repeat, int driveTime, int delayTime);
    void appendTopMargin(int margin);
    void appendUnderLine(boolean underLine);
    void appendUnderLine(byte[] data);
    void appendUnitFeed(int height);
    void appendUnitFeed(byte[] data, int height);
    /**
     * Pairs with endDocument. Nothing in the interface enforces the order, so it rests on each
     * implementation.
     */
    void beginDocument();
    /**
     * Pairs with endPageMode. Area and rotation are fixed at the start of page mode and are not
     * passed to endPageMode.
     */
    void beginPageMode(Rect area, BitmapConverterRotation rotation);
    void endDocument();
    void endPageMode();
    byte[] getCommands();
}
