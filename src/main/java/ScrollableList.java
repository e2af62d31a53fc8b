/*
 * A popup form of the menu container. It sizes itself to its items and paints at its own
 * translated origin. It closes by popping the canvas layer when a tap lands outside it, or when a
 * key other than 1, 2, 5, 6 or 8 arrives. Text items added to it get the cursor highlight colour.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Popup list drawn inside its own bounds with a one-pixel border; topInset is the top inset
 * that items are placed below and clipped against.
 */
public final class ScrollableList extends MenuContainer {
  private int topInset;
  private int top;
  private int left;
  private BitmapFont scrollBar;

  public ScrollableList() {
    this.topInset = 1;
    this.scrollBar = null;
    this.background = ScreenCanvas.highlightColor;
  }

  public final void paint(Graphics g) {
    // The whole popup height serves as the view, instead of the space between bars.
    this.viewHeight = this.getHeight();

    int itemY = this.topInset;

    int width = this.getWidth();
    int height = this.getHeight();
    int originX = g.getTranslateX();
    int originY = g.getTranslateY();
    g.setColor(this.background);
    g.fillRect(0, 0, width, height);
    g.setColor(ScreenCanvas.borderColor);
    g.drawRect(0, 0, width - 1, height - 1);

    // Each item is drawn relative to the popup's own origin (originX, originY), shifted one pixel
    // right past the left border.
    for (int index = 0; index < this.items.size() && itemY < this.scrollOffset + height; index++) {
      Item item;
      int itemHeight = (item = (Item) this.items.elementAt(index)).getHeight();

      if (itemY + itemHeight > this.scrollOffset) {
        int top = itemY - this.scrollOffset;
        int clipTop = 0;
        // Clips rows scrolled above topInset or past the bottom. For example, with topInset 1,
        // item top -5 and height 20, clipTop is 6 and clipHeight 14.
        if (top < this.topInset) {
          clipTop = this.topInset - top;
        }

        int clipHeight = itemHeight - clipTop;
        if (top + itemHeight > this.viewHeight) {
          clipHeight -= top + itemHeight - height;
        }

        g.translate(-g.getTranslateX() + originX, -g.getTranslateY() + originY);
        g.translate(1, top);
        g.setClip(1, clipTop, width - ScreenCanvas.scrollBarWidth, clipHeight);
        item.paint(g);
      }

      itemY += itemHeight;
    }

    g.translate(-g.getTranslateX() + originX, -g.getTranslateY() + originY);
    g.setClip(0, 0, width, height);

    if (this.contentHeight > this.viewHeight) {
      // Shifting one pixel left keeps the scrollbar inside the right border, with topInset as both
      // the top and bottom margin.
      g.translate(-1, 0);
      this.paintScrollbar(g, this.topInset, this.topInset);
      g.translate(-g.getTranslateX() + originX, -g.getTranslateY() + originY);
    }

  }

  public final synchronized int addItem(Item item) {
    if (item instanceof TextItem) {
      ((TextItem) item).setHighlightColor(ScreenCanvas.cursorColor);
    }

    return super.addItem(item);
  }

  public final boolean handlePointer(int x, int y) {
    int height = this.getHeight();
    int width = this.getWidth();
    if (y <= height && y >= 0 && x <= width && x >= 0) {
      if (y > this.topInset && x < width - ScreenCanvas.scrollBarWidth) {
        // Bottoms start at 0 here. A tap on an unfocused item only moves focus; it is forwarded
        // only to an already focused item.
        int bottom = 0;

        int index;
        Item item = null;
        for (index = 0; index < this.items.size(); index++) {
          item = (Item) this.items.elementAt(index);
          bottom += item.getHeight();
          if (bottom - this.scrollOffset + this.topInset >= y) {
            break;
          }
        }

        if (this.focusIndex == index) {
          int itemTop = bottom - item.getHeight();
          item.handlePointer(x, y + this.scrollOffset - itemTop - this.topInset);
          return true;
        } else if (index == this.items.size()) {
          return true;
        } else {
          if (this.focusIndex >= 0) {
            ((Item) this.items.elementAt(this.focusIndex)).setFocused(false);
          }

          this.focusIndex = index;

          ((Item) this.items.elementAt(this.focusIndex)).setFocused(true);
          return true;
        }
      } else {
        if (this.contentHeight > this.viewHeight) {
          if (y > this.thumbY) {
            return this.handleKey(5);
          }

          if (y < this.thumbY) {
            return this.handleKey(2);
          }
        }

        return false;
      }
    } else {
      // A tap outside the popup closes it and is reported unhandled.
      super.display.popLayer();
      return false;
    }
  }

  public final boolean handleKey(int key) {
    if (key != 1 && key != 6 && key != 2 && key != 5 && key != 8) {
      // Any other key closes the popup and is reported unhandled.
      super.display.popLayer();
      return false;
    }

    return super.handleKey(key);
  }

  public final int getLeft() {
    return this.left;
  }

  public final int getTop() {
    return this.top;
  }

  public final void setTop(int top) {
    this.top = top;
  }

  public final void layout() {
    if (!this.dirty) {
      return;
    }

    super.layout();
    // After the inherited measure, the popup shrinks to contentHeight when that is smaller, but
    // never grows here.
    if (this.contentHeight < this.getHeight()) {
      this.setHeight(this.contentHeight);
    }

    int maxWidth = 0;

    for (int index = 0; index < this.items.size(); index++) {
      Item item;
      // Width is taken from the largest item getContentWidth(), plus room for the scrollbar.
      if ((item = (Item) this.items.elementAt(index)).getContentWidth() > maxWidth) {
        maxWidth = item.getContentWidth();
      }
    }

    this.setWidth(maxWidth + ScreenCanvas.scrollBarWidth - 1);
    this.dirty = false;
  }
}
