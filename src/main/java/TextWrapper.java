import java.util.Vector;

/**
 * Text with a font, wrapped into display lines of a given width
 */
public final class TextWrapper {
    /**
     * The text font
     */
    private BitmapFont font = null;
    /**
     * The text value
     */
    private String text = "";
    /**
     * The display lines
     */
    private Vector lines = new Vector();
    /**
     * Line width
     */
    private int offset = 0;
    /**
     * whether the lines have been wrapped
     */
    private boolean laidOut = false;
    /**
     * Whether the line is marked as formatted
     */
    private boolean formatted = false;

    /**
     * Wraps text
     *
     * @param lineWidth               The total line width
     * @param offsetAlreadyConfigured whether the offset is already fixed
     */
    public final synchronized void layout(int lineWidth, boolean offsetAlreadyConfigured) {
        // sets the offset to the desired width and marks the text as unwrapped
        setOffset(lineWidth);
        // return early if we are already laid out
        if (laidOut) {
            return;
        }
        // reset the display lines
        lines.removeAllElements();
        // can't build lines from nothing
        if (text.equals("")) {
            // Empty text leaves laidOut false and no lines, so every later call repeats this
            // check.
            return;
        }

        BitmapFont currentFont;
        // if the space left is too small to fit anything, return early
        if (lineWidth < (currentFont = getFont()).getCharWidth('W')) {
            laidOut = true;
            if (!offsetAlreadyConfigured) {
                // The offset drops to zero unless the caller fixed it, so the next call sees a
                // changed width and lays out again.
                offset = 0;
            }
            return;
        }
        // configure trackers
        int startIndex = -1; // string index that new lines start at
        int endIndex = 0; // string index that new lines end at
        int widestLineWidth = 0; // the width of the widest line we've come across
        // newlines indicate new display lines
        while ((endIndex = text.indexOf('\n', startIndex + 1)) > -1) {
            String line;
            if (startIndex != -1) {
                line = text.substring(startIndex + 1, endIndex);
            } else {
                line = text.substring(0, endIndex);
            }
            // Normalising and formatting happen only for bitmap fonts, and before measuring, so
            // widths match the drawn text.
            if (currentFont.isBitmap()) {
                line = TextUtil.normalize(line);
                if (formatted) {
                    line = TextUtil.format(line);
                }
            }
            // measure the line with tabs counted as spaces
            int currentLineWidth;
            // Tabs are replaced by spaces only for measuring; the wrapped line keeps its tabs.
            if (widestLineWidth < (currentLineWidth = currentFont.getStringWidth(line.replace('\t', ' ')))) {
                widestLineWidth = currentLineWidth;
            }
            // builds the display lines with the measured line
            wrapLine(line, currentFont, lineWidth);
            // update the start index
            startIndex = endIndex;
        }
        // the remainder of the text after the last newline becomes the last display line
        if (startIndex < text.length()) {
            String lastLine = text.substring(startIndex + 1);
            if (currentFont.isBitmap()) {
                lastLine = TextUtil.normalize(lastLine);
                if (formatted) {
                    lastLine = TextUtil.format(lastLine);
                }
            }
            int currentLineWidth;
            if (widestLineWidth < (currentLineWidth = currentFont.getStringWidth(lastLine.replace('\t', ' ')))) {
                widestLineWidth = currentLineWidth;
            }
            wrapLine(lastLine, currentFont, lineWidth);
        }
        // shrink the offset to the widest line unless the caller fixed it
        if (lineWidth > widestLineWidth && !offsetAlreadyConfigured) {
            offset = widestLineWidth;
        }
        // mark as wrapped text
        laidOut = true;
    }

    /**
     * Splits one line into display lines
     */
    private void wrapLine(String line, BitmapFont currentFont, int lineWidth) {
        TextUtil.wrap(lines, currentFont, line, lineWidth);
    }

    /**
     * Gets the font to apply to the text display lines
     *
     * @return the font to use, or the default font
     */
    public final BitmapFont getFont() {
        if (font == null) {
            return ScreenCanvas.blackStyle;
        }
        return font;
    }

    /**
     * Counts the total height of the displayed content
     *
     * @return the total height in pixels
     */
    public final int getTotalHeight() {
        // With no lines the height is still one line, so an empty entry keeps a visible height.
        int totalHeight = getFont().getHeight();
        if (lines.size() > 0) {
            totalHeight *= lines.size();
        }
        return totalHeight;
    }

    /**
     * Gets the line height
     *
     * @return the line height in pixels
     */
    public final int getLineHeight() {
        return getFont().getHeight();
    }

    /**
     * Gets the pixel width of a specified string when displayed with this entry's font.
     *
     * @param content the text to analyze
     * @return the pixel length if fully rendered on one line
     */
    public final int getStringWidth(String content) {
        return getFont().getStringWidth(content);
    }

    /**
     * Sets the font to use for drawing the text. This triggers a new layout request if the value
     * differs from the current value.
     *
     * @param font the font to use
     */
    public final void setFont(BitmapFont font) {
        // if the current font is different, trigger a layout request
        if (getFont() != font) {
            laidOut = false;
            this.font = font;
        }
    }

    /**
     * Gets the raw text represented by this value.
     *
     * @return the value text
     */
    public final String getText() {
        return text;
    }

    /**
     * Sets the raw text represented by this value. This triggers a new layout request if the value differs from the
     * current text value.
     *
     * @param value the new value
     */
    public final void setText(String value) {
        // if the text is different, trigger a layout request
        if (!text.equals(value)) {
            laidOut = false;
            text = value;
        }
    }

    /**
     * Wraps and then gets the display lines that this entry's text is divided into.
     *
     * @return a Vector containing the entry's display lines
     */
    public final Vector getLines() {
        // compute line wrap
        layout(offset, false);
        // get the display lines
        return lines;
    }

    /**
     * Gets the assigned line width
     *
     * @return the line with in pixels
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * Sets the line width.
     *
     * @param width the line width in pixels
     */
    public final void setOffset(int width) {
        // if the width is different, trigger a layout request
        if (offset != width) {
            laidOut = false;
            offset = width;
        }
    }

    /**
     * Marks the text as formatted; the argument is not used
     *
     * @param format ignored
     */
    public final void setFormatted(boolean format) {
        // if the current format choice is false, trigger a layout request
        if (!formatted) {
            formatted = true;
            laidOut = false;
        }
    }
}
