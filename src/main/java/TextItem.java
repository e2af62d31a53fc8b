/*
 * Text widget that lets a TextWrapper break its text into lines at the item width, then paints
 * those lines with the wrapper's font. Layout sets the height from the wrapped text and a content
 * width from the wrapper offset plus 6. Paint uses the same measure for horizontal alignment,
 * positions the block vertically by vAlign, and brackets the text between an optional background
 * fill and border. Key 8 and pointer taps fire the command, which hasCommand allows only while
 * active.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text block laid out by a TextWrapper, with optional background, border and a highlight drawn
 * while it is active and focused.
 */
public class TextItem extends Item
{
    protected TextWrapper model;
    private boolean filled;
    private int bgColor;
    protected int vAlign;
    protected int hAlign;
    protected boolean bordered;
    protected boolean active;
    protected Integer cursor;
    protected int highlightColor;
    
    public TextItem() {
        this("", false);
    }
    
    public TextItem(final String text) {
        this(text, false);
    }
    
    public TextItem(final String text, final boolean formatted) {
        this.model = new TextWrapper();
        this.filled = false;
        this.vAlign = 0;
        // -1 means no horizontal alignment; 2 left, 0 centered and 1 right are handled in paint.
        this.hAlign = -1;
        this.bordered = false;
        this.active = false;
        this.cursor = null;
        this.highlightColor = ScreenCanvas.titleColor;
        this.setText(text);
        if (formatted) {
            this.model.setFormatted(true);
        }
    }
    
    public void paint(final Graphics graphics) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        int alignX = 0;
        this.paintBackground(graphics);
        // Same measure that layout stores as content width.
        final int textWidth = this.model.getOffset() + 6;
        // Alignment applies only when the text is narrower than the item: width 100 and text 40
        // centered give alignX 30.
        if (this.hAlign != -1 && textWidth < width) {
            if (this.hAlign == 2) {
                alignX = 0;
            }
            else if (this.hAlign == 0) {
                alignX = (width - textWidth) / 2;
            }
            else if (this.hAlign == 1) {
                alignX = width - textWidth;
            }
        }
        int margin = 2;
        // One extra pixel of margin keeps the text off the border line.
        if (this.bordered) {
            ++margin;
        }
        final int halfHeight = this.model.getTotalHeight() / 2;
        int top = 0;
        // vAlign 0 centers (height 50 and text 20 give top 15), 3 is top, 4 is bottom; other
        // values keep top 0.
        if (this.vAlign == 0) {
            top = height / 2 - halfHeight;
        }
        else if (this.vAlign == 3) {
            top = 0;
        }
        else if (this.vAlign == 4) {
            // Uses two halves rather than the total, so an odd total height of 21 places the block
            // at height - 20.
            top = height - halfHeight - halfHeight;
        }
        final Vector lines = this.model.getLines();
        final int lineHeight = this.model.getLineHeight();
        // The highlight bar is painted only while the item is focused and accepts commands; for a
        // plain TextItem that means active.
        final boolean highlight = this.isFocused() && this.hasCommand();
        for (int i = 0; i < lines.size(); ++i) {
            final String line = (String)lines.elementAt(i);
            final int stringWidth = this.model.getStringWidth(line);
            if (highlight) {
                graphics.setColor(this.highlightColor);
                // The bar starts a pixel left of the text and is two pixels wider than it.
                graphics.fillRect(alignX + margin - 1, top + i * lineHeight, stringWidth + 2, lineHeight);
            }
            // Empty lines skip drawing but still take a line of vertical space.
            if (!line.equals("")) {
                this.model.getFont().drawString(graphics, line, alignX + margin, top + i * lineHeight, stringWidth, lineHeight - 1, 20);
            }
        }
        this.paintBorder(graphics);
    }
    
    protected final void paintBorder(final Graphics graphics) {
        if (this.bordered) {
            graphics.setColor(ScreenCanvas.borderColor);
            graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        }
    }
    
    protected final void paintBackground(final Graphics graphics) {
        if (this.filled) {
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
    /**
     * Any tap is handled like the select key.
     */
    public final boolean handlePointer(final int x, final int y) {
        return this.handleKey(8);
    }
    
    /**
     * Key 8 fires the command; keys 1 and 6 flip focus and report the new state.
     */
    public boolean handleKey(final int key) {
        // Returns true only when a controller and a command were both present to receive it.
        if (key == 8) {
            return this.fireCommand();
        }
        // Keys 1 and 6 toggle focus, so a second up or down press reports false.
        if (key == 1 || key == 6) {
            this.setFocused(!this.isFocused());
            return this.isFocused();
        }
        return false;
    }
    
    public void setText(final String text) {
        // Only a changed text marks the item for layout.
        if (!this.model.getText().equals(text)) {
            this.model.setText(text);
            this.dirty = true;
        }
    }
    
    public final String getText() {
        return this.model.getText();
    }
    
    public final void setVerticalAlign(final int vAlign) {
        this.vAlign = vAlign;
    }
    
    /**
     * A non-null cursor caps the wrap width at its value and passes true to the wrapper; otherwise
     * the full width minus one is used with false.
     */
    public synchronized void layout() {
        int width = 0;
        final int maxWidth = this.getWidth() - 1;
        if (this.cursor != null) {
            int wrapWidth;
            if ((wrapWidth = this.cursor.intValue()) > maxWidth) {
                wrapWidth = maxWidth;
            }
            this.model.layout(wrapWidth, true);
        }
        else {
            this.model.layout(maxWidth, false);
        }
        // Matches the width measure paint uses for alignment.
        width += this.model.getOffset() + 6;
        // The height is the wrapped text plus 2, raised to the minimum height if that is larger.
        this.setHeight(this.model.getTotalHeight() + 2);
        if (this.getMinHeight() > this.getHeight()) {
            this.setHeight(this.getMinHeight());
        }
        this.setContentWidth(width);
        this.dirty = false;
    }
    
    public final void setHAlign(final int hAlign) {
        this.hAlign = hAlign;
    }
    
    public final void setBordered(final boolean bordered) {
        this.bordered = bordered;
    }
    
    public final void setActive(final boolean active) {
        this.active = active;
    }
    
    public final void setBackground(final int bgColor) {
        this.bgColor = bgColor;
        this.filled = true;
    }
    
    public final void setCursor(final Integer cursor) {
        this.cursor = cursor;
    }
    
    public final void setHighlightColor(final int highlightColor) {
        this.highlightColor = highlightColor;
    }
    
    public boolean hasCommand() {
        return this.active;
    }
}
