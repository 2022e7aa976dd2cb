/*
 * Composes a receipt as one bitmap by stacking text blocks and images from top to bottom at a
 * fixed width. Each add call appends a Data entry and increases totalHeight by that entry's
 * height. getBitmap then allocates a canvas of totalWidth by totalHeight and draws the entries in
 * the order they were added, moving the canvas down after each one. reset starts a new receipt.
 */
package com.calbelia.android.sdk.powapos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums.PowaTextAlignment;

import java.util.ArrayList;

public class PowaReceiptBuilder {
	public enum Type {
		Text, Image
	}

	public class Data {
		public Type type;
		public StaticLayout textLayout;
		public Bitmap image;
	}

	/**
	 * This field is static and so shared by every builder. Text is wrapped at this width when it
	 * is added, so a change does not affect layouts that already exist.
	 */
	public static int totalWidth = 576;
	public int totalHeight = 0;
	public ArrayList dataList;

	public PowaReceiptBuilder() {
		reset();
	}

	public void addImage(Bitmap image) {
		Data data = new Data();
		data.type = Type.Image;
		data.image = image;
		dataList.add(data);
		// The image is drawn at the left edge without scaling, so any part wider than totalWidth
		// falls outside the bitmap.
		totalHeight += image.getHeight();
	}
	
	public void addImage(String base64) {
		// The input must be unwrapped Base64 of an image format that BitmapFactory can decode.
		byte[] decodedImageData = Base64.decode(base64, Base64.NO_WRAP);
		Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedImageData, 0,
				decodedImageData.length);
		addImage(decodedImage);
	}
	
	public void addText(String text, Alignment alignment, TextPaint paint) {
		Data data = new Data();
		data.type = Type.Text;
		// The layout is built once here, wrapped at totalWidth with normal line spacing and no
		// extra padding. Its height is therefore known before anything is drawn.
		data.textLayout = new StaticLayout(text, paint, totalWidth, alignment,
				1.0f, 1.0f, false);
		dataList.add(data);
		totalHeight += data.textLayout.getHeight();
	}
	
	public void addText(String text, PowaTextAlignment alignment, PowaTextProperties powaTextPro) {
		TextPaint tp = new TextPaint();
		tp.setTypeface(Typeface.create(powaTextPro.typeFace, Typeface.NORMAL));
		tp.setTextSize(powaTextPro.textSize);
		
		// Any alignment other than the three handled below keeps ALIGN_NORMAL.
		Alignment paintAlignment = Alignment.ALIGN_NORMAL;
		if (alignment.equals(PowaTextAlignment.ALIGN_NORMAL)) {
			paintAlignment = Alignment.ALIGN_NORMAL;
		} else if (alignment.equals(PowaTextAlignment.ALIGN_CENTER)) {
			paintAlignment = Alignment.ALIGN_CENTER;
		} else if (alignment.equals(PowaTextAlignment.ALIGN_OPPOSITE)) {
			paintAlignment = Alignment.ALIGN_OPPOSITE;
		}
		
		addText(text, paintAlignment, tp);
	}

	public Bitmap getBitmap() {
		Bitmap bigBitmap = Bitmap.createBitmap(totalWidth, totalHeight,
				Bitmap.Config.ARGB_8888);
		Canvas bigCanvas = new Canvas(bigBitmap);

		int yOffsetDelta = 0;
		// For example, text 40 pixels high followed by an image 100 pixels high is drawn at y 0
		// and y 40, which fills the 140 pixels counted in totalHeight.
		for (Object object : dataList) {
			Data data = (Data) object;
			if (data.type.equals(Type.Text)) {
				data.textLayout.draw(bigCanvas);
				yOffsetDelta = data.textLayout.getHeight();
			} else if (data.type.equals(Type.Image)) {
				bigCanvas.drawBitmap(data.image, 0, 0, null);
				yOffsetDelta = data.image.getHeight();
	
			}
			// Translations build on one another, so each entry starts where the previous one
			// ended.
			bigCanvas.translate(0, yOffsetDelta);
		}
		
		return bigBitmap;
	}

	public void reset() {
		// A new list is created instead of clearing the old one, so a list obtained earlier from
		// dataList keeps its entries.
		dataList = new ArrayList<Object>();
		totalHeight = 0;
	}
}
