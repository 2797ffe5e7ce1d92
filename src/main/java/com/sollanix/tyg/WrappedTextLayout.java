package com.sollanix.tyg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * WrappedTextLayout takes in text, wraps it into several lines that fit within the defined
 * width and height of a bounding box, and draws it to the screen.
 */
public final class WrappedTextLayout {

    /**
     * The font metrics wrapped text uses for positioning.
     * This MUST be set in the constructor or null dereferences will result.
     */
    private Paint.FontMetricsInt fontMetrics = null;

    /**
     * The font paint. This object will be used for all painting operations.
     * This MUST be set in the constructor or null dereferences will result.
     */
    private Paint paint = null;

    /**
     * Maximum number of lines (don't want ANR).
     */
    private static int maxLines = 256;

    /**
     * The font width / height. This is updated every time the a new string is laid out.
     */
    private Rect bounds;

    /**
     * Line starting locations.
     */
    private int[] lineStarts;

    /**
     * Line ending locations. An ending of the characters/preceding newline is one past the
     * last character to render. Thus, (end - start) == the number of characters in the line.
     */
    private int[] lineEnds;

    /**
     * The total lines of the entire text.
     */
    private int lineCount;

    /**
     * The total text height.
     */
    private int textHeight;

    /**
     * Cached copy of the text to render.
     */
    private String text;

    /**
     * If the text is truncated, this is true.
     */
    private boolean truncated;

    /**
     * Creates an empty text layout with the specified paint.
     * @param paint	Paint to apply to text.
     */
    public WrappedTextLayout(Paint paint) {
        // Line arrays are sized from maxLines once, so changing maxLines later does not resize
        // them.
        this.bounds = new Rect();
        this.lineStarts = new int[maxLines];
        this.lineEnds = new int[maxLines];
        lineCount = 0;
        textHeight = 0;
        text = null;
        truncated = false;
        // Metrics are read once; a later text-size change on paint does not update line spacing.
        fontMetrics = paint.getFontMetricsInt();
        this.paint = paint;
    }

