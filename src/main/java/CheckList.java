/*
 * Vertical list of ListView rows, each drawn with a leading box: square check boxes when
 * multiSelect is on, round radio marks otherwise. focusIndex tracks the highlighted row, with -1
 * meaning before the first row and size() meaning after the last, and handleKey returns false when
 * focus runs off either end. Pointer taps and the select key both toggle the focused row through
 * toggleFocused and then call fireCommand. layout stacks the rows' heights, and paint translates
 * the Graphics so each row draws itself to the right of its box.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckList extends Item
{
    private Vector items;
    private Image checkedImage;
    private Image uncheckedImage;
    private BitmapFont font;
    private boolean multiSelect;
    private boolean readOnly;
    private Integer pendingIndex;
    private int indent;
    private int boxSize;
    /**
     * Ranges from -1 to items.size(); only values between 0 and size() - 1 name an actual row.
     */
    private int focusIndex;
    
    /**
     * With rows present and last true, focus goes one past the final row, so the next key 1 press
     * lands on the last row.
     */
    public final void focusLast(final boolean last) {
        if (this.items.size() != 0 && last) {
            this.focusIndex = this.items.size();
        }
        else {
            this.focusIndex = -1;
        }
    }
    
    public CheckList() {
        this.multiSelect = false;
        this.font = ScreenCanvas.blackStyle;
        this.pendingIndex = null;
        this.readOnly = false;
        this.items = new Vector();
        this.indent = 0;
        this.checkedImage = null;
        this.uncheckedImage = null;
        // Box side is 60% of the font height, for example 9 pixels for a 15-pixel font.
        this.boxSize = this.font.getHeight() * 6 / 10;
        this.focusIndex = -1;
    }
    
    public final void addItem(final ListView listView) {
        listView.setFont(this.font);
        this.items.addElement(listView);
    }
    
    /**
     * Rows are stacked top to bottom, each starting at the sum of the previous rows' heights.
     */
    public final void paint(final Graphics graphics) {
        int rowY = 0;
        final int boxX = 2 + this.indent;
        final int rowX = boxX + this.boxSize + 1;
        // Moves the box down a fifth of the font height so it sits inside the text line rather
        // than at the row top.
        final int boxOffset = this.font.getHeight() / 5;
        for (int i = 0; i < this.items.size(); ++i) {
            final ListView listView = (ListView)this.items.elementAt(i);
            if (listView.isChecked()) {
                graphics.setColor(ScreenCanvas.selectedColor);
                // A checked square box is filled and crossed with two diagonals before its outline
                // is drawn.
                if (this.multiSelect) {
                    graphics.fillRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize);
                    graphics.setColor(ScreenCanvas.outlineColor);
                    graphics.drawLine(boxX, rowY + boxOffset, boxX + this.boxSize, rowY + boxOffset + this.boxSize);
                    graphics.drawLine(boxX, rowY + boxOffset + this.boxSize, boxX + this.boxSize, rowY + boxOffset);
                    graphics.drawRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize);
                }
                else {
                    // A checked round mark gets a filled circle, an outline, then an inner square
                    // in the outline color as its dot.
                    graphics.fillRoundRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize, this.boxSize, this.boxSize);
                    graphics.setColor(ScreenCanvas.outlineColor);
                    graphics.drawRoundRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize, this.boxSize, this.boxSize);
                    graphics.fillRect(boxX + 2, rowY + boxOffset + 2, this.boxSize - 3, this.boxSize - 3);
                }
            }
            else {
                graphics.setColor(ScreenCanvas.selectedColor);
                if (this.multiSelect) {
                    graphics.fillRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize);
                    graphics.setColor(ScreenCanvas.outlineColor);
                    graphics.drawRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize);
                }
                else {
                    graphics.fillRoundRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize, this.boxSize, this.boxSize);
                    graphics.setColor(ScreenCanvas.outlineColor);
                    graphics.drawRoundRect(boxX, rowY + boxOffset, this.boxSize, this.boxSize, this.boxSize, this.boxSize);
                }
            }
            // The row paints at its own origin, so the Graphics is shifted to the row's position
            // and shifted back afterward.
            graphics.translate(rowX, rowY);
            // Highlighting is switched on only while the focused row paints, so the ListView
            // objects do not keep the focus state.
            if (this.focusIndex == i) {
                listView.setHighlighted(true);
            }
            listView.paint(graphics);
            if (this.focusIndex == i) {
                listView.setHighlighted(false);
            }
            graphics.translate(-rowX, -rowY);
            rowY += listView.getHeight();
        }
    }
    
    /**
     * Skipped unless something set dirty, as setWidth, setHeight and setIndent do on a change.
     */
    public final void layout() {
        if (!this.dirty) {
            return;
        }
        final int width;
        this.setContentWidth(width = this.getWidth());
        int height = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            // Each row is narrowed by the box size and the indent, and given at least the box's
            // height.
            final Item item;
            (item = (Item)this.items.elementAt(i)).setWidth(width - this.boxSize - this.indent);
            item.setMinHeight(this.boxSize);
            item.layout();
            height += item.getHeight();
        }
        this.setHeight(height);
        // An empty list gets the minimum height instead of zero.
        if (this.getMinHeight() > this.getHeight()) {
            this.setHeight(this.getMinHeight());
        }
        this.dirty = false;
    }
    
    /**
     * Walks cumulative row bottoms until one reaches y: with two 20-pixel rows, y=20 picks row 0
     * and y=25 picks row 1.
     */
    public final boolean handlePointer(final int x, final int y) {
        int i = 0;
        int bottom = 0;
        while (i < this.items.size() && (bottom += ((ListView)this.items.elementAt(i)).getHeight()) < y) {
            ++i;
        }
        if (i < this.items.size()) {
            this.focusIndex = i;
            this.toggleFocused();
            this.fireCommand();
        }
        // A tap below the last row changes nothing, yet the event is still reported as handled.
        return true;
    }
    
    public final boolean handleKey(final int key) {
        switch (key) {
            case 1: {
                // Key 1 moves focus up; leaving the first row sets -1 and returns false, giving up
                // focus.
                if (this.focusIndex <= 0) {
                    this.focusIndex = -1;
                    return false;
                }
                --this.focusIndex;
                break;
            }
            case 6: {
                // Key 6 moves focus down; leaving the last row sets size() and returns false.
                if (this.focusIndex >= this.items.size() - 1) {
                    this.focusIndex = this.items.size();
                    return false;
                }
                ++this.focusIndex;
                break;
            }
            case 8: {
                // Key 8 toggles only when a real row is focused, but fires the command in either
                // case.
                if (this.focusIndex >= 0 && this.focusIndex < this.items.size()) {
                    this.toggleFocused();
                }
                this.fireCommand();
                break;
            }
        }
        return true;
    }
    
    /**
     * Multi-select flips the focused row; single-select leaves an already checked row as it is,
     * otherwise checks it and clears every other row.
     */
    private void toggleFocused() {
        if (this.focusIndex >= 0 && this.focusIndex < this.items.size()) {
            final ListView listView = (ListView)this.items.elementAt(this.focusIndex);
            if (this.multiSelect) {
                listView.setChecked(!listView.isChecked());
            }
            else {
                if (listView.isChecked()) {
                    return;
                }
                listView.setChecked(true);
                // The two loops clear all rows before and after the focused one, leaving exactly
                // one checked.
                for (int i = 0; i < this.focusIndex; ++i) {
                    ((ListView)this.items.elementAt(i)).setChecked(false);
                }
                for (int j = this.focusIndex + 1; j < this.items.size(); ++j) {
                    ((ListView)this.items.elementAt(j)).setChecked(false);
                }
            }
        }
    }
    
    public final void setIndent(final int indent) {
        if (this.indent != indent) {
            this.indent = indent;
            this.dirty = true;
        }
    }
    
    public final void setMultiSelect(final boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
    
    /**
     * Rows whose isChecked() is true are returned.
     */
    public final Vector getCheckedItems() {
        final Vector<ListView> vector = new Vector<ListView>();
        for (int i = 0; i < this.items.size(); ++i) {
            final ListView listView;
            if ((listView = (ListView)this.items.elementAt(i)).isChecked()) {
                vector.addElement(listView);
            }
        }
        return vector;
    }
    
    /**
     * The list always reports a command, unlike the base Item, which needs one set.
     */
    public final boolean hasCommand() {
        return true;
    }
}
