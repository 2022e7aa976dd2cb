/*
 * Converts an Android Bitmap into a grid of pixels ready for one-bit printing. The constructor
 * first scales the bitmap along one axis chosen by the rotation case. It then copies the pixels
 * into pixels[y][x], swapping or reversing axes according to that case. If dither is requested, it
 * error-diffuses the grid to pure black and white in place. Callers then read getWidth, getHeight
 * and isBlack.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Array;

public class DitheredBitmap
{
  /**
   * Indexed [y][x] and allocated 7 cells larger than height and width in each direction; the extra
   * cells stay 0, which has alpha 0, so isBlack reports them as white.
   */
  private int[][] pixels;
  private int height;
  private int width;
  
  /**
   * Transparent pixels count as white (255). Otherwise the RGB average is brightened by 1.5 and
   * capped at 255: (100,100,100) gives 150, and (200,200,200) gives 300, capped to 255.
   */
  private int grayLevel(int y, int x)
  {
    int color = this.pixels[y][x];
    if (Color.alpha(color) == 0) {
      return 255;
    }
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    int level = (int)((float)((red + green + blue) / 3.0D) * 1.5F);
    if (level <= 255) {
      return level;
    }
    return 255;
  }
  
  // Serpentine error diffusion with Floyd-Steinberg weights
  private void applyDithering()
  {
    // Error accumulator of the same size as the visible grid, so diffusion never reaches the
    // padding.
    int[][] errors = (int[][])Array.newInstance(Integer.TYPE, new int[] { this.height, this.width });
    // Columns are processed one at a time: even columns top to bottom, odd columns bottom to top.
    // Error is pushed ahead in the scan direction and into the next column.
    for (int x = 0; x < this.width; x++)
    {
      if ((x & 0x1) == 0)
      {
        for (int y = 0; y < this.height; y++)
        {
          // Darkness (255 - gray) accumulates. A pixel becomes opaque black once the total reaches
          // 255, and that 255 is removed. Gray 128 gives 127, so the pixel stays white and 127
          // carries forward.
          errors[y][x] += 255 - grayLevel(y, x);
          if (errors[y][x] >= 255)
          {
            this.pixels[y][x] = -16777216;
            errors[y][x] -= 255;
          }
          else
          {
            this.pixels[y][x] = -1;
          }
          // Integer division drops the remainder: with 127, error is 7, so 49, 35, 21 and 7 are
          // spread with weights 7, 5, 3 and 1 out of 16.
          int error = errors[y][x] / 16;
          if (y < this.height - 1) {
            errors[(y + 1)][x] += error * 7;
          }
          if (x < this.width - 1)
          {
            errors[y][(x + 1)] += error * 5;
            if (y > 0) {
              errors[(y - 1)][(x + 1)] += error * 3;
            }
            if (y < this.height - 1) {
              errors[(y + 1)][(x + 1)] += error;
            }
          }
        }
      }
      else
      {
        for (int y = this.height - 1; y >= 0; y--)
        {
          errors[y][x] += 255 - grayLevel(y, x);
          if (errors[y][x] >= 255)
          {
            this.pixels[y][x] = -16777216;
            errors[y][x] -= 255;
          }
          else
          {
            this.pixels[y][x] = -1;
          }
          // Same diffusion as the even-column branch, mirrored because this column is scanned
          // upward.
          int error = errors[y][x] / 16;
          if (y > 0) {
            errors[(y - 1)][x] += error * 7;
          }
          if (x < this.width - 1)
          {
            errors[y][(x + 1)] += error * 5;
            if (y < this.height - 1) {
              errors[(y + 1)][(x + 1)] += error * 3;
            }
            if (y > 0) {
              errors[(y - 1)][(x + 1)] += error;
            }
          }
        }
      }
    }
  }
  
  public DitheredBitmap(Bitmap bitmap, boolean dither, int size, boolean keepAspectRatio, ICommandBuilder.BitmapConverterRotation rotation)
  {
    int[] rotationMap = RotationSwitchMap.bitmapConverterRotation;
    Bitmap scaledBitmap;
    // Rotation cases 1 and 2 scale the height to size; all others scale the width. For a 400x200
    // bitmap with size 200 and keepAspectRatio, the default branch yields 200x100. A size of zero
    // or less keeps the original dimension.
    switch (rotationMap[rotation.ordinal()])
    {
    default: 
      if (size <= 0) {
        size = bitmap.getWidth();
      }
      int sourceHeight = bitmap.getHeight();
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, keepAspectRatio ? sourceHeight * size / bitmap.getWidth() : sourceHeight, false);
      break;
    case 1: 
    case 2: 
      if (size <= 0) {
        size = bitmap.getHeight();
      }
      int sourceWidth = bitmap.getWidth();
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, keepAspectRatio ? sourceWidth * size / bitmap.getHeight() : sourceWidth, size, false);
      break;
    }
    int rotatedHeight;
    switch (rotationMap[rotation.ordinal()])
    {
    default: 
      // Outside cases 1 and 2, the output grid swaps axes: its width is the scaled height and its
      // height the scaled width.
      this.width = scaledBitmap.getHeight();
      rotatedHeight = scaledBitmap.getWidth();
      break;
    case 1: 
    case 2: 
      this.width = scaledBitmap.getWidth();
      rotatedHeight = scaledBitmap.getHeight();
    }
    this.height = rotatedHeight;
    // 7 extra rows and columns of padding
    this.pixels = ((int[][])Array.newInstance(Integer.TYPE, new int[] { this.height + 7, this.width + 7 }));
    // In every case height*width equals the scaled bitmap's pixel count, so getPixels fills the
    // whole array.
    int[] sourcePixels = new int[this.height * this.width];
    scaledBitmap.getPixels(sourcePixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
    switch (rotationMap[rotation.ordinal()])
    {
    default: 
      for (int x = 0; x < this.width; x++) {
        for (int y = 0; y < this.height; y++) {
          // Here height equals the scaled width, so the index is the scaled width * x + y: output
          // column x takes source row x, which transposes the image.
          this.pixels[y][x] = sourcePixels[(this.height * x + y)];
        }
      }
      break;
    case 3: 
      // Case 3 reads the source from its last pixel backwards while filling column by column.
      int index = scaledBitmap.getWidth() * scaledBitmap.getHeight() - 1;
      for (int x = 0; x < this.width; x++) {
        for (int y = 0; y < this.height; y++)
        {
          this.pixels[y][x] = sourcePixels[index];
          index--;
        }
      }
      break;
    case 2: 
      for (int x = 0; x < this.width; x++) {
        for (int y = 0; y < this.height; y++) {
          // Output column x takes source column width-1-x, mirroring left to right with rows
          // unchanged.
          this.pixels[y][x] = sourcePixels[(scaledBitmap.getWidth() * y + (scaledBitmap.getWidth() - 1 - x))];
        }
      }
      break;
    case 1: 
      for (int x = 0; x < this.width; x++) {
        for (int y = 0; y < this.height; y++) {
          // Output row y takes source row height-1-y, flipping top to bottom with columns
          // unchanged.
          this.pixels[y][x] = sourcePixels[(scaledBitmap.getWidth() * (scaledBitmap.getHeight() - 1 - y) + x)];
        }
      }
      break;
    }
    // Without dithering, the grid keeps its original colours and isBlack applies a plain threshold
    // instead.
    if (dither) {
      applyDithering();
    }
  }
  
  public int getHeight()
  {
    return this.height;
  }
  
  public int getWidth()
  {
    return this.width;
  }
  
  /**
   * Transparent pixels are never black. Otherwise the pixel is black when the RGB average is below
   * 127. After dithering, every visible pixel is pure opaque black (-16777216) or opaque white
   * (-1).
   */
  public boolean isBlack(int y, int x)
  {
    int color = this.pixels[y][x];
    if (Color.alpha(color) == 0) {
      return false;
    }
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    boolean black;
    if ((red + green + blue) / 3 < 127) {
      black = true;
    } else {
      black = false;
    }
    return black;
  }
}
