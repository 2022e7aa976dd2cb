package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calbelia.android.sdk.powapos.common.utils.PackBits;

import java.util.LinkedList;

/**
 * Converts bitmap rows into 1-bit-per-pixel printer image data. A pixel becomes a set bit
 * (printed) when its grey level is below the cut-off. Bits are packed eight to a byte, leftmost
 * pixel in the most significant bit.
 */
public class TSeriesImageUtils {
    /**
     * Percentage of black pixels in the sliding window above which getImageChunkDataPackbitsBlack
     * raises its flag.
     */
    public static int BlackPercent = 50;
    /**
     * Size of the black-pixel window in pixels: 16*200*9 = 28800.
     */
    public static int BlackListMax = 16*200*9;
    /**
     * Scan a bitmap and fill an array of data to be sent to maxi thermal printer
     * @param bitmap - data To process
     * @param lineSize - in points
     * @param sliceHeight - number of lines in the chunk
     * @param startY - index line of image to be processed
     * @return printer command followed by the packed pixel bits
     */
    public static byte[] getImageChunkData(Bitmap bitmap, int lineSize, int sliceHeight, int startY) {
        //TODO Consider using PackBits compression
        byte[] data = new byte[5 + (lineSize * sliceHeight / 8)];
        // The byte cast drops bits shifted past bit 7, so after eight pixels value holds exactly
        // those eight bits.
        byte value = 0;
        int cntBitsCopied = 0;
        // Bytes 0-4 are left free for the command header, which is written after the loop.
        int dataPointer = 5;
        //Grey level as the average of the colour channels
        for (int y = startY; y < (startY + sliceHeight); y++) {
            for (int x = 0; x < lineSize; x++) {
                int p;
                //If you have pixels outside of image, they'll be white
                if (x < bitmap.getWidth()) {
                    p = bitmap.getPixel(x, y);
                    if (Color.alpha(p) >= 200) {    //Any transparancy is going to be white
                        // Grey is about a third of the channel sum. For example, 100+100+100 gives
                        // 99.
                        p = (int)(0.33 * (Color.red(p) + Color.green(p) + Color.blue(p)));
                    } else {
                        p = 255;
                    }
                } else {
                    p = 255;
                }
                // Grey levels 0-229 print black and 230-255 stay white.
                if (p < 230) {
                    //Shift value 1 to the left and add 1
                    value = (byte) ((value << 1) | 1);
                } else {
                    //shift value one to the left and add 0
                    value = (byte) ((value << 1) & ((byte) 0xfe));
                }
                cntBitsCopied++;
                if  (cntBitsCopied == 8) {
                    data[dataPointer++] = value;
                    cntBitsCopied = 0;
                }
            }
        }
        data[0] = 0x1B;
        data[1] = 0x2A;
        data[2] = 0x61;
        // Slice height goes low byte first. For example, 300 gives 0x2C, 0x01.
        data[3] = (byte)(sliceHeight & 0xff);
        data[4] = (byte)((sliceHeight >> 8) & 0xFF);
        return data;
    }