    /**
     * Lays out a new text. It calculates the height of the text and wraps it according
     * to a defined maximum height and width.
     * @param text  The text that is to be laid out.
     * @param maxWidth  The maximum width.
     * @param maxHeight The maximum height.
     * @return  The height of the text.
     */
    public int layoutText(String text, int maxWidth, int maxHeight) {
        // Previous layout state is cleared, so drawLines only reflects the latest call.
        lineCount = 0;
        textHeight = 0;
        this.text = text;
        truncated = false;
        // Compute at least the height of the font with a "nominal" character
        paint.getTextBounds("i", 0, 1, bounds);
        // Estimate how many chars will fit on a line, assuming each character is uniform width
        int end = maxWidth / bounds.width();
        // end starts as a guess from the width of "i"; the loop below shrinks it until the line
        // truly fits. Example: maxWidth 300 and an "i" 5 px wide give 60.
        int textLength = text.length();
        // Feed through text one line at a time
        if (textLength > 0) {
            // Height of one line without leading; leading is added only between lines.
            int lineSpacing = -fontMetrics.ascent + fontMetrics.descent;
            int start = 0;
            if (end > textLength) {
                end = textLength;
            }
            while (true) {
                // Skip over any initial whitespace
                if (start < textLength) {
                    // Whitespace at the start of each line is skipped. If only whitespace remains,
                    // start reaches the end and the loop stops below with no extra line.
                    char startChar = text.charAt(start);
                    if (startChar == '\n' || startChar == '\r' || startChar == '\t' || startChar == ' ') {
                        start++;
                        continue;
                    }
                }
                // Shrink the line until it fits the width and holds no newline
                int last = end + 1;
                // last is the previous end; if a cut would not make end smaller, the loop stops
                // instead of repeating.
                while (end < last && end > start) {
                    int newline = text.indexOf("\n", start);
                    paint.getTextBounds(text, start, end, bounds);
                    // A line is accepted only when it holds no newline and fits maxWidth.
                    if ((newline < start || newline >= end) && bounds.width() <= maxWidth) {
                        break;
                    }
                    int lastChar = end - 1;
                    if (newline < start || newline > lastChar) {
                        // Prefer breaking at the last space or dash
                        int space = text.lastIndexOf(" ", lastChar);
                        int dash = text.lastIndexOf("-", lastChar);
                        if (space > start && (dash < start || space > dash)) {
                            newline = space;
                        } else if (dash > start) {
                            newline = dash;
                        }
                    }
                    // Example: for "hello world" where "hello wo" is too wide, the space at 5
                    // gives end 6, so "hello " is measured next.
                    if (newline >= start && newline <= lastChar) {
                        char breakChar = text.charAt(lastChar);
                        if (breakChar != '\n' && breakChar != ' ') {
                            newline++;
                        }
                        last = end;
                        end = newline;
                        continue;
                    }
                    // No break point: drop one character and measure again, so a word wider than
                    // the line is split.
                    last = end;
                    end = lastChar;
                }
                // start >= end means not even one character fits, or only whitespace was left;
                // layout stops.
                if (start >= end) {
                    break;
                }
                boolean lineBreak = false;
                if (end < textLength) {
                    // A trailing space or newline is kept out of the stored line; in the example
                    // above the line becomes "hello".
                    char breakChar = text.charAt(end - 1);
                    if (breakChar == '\n' || breakChar == ' ') {
                        lineBreak = true;
                    }
                }
                // A line that would pass maxHeight is not stored; truncated makes drawLines end
                // the last stored line with "...".
                if (textHeight + lineSpacing > maxHeight) {
                    truncated = true;
                    break;
                }
                // Dump the new line
                lineStarts[lineCount] = start;
                lineEnds[lineCount] = lineBreak ? end - 1 : end;
                lineCount += 1;
                // Example: ascent -10, descent 3, leading 2 give 13 per line, so three lines are
                // 13 * 3 + 2 * 2 = 43.
                if (textHeight > 0) {
                    textHeight += fontMetrics.leading;
                }
                textHeight += lineSpacing;
                // The arrays hold maxLines lines: once they are full, the rest is cut.
                if (lineCount >= maxLines && end < textLength) {
                    truncated = true;
                    break;
                }
                // Stop once the end of the text is reached
                if (end >= textLength) {
                    break;
                }
                // The next line starts right after this one and is measured against all remaining
                // text, not the first width guess.
                start = end;
                end = textLength;
            }
        }
        // 0 for empty or all-whitespace text.
        return textHeight;
    }

    /**
     * Draws each line of text that was laid out previously onto the Canvas.
     * @param canvas    The Canvas to draw to.
     * @param x         The x-coordinate of the text.
     * @param y         The y-coordinate of the text.
     */
    public void drawLines(Canvas canvas, int x, int y) {
        // textHeight stays 0 until layoutText stores a line, so nothing is drawn before that.
        if (textHeight != 0) {
            int ascent = -fontMetrics.ascent;
            // Each line advances by ascent plus descent plus leading, the same spacing layoutText
            // counted.
            int lineSpacing = fontMetrics.descent + fontMetrics.leading;
            int lastLine = lineCount - 1;
            for (int i = 0; i <= lastLine; i += 1) {
                int text_y = y + ascent;
                String lineText;
                // When truncated, the last line loses its last three characters to "..."; lines of
                // three characters or fewer are drawn unchanged.
                if (truncated && i == lastLine && (lineEnds[i] - lineStarts[i]) > 3) {
                    lineText = text.substring(lineStarts[i], lineEnds[i] - 3).concat("...");
                } else {
                    lineText = text.substring(lineStarts[i], lineEnds[i]);
                }
                // Draw each line of text
                canvas.drawText(lineText, x, text_y, paint);
                // Increment y-offset for next line to draw
                y = text_y + lineSpacing;
            }
        }
    }

}
