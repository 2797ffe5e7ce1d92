package com.sollanix.tyg.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The message box of the design screen. Its text size is fitted to the box it is given, so the
 * wrapped message fills the box without spilling over.
 */
public class NewAutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	public NewAutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the largest text size at which the wrapped text fits a box of width x height pixels.
	 */
	public void resizeText(int width, int height) {
		CharSequence text = getText();
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (text.length() == 0 || textWidth <= 0 || textHeight <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float low = MIN_TEXT_SIZE;
		float high = textHeight;
		while (high - low > 0.5F) {
			float size = (low + high) / 2;
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			if (layout.getHeight() <= textHeight) {
				low = size;
			} else {
				high = size;
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
	}

	/**
	 * The box was resized to width x height: the text is fitted again.
	 */
	public void updateSize(int width, int height) {
		resizeText(width, height);
	}
}
