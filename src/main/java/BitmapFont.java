/*
 * Draws and measures text in one of two modes: native MIDP fonts described by color, style, size
 * and face, or glyphs cut from a single horizontal strip image. The image constructor copies the
 * character and width tables, derives per-glyph strip offsets and sorts all three tables together
 * by character, so findIndex can binary-search them. getStringWidth, getCharWidth and drawString
 * branch on isBitmap, and characters missing from the table are spaced like a space. In bitmap
 * mode drawString shows one glyph at a time by clipping to the glyph cell and drawing the whole
 * strip shifted left, then restores the caller's clip.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    private Image image;
    /**
     * 0 selects native Font rendering and 2 selects the strip image; isBitmap treats any nonzero
     * value as bitmap mode.
     */
    private byte mode;
    private char[] chars;
    private byte[] widths;
    /**
     * Left x position of each glyph inside the strip image, kept index-aligned with chars and
     * widths.
     */
    private short[] offsets;
    /**
     * Advance used for spaces and for characters that have no glyph.
     */
    private byte spaceWidth;
    /**
     * Extra pixels added between adjacent glyphs.
     */
    private byte spacing;
    private int color;
    private int fontStyle;
    private int fontSize;
    private int fontFace;
    
    /**
     * Builds a bitmap font; the glyph height comes from image.getHeight(), so the strip must be
     * exactly one glyph tall.
     */
    public BitmapFont(final Image image, final char[] chars, final byte[] widths, final byte spacing) {
        this.load(image, widths, chars, spacing);
    }
    
    /**
     * Builds a native-font descriptor; the four values are passed to Font.getFont whenever text is
     * measured or drawn.
     */
    public BitmapFont(final int color, final int fontStyle, final int fontSize, final int fontFace) {
        this.color = color;
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.fontFace = fontFace;
        this.mode = 0;
    }
    
    /**
     * Compares the native-font fields and the mode; for two bitmap fonts it does not compare
     * images or character tables.
     */
    public final boolean matches(final BitmapFont bitmapFont) {
        return bitmapFont != null && this.color == bitmapFont.color && this.fontStyle == bitmapFont.fontStyle && this.fontSize == bitmapFont.fontSize && this.fontFace == bitmapFont.fontFace && this.mode == bitmapFont.mode;
    }
    
    /**
     * widths and chars must be in the same order as the glyphs appear left to right in the strip,
     * and equal in length.
     */
    private void load(final Image image, final byte[] widths, final char[] chars, final byte spacing) {
        this.image = image;
        this.fontSize = image.getHeight();
        this.widths = new byte[widths.length];
        for (short i = 0; i < widths.length; ++i) {
            this.widths[i] = widths[i];
        }
        this.chars = new char[chars.length];
        for (short i = 0; i < chars.length; ++i) {
            this.chars[i] = chars[i];
        }
        // space width is a fifth of the glyph height, rounded up
        final int remainder = this.fontSize % 5;
        // Worked example: a 12-pixel-tall strip gives remainder 2, then 10 / 5 = 2, raised to 3.
        int n3 = (this.fontSize - remainder) / 5;
        if (remainder > 0) {
            ++n3;
        }
        this.spaceWidth = (byte)n3;
        this.spacing = spacing;
        // Offsets are prefix sums computed in strip order, before sorting: widths {4, 5, 3} give
        // offsets {0, 4, 9}.
        this.offsets = new short[widths.length];
        for (short i = 1; i < widths.length; ++i) {
            this.offsets[i] = (short)(this.offsets[i - 1] + widths[i - 1]);
        }
        this.mode = 2;
        // Exchange sort by character value; widths and offsets are swapped with chars so each
        // glyph keeps its own width and strip position. findIndex depends on this ascending order.
        for (short i = 0; i < this.chars.length; ++i) {
            for (short n5 = (short)(i + 1); n5 < this.chars.length; ++n5) {
                if (this.chars[n5] < this.chars[i]) {
                    final char c = this.chars[i];
                    this.chars[i] = this.chars[n5];
                    this.chars[n5] = c;
                    final byte b2 = this.widths[i];
                    this.widths[i] = this.widths[n5];
                    this.widths[n5] = b2;
                    final short n6 = this.offsets[i];
                    this.offsets[i] = this.offsets[n5];
                    this.offsets[n5] = n6;
                }
            }
        }
    }
    
    public final boolean isBitmap() {
        return this.mode != 0;
    }
    
    /**
     * In bitmap mode the call has no effect because pixel colors come from the strip image.
     */
    public final void setColor(final int color) {
        if (!this.isBitmap()) {
            this.color = color;
        }
    }
    
    public final int getHeight() {
        if (this.isBitmap()) {
            return this.fontSize;
        }
        return Font.getFont(this.fontStyle, this.fontFace, this.fontSize).getHeight();
    }
    
    /**
     * Each character contributes its width plus spacing, and the final spacing is removed: "ab"
     * with widths 4 and 5 and spacing 1 gives 4+1+5+1-1 = 10.
     */
    public final int getStringWidth(final String s) {
        if (this.isBitmap()) {
            if (s.length() == 0) {
                return 0;
            }
            int n = 0;
            for (int i = 0; i < s.length(); ++i) {
                n += this.getGlyphWidth(s.charAt(i)) + this.spacing;
            }
            if (s.length() > 0) {
                n -= this.spacing;
            }
            return n;
        }
        else {
            return Font.getFont(this.fontStyle, this.fontFace, this.fontSize).stringWidth(s);
        }
    }
    
    public final int getCharWidth(final char c) {
        if (this.isBitmap()) {
            return this.getGlyphWidth(c);
        }
        return Font.getFont(this.fontStyle, this.fontFace, this.fontSize).charWidth(c);
    }
    
    /**
     * The anchor used is always 20 (TOP | LEFT); the passed anchor, width and height arguments do
     * not affect the result.
     */
    public final void drawString(final Graphics graphics, final String text, int x, final int y, final int width, final int height, final int anchor) {
        final int fixedAnchor = Graphics.TOP | Graphics.LEFT;
        // The caller's clip is saved in strip mode because each glyph draw replaces it, and it is
        // put back before returning.
        if (this.isBitmap()) {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            if (this.mode == 2) {
                clipX = graphics.getClipX();
                clipY = graphics.getClipY();
                clipWidth = graphics.getClipWidth();
                clipHeight = graphics.getClipHeight();
            }
            if ((fixedAnchor & Graphics.RIGHT) != 0x0) {
                for (int i = text.length() - 1; i >= 0; --i) {
                    if (text.charAt(i) == ' ') {
                        x -= this.spaceWidth + this.spacing;
                    }
                    else {
                        final short index;
                        if ((index = this.findIndex(text.charAt(i))) == -1) {
                            x -= this.spaceWidth + this.spacing;
                        }
                        else {
                            int glyphX;
                            if (this.mode == 1) {
                                glyphX = x - ((Image)null).getWidth();
                                graphics.drawImage((Image)null, glyphX, y, 0);
                            }
                            else {
                                glyphX = x - this.widths[index];
                                graphics.setClip(glyphX, y, this.widths[index], this.fontSize);
                                graphics.drawImage(this.image, glyphX - this.offsets[index], y, 0);
                            }
                            x = glyphX - this.spacing;
                        }
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            if ((fixedAnchor & Graphics.HCENTER) != 0x0) {
                final int halfWidth = this.getStringWidth(text) / 2;
                for (int j = 0; j < text.length(); ++j) {
                    if (text.charAt(j) == ' ') {
                        x += this.spaceWidth + this.spacing;
                    }
                    else {
                        final short index2;
                        if ((index2 = this.findIndex(text.charAt(j))) == -1) {
                            x += this.spaceWidth + this.spacing;
                        }
                        else if (this.mode == 1) {
                            graphics.drawImage((Image)null, x - halfWidth, y, 0);
                            x += ((Image)null).getWidth() + this.spacing;
                        }
                        else {
                            graphics.setClip(x - halfWidth, y, this.widths[index2], this.fontSize);
                            graphics.drawImage(this.image, x - this.offsets[index2] - halfWidth, y, 0);
                            x += this.widths[index2] + this.spacing;
                        }
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            // With the fixed TOP | LEFT anchor this branch does the drawing, moving x right after
            // each glyph.
            if ((fixedAnchor & Graphics.LEFT) != 0x0 || fixedAnchor == 0) {
                // A row starting at or above clipY - fontSize, or at or below the clip bottom,
                // cannot overlap the saved clip, so its glyphs are skipped while x still advances.
                final int lowestTop = clipY - this.fontSize;
                final int clipBottom = clipY + clipHeight;
                for (int k = 0; k < text.length(); ++k) {
                    if (text.charAt(k) == ' ') {
                        x += this.spaceWidth + this.spacing;
                    }
                    else {
                        final short index3;
                        if ((index3 = this.findIndex(text.charAt(k))) == -1) {
                            x += this.spaceWidth + this.spacing;
                        }
                        else if (this.mode == 1) {
                            graphics.drawImage((Image)null, x, y, 0);
                            x += ((Image)null).getWidth() + this.spacing;
                        }
                        else {
                            if (y > lowestTop && y < clipBottom) {
                                // The glyph clip is width-limited to the current glyph; its
                                // vertical start and height are adjusted against the saved clip
                                // depending on whether the row starts above, below or exactly at
                                // clipY.
                                if (y < clipY) {
                                    graphics.setClip(x, clipY, this.widths[index3], this.fontSize);
                                }
                                else if (y > clipY) {
                                    graphics.setClip(x, y, this.widths[index3], clipBottom - y);
                                }
                                else {
                                    graphics.setClip(x, y, this.widths[index3], this.fontSize);
                                }
                                // Drawing the whole strip at x minus the glyph's offset puts that
                                // glyph at x; the clip hides every other glyph.
                                graphics.drawImage(this.image, x - this.offsets[index3], y, 0);
                            }
                            x += this.widths[index3] + this.spacing;
                        }
                    }
                }
                // setClip replaces rather than intersects, so this restores the exact rectangle
                // read at the start.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            throw new IllegalArgumentException();
        }
        else {
            // Native mode: font and color are set on the Graphics before delegating to its own
            // drawString.
            graphics.setFont(Font.getFont(this.fontStyle, this.fontFace, this.fontSize));
            graphics.setColor(this.color);
            graphics.drawString(text, x, y, fixedAnchor);
        }
    }
    
    /**
     * Binary search over the sorted chars, returning the index of c or -1.
     */
    private short findIndex(final char c) {
        short n = (short)this.chars.length;
        short n2 = -1;
        // Exclusive bounds: chars[n2] < c <= chars[n] holds throughout, with -1 and length
        // standing for the ends. For chars {'a','c','e'} and 'c': mid 1 is not less, so n=1; mid 0
        // is less, so n2=0; the loop stops with n=1.
        while (n - n2 > 1) {
            final short n3;
            if (this.chars[n3 = (short)((n + n2) / 2)] < c) {
                n2 = n3;
            }
            else {
                n = n3;
            }
        }
        // n is the first position whose char is not below c; an empty table leaves n equal to
        // length and returns -1.
        if (n != this.chars.length && this.chars[n] == c) {
            return n;
        }
        return -1;
    }
    
    /**
     * Spaces and characters absent from the table both measure as spaceWidth, matching how
     * drawString advances past them.
     */
    private byte getGlyphWidth(final char c) {
        if (c == ' ') {
            return this.spaceWidth;
        }
        final short index;
        if ((index = this.findIndex(c)) == -1) {
            return this.spaceWidth;
        }
        switch (this.mode) {
            case 1: {
                return (byte)((Image)null).getWidth();
            }
            case 2: {
                return this.widths[index];
            }
            default: {
                return 0;
            }
        }
    }
}
