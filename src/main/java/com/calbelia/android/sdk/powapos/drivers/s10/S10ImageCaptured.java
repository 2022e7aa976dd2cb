/*
 * Holds one captured image that arrives in pieces. The constructor reads a little-endian header
 * giving total size, width, height, image type and pixel depth. addData then appends each chunk
 * until isCompleted sees that the collected bytes reach the declared size.
 */
package com.calbelia.android.sdk.powapos.drivers.s10;

import android.graphics.Bitmap;

import com.calbelia.android.sdk.powapos.common.utils.ArrayUtils;

public class S10ImageCaptured {
    public int imgW;
    public int imgH;
    public ImgType imgType;
    public int bitsPerPixel;
    public byte[] imgData;
    public int fileSize;

    public S10ImageCaptured(byte[] initInfo) {
        // The first four header bytes give the size, least-significant byte first, so bytes 10 27
        // 00 00 mean 0x2710, or 10000 bytes. Masking with 255 stops negative bytes from
        // sign-extending.
        this.fileSize = (initInfo[3] & 255) << 24 | (initInfo[2] & 255) << 16 | (initInfo[1] & 255) << 8 | initInfo[0] & 255;
        this.imgW = (initInfo[5] & 255) << 8 | initInfo[4] & 255;
        this.imgH = (initInfo[7] & 255) << 8 | initInfo[6] & 255;
        this.imgType = ImgType.valueOf(initInfo[8]);
        // Depth codes other than 0, 1 or 2 leave bitsPerPixel at 0.
        switch(initInfo[9]) {
            case 0:
                this.bitsPerPixel = 1;
                break;
            case 1:
                this.bitsPerPixel = 4;
                break;
            case 2:
                this.bitsPerPixel = 8;
        }

        this.imgData = new byte[0];
    }

    public void addData(byte[] data) {
        this.imgData = ArrayUtils.concatAll(this.imgData, data);
    }

    public boolean isCompleted() {
        return this.imgData.length >= this.fileSize;
    }

    public Bitmap getImage() {
        return null;
    }

    public enum ImgType {
        JPEG((byte) 0x31),
        BMP((byte) 0x33),
        TIFF((byte) 0x34);

        private byte value;

        ImgType(byte val) {
            this.value = val;
        }

        /**
         * Returns null when no constant matches, so imgType is null for an unknown type byte.
         */
        public static ImgType valueOf(byte val) {
            ImgType[] types = ImgType.values();
            for (ImgType type : types) {
                if (type.getValue() == val)
                    return type;
            }
            return null;
        }

        public byte getValue() {
            return value;
        }
    }
}
