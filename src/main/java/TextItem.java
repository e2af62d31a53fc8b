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
    
    public TextItem(final String text, final boolean b) {
        this.model = new TextWrapper();
        this.filled = false;
        this.vAlign = 0;
        this.hAlign = -1;
        this.bordered = false;
        this.active = false;
        this.cursor = null;
        this.highlightColor = ScreenCanvas.titleColor;
        this.setText(text);
        if (b) {
            this.model.setFormatted(true);
        }
    }
    
    public void paint(final Graphics graphics) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        int n = 0;
        this.paintBackground(graphics);
        // The 6 pixels added to the wrapped width match the width set in layout().
        final int n2 = this.model.getOffset() + 6;
        // Horizontal alignment is used only when the text is narrower than the item; otherwise it
        // starts at the left.
        if (this.hAlign != -1 && n2 < width) {
            if (this.hAlign == 2) {
                n = 0;
            }
            else if (this.hAlign == 0) {
                n = (width - n2) / 2;
            }
            else if (this.hAlign == 1) {
                n = width - n2;
            }
        }
        int n3 = 2;
        if (this.bordered) {
            ++n3;
        }
        // Example: a total height of 20 inside a 30-pixel item gives a top of 15 - 10 = 5 when
        // centred.
        final int n5 = this.model.getTotalHeight() / 2;
        int n6 = 0;
        if (this.vAlign == 0) {
            n6 = height / 2 - n5;
        }
        else if (this.vAlign == 3) {
            n6 = 0;
        }
        else if (this.vAlign == 4) {
            n6 = height - n5 - n5;
        }
        final Vector lines = this.model.getLines();
        final int lineHeight = this.model.getLineHeight();
        // The highlight bar is painted only while the item is focused and accepts commands; for a
        // plain TextItem that means active.
        int n7 = (this.isFocused() && this.hasCommand()) ? 1 : 0;
        for (int i = 0; i < lines.size(); ++i) {
            final String s = (String)lines.elementAt(i);
            final int stringWidth = this.model.getStringWidth(s);
            if (n7 != 0) {
                graphics.setColor(this.highlightColor);
                graphics.fillRect(n + n3 - 1, n6 + i * lineHeight, stringWidth + 2, lineHeight);
            }
            // Empty lines are skipped for drawing but still take a line of height.
            if (!s.equals("")) {
                this.model.getFont().drawString(graphics, s, n + n3, n6 + i * lineHeight, stringWidth, lineHeight - 1, 20);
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
    
    public final boolean handlePointer(final int n, final int n2) {
        return this.handleKey(8);
    }
    
    /**
     * Key 8 fires the command; keys 1 and 6 flip focus and report the new state.
     */
    public boolean handleKey(final int n) {
        if (n == 8) {
            return this.fireCommand();
        }
        if (n == 1 || n == 6) {
            this.setFocused(!this.isFocused());
            return this.isFocused();
        }
        return false;
    }
    
    public void setText(final String text) {
        // Setting the same text does not mark the item dirty, so no relayout is done.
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
     * A cursor value limits the wrap width, but never beyond the item width minus one.
     */
    public synchronized void layout() {
        int width = 0;
        final int n = this.getWidth() - 1;
        if (this.cursor != null) {
            int intValue;
            if ((intValue = (int)this.cursor) > n) {
                intValue = n;
            }
            this.model.layout(intValue, true);
        }
        else {
            this.model.layout(n, false);
        }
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
