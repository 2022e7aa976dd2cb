package com.calbelia.android.sdk.powapos;

/**
 * The type face and size of a text that PowaReceiptBuilder draws.
 */
public class PowaTextProperties {
	public String typeFace;
	public int textSize;

	public PowaTextProperties(String typeFace, int textSize) {
		this.typeFace = typeFace;
		this.textSize = textSize;
	}
}
