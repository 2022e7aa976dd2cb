/*
 * Declares the calls that build a customer display's byte stream. These cover text and cursor
 * movement, clearing, code page and international set, contrast, cursor mode, power, bitmaps and
 * user-defined characters. The same appended content can be read two ways, as is or in
 * pass-through form for sending via the printer, so a caller picks the getter by the route to the
 * display.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * Builds the commands of a customer display; getCommands returns them as they are,
 * getPassThroughCommands wrapped to pass through the printer.
 */
public interface IDisplayCommandBuilder {

    /**
     * A display-only type, separate from ICommandBuilder.CodePageType, so a printer code page
     * cannot be passed where a display one is expected.
     */
    enum CodePageType { Katakana, CP850, CP860, CP863, CP865, CP1252, CP866, CP852, CP858, Japanese,
        SimplifiedChinese, TraditionalChinese, Hangul }

    enum InternationalType { France, Germany, UK, Denmark, Sweden, Italy, Spain, Japan, Norway, Denmark2, Spain2,
        LatinAmerica, Korea }

    enum ContrastMode { Minus3, Minus2, Minus1, Plus1, Plus2, Plus3 }

    enum CursorMode { Blink, On }

    void append(byte value);
    void append(byte[] value);
    void appendBackSpace();
    void appendBitmap(Bitmap bitmap, boolean diffusion);
    void appendCarriageReturn();
    void appendClearScreen();
    void appendCodePage(CodePageType codepage);
    void appendContrastMode(ContrastMode contrast);
    void appendCursorMode(CursorMode cursormode);
    void appendDeleteToEndOfLine();
    void appendHomePosition();
    void appendHorizontalTab();
    void appendInternational(InternationalType international);
    void appendLineFeed();
    void appendSpecifiedPosition(int x, int y);
    void appendTurnOn(boolean turnon);
    void appendUserDefinedCharacter(int charCode, int startCode, byte[] data);
    void appendUserDefinedDbcsCharacter(int charCode, int halfCharCode, byte[] data);
    byte[] getCommands();
    byte[] getPassThroughCommands();
}
