/*
 * Plain holder for text layout values and an image path, persisted by AppUtils.
 */
package com.sollanix.tyg.settings;

public class LayoutSettings {
	public int topMargin, leftMargin, textViewWidth, textViewHeight, textSize;

	public String imagePath;
}
