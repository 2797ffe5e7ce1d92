/*
 * Checks WrappedTextLayout against real font metrics in native graphics mode. layoutText's
 * returned height is compared, and the lines drawLines paints are captured by a Canvas subclass as
 * text and baseline. Expected baselines follow from the paint: the first sits at the top offset
 * minus the negative ascent, and each next one is lineHeight plus leading lower.
 */
package com.sollanix.tyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrappedTextLayoutTest {
	private final Paint paint = new Paint();
	{
		paint.setTextSize(20);
	}
	private final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
	/**
	 * Ascent is negative, so descent minus ascent is a line's full height; if ascent were -19 and
	 * descent 5, lineHeight would be 24.
	 */
	private final int lineHeight = metrics.descent - metrics.ascent;

	/**
	 * getTextBounds measures the ink bounds, used as box widths so that a chosen text just fits.
	 */
	private int width(String text) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/** The lines drawn for the text in a box, each as "text@baseline"; a redraw draws the same. */
	private List<String> lines(String text, int width, int height, int expectedHeight) {
		WrappedTextLayout layout = new WrappedTextLayout(paint);
		assertEquals(expectedHeight, layout.layoutText(text, width, height));
		List<String> lines = new ArrayList<String>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				lines.add(line + "@" + (int) y);
			}
		};
		// Drawn with the top at 10, then drawn again to check a redraw repeats the same lines.
		layout.drawLines(canvas, 0, 10);
		List<String> first = new ArrayList<String>(lines);
		lines.clear();
		layout.drawLines(canvas, 0, 10);
		assertEquals(first, lines);
		return lines;
	}

	@Test
	public void textWrapsAtSpacesDashesAndNewlines() {
		// With ascent -19, descent 5 and leading 0, the first baseline would be 29 and the second
		// 53.
		int first = 10 - metrics.ascent, second = first + lineHeight + metrics.leading;
		int twoLines = 2 * lineHeight + metrics.leading;
		assertEquals(Arrays.asList("hello world@" + first, "again@" + second),
				lines("hello world again", width("hello world"), 500, twoLines));
		// A width of "well-kn" fits "well-" but not the whole word, so the break falls after the
		// dash.
		assertEquals(Arrays.asList("well-@" + first, "known@" + second), lines("well-known", width("well-kn"), 500, twoLines));
		// Leading spaces and the empty line between two newlines yield no drawn lines.
		assertEquals(Arrays.asList("one@" + first, "two@" + second), lines("  one\n\ntwo", 500, 500, twoLines));
		// A word wider than the box is split where it stops fitting.
		assertEquals(Arrays.asList("abcde@" + first, "fghij@" + second), lines("abcdefghij", width("abcdef") - 1, 500, twoLines));
		// Whitespace alone draws nothing and gives height 0.
		assertEquals(Arrays.asList(), lines(" \n ", 500, 500, 0));
	}

	@Test
	public void textBeyondTheBoxHeightIsCutWithDots() {
		// The box holds exactly two lines, so the rest is dropped and the second line is shortened
		// to end in dots.
		assertEquals(Arrays.asList("first line@" + (10 - metrics.ascent), "second l...@" + (10 - metrics.ascent + lineHeight + metrics.leading)),
				lines("first line second line third line", width("second line"), 2 * lineHeight + metrics.leading, 2 * lineHeight + metrics.leading));
		// A box one line high keeps only the first line, and the returned height carries no
		// leading.
		assertEquals(Arrays.asList("ab@" + (10 - metrics.ascent)), lines("ab cd", width("ab"), lineHeight, lineHeight));
		// At most 256 lines are kept, however high the box; a text of just 256 lines is whole.
		int full = 256 * lineHeight + 255 * metrics.leading;
		// 300 lines in a very tall box are still cut to 256, the last ending in dots.
		List<String> cut = lines("abcd\n".repeat(300), 500, 100000, full);
		assertEquals(256, cut.size());
		assertTrue(cut.get(255), cut.get(255).startsWith("a...@"));
		// Exactly 256 lines fit the cap, so the last is drawn whole.
		assertTrue(lines("abcd\n".repeat(255) + "abcd", 500, 100000, full).get(255).startsWith("abcd@"));
	}
}
