/*
 * Builds a byte stream for a 160 by 40 dot display by collecting one byte array per append call in
 * a list, in call order. Most methods turn an enum value or a bitmap into a short escape sequence
 * and hand it to append(byte[]), which every other append path ends in. getCommands joins the list
 * as it is, while getPassThroughCommands puts a six-byte header carrying the total length in
 * front. The instance only accumulates bytes and sends nothing.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class DisplayCommandBuffer implements com.starmicronics.starioextension.IDisplayCommandBuilder {
        /**
         * The display image is exactly 160 dots wide and 40 high; 40/8 gives 5 bytes per dot
         * column, 800 image bytes in all.
         */
        private static final int BITMAP_WIDTH = 160;
        private static final int BITMAP_HEIGHT = 40;
        private static final int BYTES_PER_COLUMN = BITMAP_HEIGHT/8;

        /**
         * Raw list whose elements are byte[] chunks; arrays are stored by reference, so changing
         * an array after appending it changes later output.
         */
        private List commandList = new ArrayList();

        @Override
        public void append(byte value) {
                // Wraps the single byte so it becomes its own one-element chunk.
                this.append(new byte[]{value});
        }

        @Override
        public void append(byte[] value) {
                commandList.add(value);
        }

        @Override
        public void appendBackSpace() {
                append((byte) 8);
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
                // Two-byte prefix 27, 32 that goes ahead of the 800 image bytes.
                byte[] cmdData = new byte[] { 27, 32 };	// [ESC] [SPC]

                byte[] image = new byte[(BITMAP_WIDTH * BYTES_PER_COLUMN)];
                Bitmap targetBitmap = bitmap;

                // Scaling ignores aspect ratio and uses filter false, so a 320 by 40 input is
                // squeezed to 160 by 40 without smoothing.
                if (bitmap.getWidth() != BITMAP_WIDTH || bitmap.getHeight() != BITMAP_HEIGHT) {
                    targetBitmap = Bitmap.createScaledBitmap(bitmap, BITMAP_WIDTH, BITMAP_HEIGHT, false);
                }

                // Pixel colours are read through DitheredBitmap, which receives the diffusion
                // flag, the 160 width and Normal rotation.
                DitheredBitmap bitmapImage = new DitheredBitmap(targetBitmap, diffusion, BITMAP_WIDTH, false, ICommandBuilder.BitmapConverterRotation.Normal);

                // Output is column-major: for each x, five bytes cover y 0-7, 8-15, 16-23, 24-31
                // and 32-39.
                for (int x = 0; x < BITMAP_WIDTH; ++x) {
                    for (int yIdx = 0; yIdx < BYTES_PER_COLUMN; ++yIdx) {
                        byte yPixels = 0x00;
                        for (int y = (yIdx * 8), bitCount = 0; bitCount < 8; ++bitCount, ++y) {
                            // Shifting before setting the bit puts the topmost pixel of each 8-dot
                            // group into the high bit; at yIdx 1, y = 8 ends in bit 7 and y = 15
                            // in bit 0.
                            yPixels = (byte) (yPixels << 1);
                            // A bit is 1 when the pixel is not black, so an all-black column gives
                            // five 0x00 bytes.
                            if (!bitmapImage.isBlack(x, y)) {
                                yPixels |= 1;
                            }
                        }
                        // Index is x*5 + yIdx, e.g. x = 2, yIdx = 3 lands at 13.
                        image[(x * BYTES_PER_COLUMN) + yIdx] = yPixels;
                    }
                }

                // Prefix and image go in as two separate chunks, prefix first.
                append(cmdData);
                append(image);
        }

        @Override
        public void appendCarriageReturn() {
                append((byte) 0x0D);    // [CR]
        }

        @Override
        public void appendClearScreen() {
                append(new byte[]{});
        }

        @Override
        public void appendCodePage(CodePageType codepage) {
                // Any codepage without a case below keeps this ASCII '0'.
                byte byCodePage = (byte)0x30;     // '0'
                switch (codepage){
                        case Katakana:                  // '1'
                                byCodePage = (byte) 0x31;
                                break;
                        case CP850:                     // '2'
                                byCodePage = (byte) 0x32;
                                break;
                        case CP860:                     // '3'
                                byCodePage = (byte) 0x33;
                                break;
                        case CP863:                     // '4'
                                byCodePage = (byte) 0x34;
                                break;
                        case CP865:                     // '5'
                                byCodePage = (byte) 0x35;
                                break;
                        case CP1252:                    // '6'
                                byCodePage = (byte) 0x36;
                                break;
                        case CP866:                     // '7'
                                byCodePage = (byte) 0x37;
                                break;
                        case CP852:                     // '8'
                                byCodePage = (byte) 0x38;
                                break;
                        case CP858:                     // '9'
                                byCodePage = (byte) 0x39;
                                break;
                        case Japanese:                  // ':'
                                byCodePage = (byte) 0x3a;
                                break;
                        case SimplifiedChinese:         // ';'
                                byCodePage = (byte) 0x3b;
                                break;
                        case TraditionalChinese:        // '<'
                                byCodePage = (byte) 0x3c;
                                break;
                        case Hangul:                    // '='
                                byCodePage = (byte) 0x3d;
                                break;
                }
                // Sequence is 27, 82 then the chosen ASCII byte, e.g. CP1252 gives 27, 82, 0x36.
                append(new byte[]{27, 82, byCodePage});
        }

        @Override
        public void appendContrastMode(ContrastMode contrast) {
                byte byContrast = (byte)0x03;
                switch (contrast){
                        case Minus3:
                                byContrast = (byte) 0x00;
                                break;
                        case Minus2:
                                byContrast = (byte) 0x01;
                                break;
                        case Minus1:
                                byContrast = (byte) 0x02;
                                break;
                        case Plus1:
                                byContrast = (byte) 0x04;
                                break;
                        case Plus2:
                                byContrast = (byte) 0x05;
                                break;
                        case Plus3:
                                byContrast = (byte) 0x06;
                                break;
                }
                append(new byte[]{});
        }

        @Override
        public void appendCursorMode(CursorMode cursormode) {
                byte byCursorMode = 0x00;
                switch (cursormode){
                        case Blink:
                                byCursorMode = 0x01;
                                break;
                        case On:
                                byCursorMode = 0x02;
                                break;
                        default:
                                byCursorMode = 0x00;
                                break;
                }
                append(new byte[]{});
        }

        @Override
        public void appendDeleteToEndOfLine() {
                append(new byte[]{});
        }

        @Override
        public void appendHomePosition() {
                append(new byte[]{});
        }

        @Override
        public void appendHorizontalTab() {
                append((byte) 9);    // [HT]
        }

        @Override
        public void appendInternational(InternationalType international) {
                // Values run 0x00 to 0x0d as raw binary rather than ASCII digits; the default
                // branch and any unlisted type give 0x00.
                byte byInternational = 0x00;
                switch (international){
                        case France:
                                byInternational = 0x01;
                                break;
                        case Germany:
                                byInternational = 0x02;
                                break;
                        case UK:
                                byInternational = 0x03;
                                break;
                        case Denmark:
                                byInternational = 0x04;
                                break;
                        case Sweden:
                                byInternational = 0x05;
                                break;
                        case Italy:
                                byInternational = 0x06;
                                break;
                        case Spain:
                                byInternational = 0x07;
                                break;
                        case Japan:
                                byInternational = 0x08;
                                break;
                        case Norway:
                                byInternational = 0x09;
                                break;
                        case Denmark2:
                                byInternational = 0x0a;
                                break;
                        case Spain2:
                                byInternational = 0x0b;
                                break;
                        case LatinAmerica:
                                byInternational = 0x0c;
                                break;
                        case Korea:
                                byInternational = 0x0d;
                                break;
                        default:
                                byInternational = 0x00;
                                break;
                }

                // Uses the same 27, 82 prefix as appendCodePage, so the two sequences differ only
                // in the third byte.
                append(new byte[]{27, 82, byInternational});
        }

        @Override
        public void appendLineFeed() {
                append((byte) 0x0A);    // [LF]
        }

        @Override
        public void appendSpecifiedPosition(int x, int y) {
                append(new byte[]{});
        }

        @Override
        public void appendTurnOn(boolean turnon) {
                append(new byte[]{});
        }

        @Override
        public void appendUserDefinedCharacter(int charCode, int startCode, byte[] data) {
                append(new byte[]{});
                // The data block is always 16 bytes: shorter input is zero-padded, longer input is
                // cut, and null gives 16 zero bytes; a 10-byte array copies 10 and leaves 6 zeros.
                byte[] cmdData = new byte[16];
                if (data != null) {
                    System.arraycopy(data, 0, cmdData, 0, (cmdData.length > data.length) ? data.length : cmdData.length);
                }
                append(cmdData);
        }

        @Override
        public void appendUserDefinedDbcsCharacter(int charCode, int halfCharCode, byte[] data) {
                // charCode keeps only its low 8 bits, and halfCharCode is split high byte first,
                // e.g. 0x8260 gives 0x82 then 0x60; each field is preceded by 0x3b.
                byte[] cmdData = new byte[] {
                        27, 92, 63, 76, 87, 2,	// [ESC]\?LW0x02
                        0x3b, (byte) charCode, // ;B1
                        0x3b, (byte) (halfCharCode / 256), (byte) (halfCharCode % 256),  // ;B21B22
                        0x3b
                };
                append(cmdData);

                // Same pad-or-cut rule as the single-byte variant, but to 32 bytes, and a null
                // array gives 32 zero bytes.
                cmdData = new byte[32];
                if (data != null) {
                    System.arraycopy(data, 0, cmdData, 0, (cmdData.length > data.length) ? data.length : cmdData.length);
                }
                append(cmdData);
        }

        @Override
        public byte[] getCommands() {
                // Passes the whole list, in append order, to ByteListUtil.concat; no header is
                // added.
                return ByteListUtil.concat(commandList);
        }

        @Override
        public byte[] getPassThroughCommands() {
                // Length counts only the appended commands, not the header built below.
                int totalLength = ByteListUtil.totalLength(commandList);
                // Split into high and low bytes, e.g. 300 gives nH 1 and nL 44; for lengths over
                // 65535 the byte cast keeps only the low 8 bits of the quotient.
                byte nH = (byte) (totalLength / 256);
                byte nL = (byte) (totalLength % 256);
                // Low length byte precedes the high one in the header.
                byte[] header = new byte[] { 0x1b, 0x1d, 0x42, 0x40, nL, nH };
                // Copying the list lets the header go in front without changing commandList, so
                // repeated calls and later appends are unaffected.
                ArrayList _commandList = new ArrayList<byte[]>(commandList);
                _commandList.add(0, header);
                return ByteListUtil.concat(_commandList);
        }
}
