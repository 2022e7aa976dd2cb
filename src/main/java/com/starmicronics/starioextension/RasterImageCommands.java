/*
 * Static helpers that append a rotation command and then an area command for a rectangle. The
 * raster form uses ESC 0x54 and ESC 0x57; the graphic form uses ESC 0x1d 0x50 with 0x32 and 0x33.
 * Each form is preceded by a zero-length entry. Rotation bytes come from RasterRotationCodes or
 * GraphicRotationCodes, built on each call, and the None variants append nothing.
 */
package com.starmicronics.starioextension;

import android.graphics.Rect;

import com.starmicronics.starioextension.ICommandBuilder.BitmapConverterRotation;

import java.util.List;

public class RasterImageCommands {
    public static void appendRasterRotatedArea(List<byte[]> commands, Rect area, BitmapConverterRotation rotation) {
        final RasterRotationCodes rasterRotationCodes = new RasterRotationCodes();

        commands.add(new byte[] {});

        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x54,
                rasterRotationCodes.get(rotation)
            }
        );

        // Left, top, width and height each go out as two bytes, low then high; for example, a
        // width of 600 becomes 88, 2 because 600 = 2 * 256 + 88.
        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x57,
                (byte)(area.left % 256), (byte)(area.left / 256),
                (byte)(area.top % 256), (byte)(area.top / 256),
                (byte)(area.width() % 256), (byte)(area.width() / 256),
                (byte)(area.height() % 256), (byte)(area.height() / 256)
            }
        );
    }

    public static void appendGraphicRotatedArea(List<byte[]> commands, Rect area, BitmapConverterRotation rotation) {
        final GraphicRotationCodes graphicRotationCodes = new GraphicRotationCodes();

        commands.add(new byte[] {});

        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x1d, (byte)0x50, (byte)0x32,
                graphicRotationCodes.get(rotation)
            }
        );

        // Same low-then-high area layout as the raster version, behind a four-byte header instead
        // of two.
        commands.add(
            new byte[] {
                (byte)0x1b, (byte)0x1d, (byte)0x50, (byte)0x33,
                (byte)(area.left % 256), (byte)(area.left / 256),
                (byte)(area.top % 256), (byte)(area.top / 256),
                (byte)(area.width() % 256), (byte)(area.width() / 256),
                (byte)(area.height() % 256), (byte)(area.height() / 256)
            }
        );
    }

    public static void appendRasterAreaNone(List<byte[]> commands, Rect area, BitmapConverterRotation rotation) {
        // Nothing.
    }

    public static void appendGraphicAreaNone(List<byte[]> commands, Rect area, BitmapConverterRotation rotation) {
        // Nothing.
    }
}