    /**
     * Same packing as getImageChunkData, but with a caller-set cut-off and PackBits-compressed
     * output. Returns null if compression throws.
     */
    public static byte[] getImageChunkDataPackbits(Bitmap bitmap, int lineSize, int sliceHeight, int startY, int threshold) {
        byte[] data = new byte[(lineSize * sliceHeight / 8)];
        byte value = 0;
        int cntBitsCopied = 0;
        int dataPointer = 0;
        //Grey level as the average of the colour channels
        for (int y = startY; y < (startY + sliceHeight); y++) {
            for (int x = 0; x < lineSize; x++) {
                int p;
                //If you have pixels outside of image, they'll be white
                if (x < bitmap.getWidth()) {
                    p = bitmap.getPixel(x, y);
                    if (Color.alpha(p) >= 200) {    //Any transparancy is going to be white
                        p = (int)(0.33 * (Color.red(p) + Color.green(p) + Color.blue(p)));
                    } else {
                        p = 255;
                    }
                } else {
                    p = 255;
                }

                // threshold is a percentage of 255. For example, 90 gives 229, so grey levels
                // 0-228 print black.
                int threshold1 = (255 * threshold) / 100;
                if (p < threshold1) {
                    //Shift value 1 to the left and add 1
                    value = (byte) ((value << 1) | 1);
                } else {
                    //shift value one to the left and add 0
                    value = (byte) ((value << 1) & ((byte) 0xfe));
                }
                cntBitsCopied++;
                if  (cntBitsCopied == 8) {
                    data[dataPointer++] = value;
                    cntBitsCopied = 0;
                }
            }
        }
        PackBits tmp = new PackBits();
        try {
            // The header below overwrites the first five bytes of the result, so the offset 5 must
            // keep them free of packed data.
            data = tmp.compress(data, 5);
        }
        catch(Exception e) {
            return null;
        }
        data[0] = 0x1B;
        data[1] = 0x2A;
        // Command byte for compressed data, which differs from the 0x61 used for the uncompressed
        // form.
        data[2] = (byte) (0xE1);
        data[3] = (byte)(sliceHeight & 0xff);
        data[4] = (byte)((sliceHeight >> 8) & 0xFF);
        return data;
    }

    /**
     * Fixed cut-off of 230 plus PackBits output. blackCountExceeded must have at least one
     * element; element 0 is the output flag. The window starts empty on every call, so it never
     * spans chunks.
     */
    public static byte[] getImageChunkDataPackbitsBlack(Bitmap bitmap, int lineSize, int sliceHeight, int startY, boolean blackListEnabled, boolean[] blackCountExceeded) {
        byte[] data = new byte[(lineSize * sliceHeight / 8)];
        byte value = 0;
        int cntBitsCopied = 0;
        int dataPointer = 0;
        blackCountExceeded[0] = false;
        //Number of black pixels among the last BlackListMax pixels
        int bitBlackCount = 0;
        LinkedList<Integer> blackList = new LinkedList<Integer>();
        //Grey level as the average of the colour channels
        for (int y = startY; y < (startY + sliceHeight); y++) {
            for (int x = 0; x < lineSize; x++) {
                int p;
                //If you have pixels outside of image, they'll be white
                if (x < bitmap.getWidth()) {
                    p = bitmap.getPixel(x, y);
                    if (Color.alpha(p) >= 200) {    //Any transparancy is going to be white
                        p = (int)(0.33 * (Color.red(p) + Color.green(p) + Color.blue(p)));
                    } else {
                        p = 255;
                    }
                } else {
                    p = 255;
                }
                if (p < 230) {
                    //Shift value 1 to the left and add 1
                    value = (byte) ((value << 1) | 1);
                    // p is reused from here on as the pixel's 0/1 bit for the window.
                    p = 1;
                } else {
                    //shift value one to the left and add 0
                    value = (byte) ((value << 1) & ((byte) 0xfe));
                    p = 0;
                }
                // Once the flag is set, tracking stops for the rest of this call, but encoding
                // continues.
                if (blackCountExceeded[0] == false) {
                    if (blackListEnabled) {
                        if (blackList.size() < BlackListMax) {
                            //When the list is not full, do not remove anything
                        } else {
                            bitBlackCount -= blackList.removeFirst();
                        }
                        blackList.addLast(p);
                        bitBlackCount += p;
                        //How many % is black
                        float percentBlack = ((float)bitBlackCount) / ((float)BlackListMax) * 100.0f;
                        if (percentBlack > BlackPercent) {
                            blackCountExceeded[0] = true;
                        }
                    }
                }

                cntBitsCopied++;
                if  (cntBitsCopied == 8) {
                    data[dataPointer++] = value;
                    cntBitsCopied = 0;
                }
            }
        }
        PackBits tmp = new PackBits();
        try {
            data = tmp.compress(data, 5);
        }
        catch(Exception e) {
            return null;
        }
        data[0] = 0x1B;
        data[1] = 0x2A;
        data[2] = (byte) (0xE1);
        data[3] = (byte)(sliceHeight & 0xff);
        data[4] = (byte)((sliceHeight >> 8) & 0xFF);
        return data;
    }

}
