/*
 * A full-screen scrolling list of items with a title bar, a bottom bar of soft-key commands, a
 * scrollbar and an optional centred overlay. Items are stacked in the items vector. layout
 * measures them into contentHeight and derives viewHeight and pageStep, and paint draws only the
 * rows that fall between the bars. Key and pointer input move focusIndex and scrollOffset. Page
 * scrolling runs as a multi-step drag: handleKey starts it, scrollStep advances it one step per
 * call, and isInteractive stays true while it runs. Commands are passed to the controller given to
 * setController.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuContainer extends Item {
  private Command left;
  private Command middle;
  private Command right;
  private ScrollableList leftMenu;
  private ScrollableList rightMenu;
  private AppController owner;
  private ImageTextItem overlay;
  protected ScreenCanvas display;
  /**
   * Pixels of content scrolled past the top of the view; 0 shows the first item.
   */
  protected int scrollOffset;
  /**
   * Height between the title bar and the bottom bar, set by layout.
   */
  protected int viewHeight;
  /**
   * Sum of item heights. layout starts it at 2, and insertItem, removeItem and refreshItem adjust
   * it incrementally.
   */
  protected int contentHeight;
  /**
   * Pixels per drag step. It is 12 until layout computes it from viewHeight.
   */
  private int pageStep;
  /**
   * Index in items of the focused item, or -1 when nothing is focused.
   */
  protected int focusIndex;
  protected int background;
  private Image backgroundImage;
  /**
   * Set when any item reports isInteractive; it feeds this container's own isInteractive.
   */
  private boolean needsRepaint;
  private String caption;
  /**
   * Thumb top as last painted. Taps above or below it page the view.
   */
  protected int thumbY;
  private int thumbHeight;
  /**
   * A forward drag scrolls down and a backward one up; dragSteps counts the steps left. At most
   * one drag runs at a time, since each start method checks the other flag.
   */
  private boolean dragForward;
  private boolean dragBackward;
  private int dragSteps;
  /**
   * While true the overlay is drawn, and the next key or tap normally just dismisses it.
   */
  protected boolean overlayActive;
  protected Vector items;

  public MenuContainer() {
    this.left = null;
    this.middle = null;
    this.right = null;
    this.items = new Vector();
    this.backgroundImage = null;
    this.overlay = null;
    this.display = null;
    this.needsRepaint = false;
    this.caption = null;
    this.scrollOffset = 0;
    this.contentHeight = 0;
    this.focusIndex = -1;
    this.viewHeight = 0;
    this.pageStep = 12;
    this.dragForward = false;
    this.dragBackward = false;
    this.dragSteps = 0;
    this.overlayActive = false;
    // The container takes the full size of the shared canvas.
    this.display = ScreenCanvas.getInstance((Display) null);
    this.setWidth(this.display.getWidth());
    this.setHeight(this.display.getHeight());
    this.background = ScreenCanvas.backgroundColor;
  }

  public void paint(Graphics g) {
    Image backBuffer;
    // The back buffer, when there is one, is drawn first as the backdrop. Anchor 20 is TOP|LEFT.
    if ((backBuffer = this.display.getBackBuffer()) != null) {
      g.drawImage(backBuffer, 0, 0, 20);
    }

    int titleHeight = ScreenCanvas.getTitleBarHeight();
    int bottomHeight = ScreenCanvas.getBottomBarHeight();
    int width = this.getWidth();
    int height = this.getHeight();
    // Screen y of the first item: below the title bar, shifted up by scrollOffset, plus one pixel.
    // The same starting value of 1 is used by handlePointer and updateScrollOffset.
    int itemY = titleHeight - this.scrollOffset + 1;
    int visibleBottom = this.getHeight() - bottomHeight;

    // Stops once an item starts below the bottom bar. Items lying wholly above the title bar fail
    // the next test and are skipped.
    for (int index = 0; index < this.items.size() && itemY < visibleBottom; index++) {
      Item item;
      int itemHeight = (item = (Item) this.items.elementAt(index)).getHeight();
      int itemBottom;
      if ((itemBottom = itemY + itemHeight) > titleHeight) {
        int itemTop = itemY;
        int clipY = itemY;
        int clipHeight = itemHeight;
        // Clips the rows hidden under either bar. For example, with a title of 20 and an item at y
        // 14 of height 30, clipY becomes 20, clipHeight 24, and clipOffset 6 inside the item.
        if (clipY < titleHeight) {
          clipHeight -= titleHeight - clipY;
          clipY = titleHeight;
        }

        if (itemBottom > visibleBottom) {
          clipHeight -= itemBottom - visibleBottom;
        }

        int clipOffset = clipY - itemTop;
        // Translation is reset to the origin and then moved to the item top, so each item paints
        // in its own coordinates. The clip excludes the scrollbar column.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, itemTop);
        g.setClip(0, clipOffset, width - ScreenCanvas.scrollBarWidth, clipHeight);
        item.paint(g);
      }

      itemY += itemHeight;
    }

    // Chrome is drawn in screen coordinates over the whole area.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, width, height);
    this.paintScrollbar(g, titleHeight, bottomHeight);
    BitmapFont font = this.display.getBorderStyle();
    int labelY = height - bottomHeight + 2;
    // While input is locked, only the CANCEL command in the left slot is drawn, right-aligned.
    // Otherwise, unless the overlay shows, the right-slot command is drawn at the left edge and
    // the BACK command right-aligned.
    if (this.display.isInputLocked()) {
      if (this.left != null) {
        String label = ScreenCanvas.getMarkerThree() + this.left.getLabel();
        font.drawString(g, label, width - font.getStringWidth(label) - 3, labelY, width, font.getHeight(), 20);
      }
    } else if (!this.overlayActive) {
      if (this.right != null) {
        font.drawString(g, ScreenCanvas.getMarkerOne() + this.right.getLabel(), 2, labelY, width, font.getHeight(), 20);
      }

      if (this.middle != null) {
        String label = ScreenCanvas.getMarkerThree() + this.middle.getLabel();
        font.drawString(g, label, width - font.getStringWidth(label) - 1, labelY, width, font.getHeight(), 20);
      }
    }

    int captionX = 2;
    // The optional icon is vertically centred in the title bar and pushes the caption right by its
    // width plus one.
    if (this.backgroundImage != null) {
      int imageY = (titleHeight - 2) / 2 - this.backgroundImage.getHeight() / 2;
      g.drawImage(this.backgroundImage, 1, imageY, 20);
      captionX = 2 + (this.backgroundImage.getWidth() + 1);
    }

    if (this.caption != null) {
      int captionY = (titleHeight - 1) / 2 - font.getHeight() / 2;
      font.drawString(g, this.caption, captionX, captionY, font.getStringWidth(this.caption), font.getHeight(), 20);
    }

    // The overlay is laid out on each paint, then centred vertically in the view and inset 5
    // pixels from the left.
    if (this.overlayActive) {
      this.overlay.layout();
      g.translate(5, titleHeight + this.viewHeight / 2 - this.overlay.getHeight() / 2);
      g.setClip(0, 0, this.overlay.getWidth(), this.overlay.getHeight());
      this.overlay.paint(g);
    }

  }

  /**
   * Thumb height is viewHeight squared (minus 4) over contentHeight, at least 5; view 200 and
   * content 800 give about 50. Its top moves in proportion to the offset: offset 300 of a possible
   * 600 puts it about 75 pixels below top. It is capped above the bottom margin. thumbY and
   * thumbHeight are kept for pointer hit tests.
   */
  protected final void paintScrollbar(Graphics g, int top, int bottomMargin) {
    if (this.contentHeight > this.viewHeight) {
      this.thumbHeight = MathUtil.divide(this.viewHeight * this.viewHeight - 4, this.contentHeight);
      if (this.thumbHeight < 5) {
        this.thumbHeight = 5;
      }

      this.thumbY = top + MathUtil.divide(this.scrollOffset * (this.viewHeight - this.thumbHeight), this.contentHeight - this.viewHeight);
      int maxThumbY;
      if (this.thumbY > (maxThumbY = this.getHeight() - bottomMargin - this.thumbHeight)) {
        this.thumbY = maxThumbY;
      }

      // The fill and the two-tone outer and inner edge lines give the thumb a bevelled outline.
      g.setColor(ScreenCanvas.secondaryColor);
      int barLeft = this.getWidth() - ScreenCanvas.scrollBarWidth;
      g.fillRect(barLeft, this.thumbY, ScreenCanvas.scrollBarWidth, this.thumbHeight);
      int thumbTop = this.thumbY;
      int barRight = this.getWidth() - 1;
      int thumbBottom = thumbTop + this.thumbHeight - 1;
      g.setColor(ScreenCanvas.accentColor);
      g.drawLine(barLeft, thumbTop, barRight, thumbTop);
      g.drawLine(barLeft, thumbTop + 1, barLeft, thumbBottom - 1);
      g.setColor(ScreenCanvas.textColor);
      g.drawLine(barLeft, thumbBottom, barRight, thumbBottom);
      ++barLeft;
      ++thumbTop;
      --thumbBottom;
      g.setColor(ScreenCanvas.disabledColor);
      g.drawLine(barRight, thumbTop, barRight, thumbBottom);
      g.drawLine(barLeft, thumbBottom, barRight - 1, thumbBottom);
      g.setColor(ScreenCanvas.dividerColor);
      g.drawLine(barLeft, thumbTop, barRight - 1, thumbTop);
      g.drawLine(barLeft, thumbTop + 1, barLeft, thumbBottom - 1);
    } else {
      // When all content fits, the scrollbar column is painted with the background colour.
      g.setColor(ScreenCanvas.backgroundColor);
      g.fillRect(this.getWidth() - ScreenCanvas.scrollBarWidth, top, this.getWidth() - ScreenCanvas.scrollBarWidth, this.viewHeight);
    }

  }

  /**
   * Appends without measuring. The item gets the content width and this container as listener. The
   * inherited dirty flag is set so the next layout remeasures every item. Returns the new index.
   */
  public synchronized int addItem(Item item) {
    if (item.isInteractive()) {
      this.needsRepaint = true;
    }

    this.items.addElement(item);
    int index = this.items.size() - 1;
    item.setWidth(this.getWidth() - ScreenCanvas.scrollBarWidth);
    item.setListener(this);
    this.dirty = true;
    return index;
  }

  /**
   * Adds and measures incrementally. The first item triggers a full layout, which also sets
   * viewHeight and pageStep. Each later item is laid out alone and its height added to
   * contentHeight, and dirty is cleared so layout does not redo the whole list.
   */
  public synchronized int insertItem(Item item) {
    int index = this.addItem(item);
    if (this.items.size() == 1) {
      this.layout();
    } else {
      item.layout();
      this.contentHeight += item.getHeight();
      this.dirty = false;
    }

    return index;
  }

  public final int getItemCount() {
    return this.items != null ? this.items.size() : 0;
  }

  /**
   * Focus is always dropped, since indices after the removed item shift. contentHeight shrinks by
   * the item's current height only if the item was present.
   */
  public final boolean removeItem(Item item) {
    this.focusIndex = -1;
    boolean removed;
    if (removed = this.items.removeElement(item)) {
      this.contentHeight -= item.getHeight();
    }

    return removed;
  }

  /**
   * With the overlay shown and input unlocked, a tap only dismisses it. If input is locked and a
   * CANCEL command exists, the tap dismisses it and also sends that command. Bottom-bar taps on a
   * soft-key label become keys 9 and 10. List-area taps focus or reach an item. Remaining taps
   * page up or down when above or below the thumb.
   */
  public boolean handlePointer(int x, int y) {
    boolean leftPending = this.display.isInputLocked() && this.left != null;
    if (this.overlayActive && (!this.display.isInputLocked() || leftPending)) {
      this.overlayActive = false;
      if (this.owner != null && leftPending) {
        this.owner.onCommand(this.left, this);
        return true;
      } else {
        return true;
      }
    } else {
      int height = this.getHeight();
      int width = this.getWidth();
      int titleHeight = ScreenCanvas.getTitleBarHeight();
      if (y > height - ScreenCanvas.getBottomBarHeight()) {
        if (this.right != null && x <= ScreenCanvas.whiteStyle.getStringWidth(this.right.getLabel()) + 2) {
          return this.handleKey(9);
        }

        if ((this.middle != null || this.left != null)
            && x >= width - ScreenCanvas.whiteStyle.getStringWidth((this.middle != null ? this.middle : this.left).getLabel()) - 2) {
          return this.handleKey(10);
        }
      } else {
        if (y > titleHeight && x < width - ScreenCanvas.scrollBarWidth) {
          int bottom = 1;

          int index;
          Item item = null;
          // Walks cumulative item bottoms until one reaches the tap; if none does, index ends at
          // items.size(). For example, with title 20, offset 0, heights 30 and 40 and a tap at y
          // 60, the bottoms are 31 then 71, and 71 + 20 >= 60 picks index 1.
          for (index = 0; index < this.items.size(); index++) {
            item = (Item) this.items.elementAt(index);
            bottom += item.getHeight();
            if (bottom - this.scrollOffset + titleHeight >= y) {
              break;
            }
          }

          // A tap on the already focused item is passed on in coordinates relative to its own top.
          if (this.focusIndex == index) {
            int itemTop = bottom - item.getHeight();
            item.handlePointer(x, y + this.scrollOffset - itemTop - titleHeight);
            return true;
          }

          // A tap below the last item is consumed without changing focus.
          if (index == this.items.size()) {
            return true;
          }

          Item focused;
          if (this.focusIndex >= 0) {
            ((Item) this.items.elementAt(this.focusIndex)).setFocused(false);
          }

          this.focusIndex = index;

          (focused = (Item) this.items.elementAt(this.focusIndex)).setFocused(true);
          // The tap offset is measured from the item's top, as in the focused branch.
          focused.handlePointer(x, y + this.scrollOffset - (bottom - focused.getHeight()) - titleHeight);
          return true;
        }

        if (this.contentHeight > this.viewHeight) {
          if (y > this.thumbY + this.thumbHeight) {
            return this.handleKey(5);
          }

          if (y < this.thumbY) {
            return this.handleKey(2);
          }
        }
      }

      return false;
    }
  }

  /**
   * Linear search for an item whose hasCommand is true. It runs from the index after (or before)
   * start up to and including limit, and returns -1 if none is found. A forward start below -1 is
   * raised to -1, so the search begins at 0.
   */
  private int findFocusable(int start, boolean forward, int limit) {
    int index;
    if (forward) {
      if (start < -1) {
        start = -1;
      }

      for (index = start + 1; index <= limit; ++index) {
        if (((Item) this.items.elementAt(index)).hasCommand()) {
          return index;
        }
      }
    } else {
      for (index = start - 1; index >= limit; --index) {
        if (((Item) this.items.elementAt(index)).hasCommand()) {
          return index;
        }
      }
    }

    return -1;
  }

  /**
   * Searches from start to the end in the given direction, then wraps from the other end back to
   * start itself, so start is returned when it is the only focusable item. For example, with 5
   * items and start 3, a forward search scans 4, then 0 to 3. Returns -1 only when no item has a
   * command.
   */
  private int findNextFocus(int start, boolean forward) {
    int next;
    if (forward) {
      if ((next = this.findFocusable(start, true, this.items.size() - 1)) == -1) {
        next = this.findFocusable(-1, true, start);
      }
    } else if ((next = this.findFocusable(start, false, 0)) == -1) {
      next = this.findFocusable(this.items.size(), false, start);
    }

    return next;
  }

  /**
   * Calls focusLast on every CheckList item: with true when upward focus wraps to the bottom, and
   * with false when downward focus wraps to the top.
   */
  private void focusCheckListEnds(boolean last) {
    for (int index = 0; index < this.items.size(); index++) {
      if (this.items.elementAt(index) instanceof CheckList) {
        ((CheckList) this.items.elementAt(index)).focusLast(last);
      }
    }

  }

  /**
   * A backward drag scrolls up and a forward one down. Each refuses to start while the opposite
   * drag is running or when the content fits.
   */
  private boolean startDragBackward(int steps, int amount) {
    if (!this.dragForward && this.viewHeight < this.contentHeight) {
      this.dragSteps = steps;
      this.dragBackward = true;
      return this.scrollBy(amount);
    } else {
      return false;
    }
  }

  private boolean startDragForward(int steps, int amount) {
    if (!this.dragBackward && this.viewHeight < this.contentHeight) {
      this.dragSteps = steps;
      this.dragForward = true;
      return this.scrollBy(amount);
    } else {
      return false;
    }
  }

  /**
   * Key codes handled: 1 and 6 move focus up and down, 2 and 5 page up and down, 9 fires the
   * right-slot command, and 10 fires the CANCEL or BACK command.
   */
  public boolean handleKey(int key) {
    // As with taps, a shown overlay swallows the key. Only key 10, with input locked and a CANCEL
    // command, also sends that command.
    boolean leftPending = this.display.isInputLocked() && this.left != null && key == 10;
    if (this.overlayActive && (!this.display.isInputLocked() || leftPending)) {
      this.overlayActive = false;
      if (this.owner != null && leftPending) {
        this.owner.onCommand(this.left, this);
        return true;
      } else {
        return true;
      }
    } else {
      boolean handled = false;
      Item item = null;

      // Nothing focused yet: focus the first focusable item at or below the scroll position.
      if ((key == 1 || key == 6) && this.focusIndex == -1) {
        int offset = 0;

        int index;
        // Stops at the first item whose top is at or past scrollOffset.
        for (index = 0; index < this.items.size() && offset < this.scrollOffset; index++) {
          item = (Item) this.items.elementAt(index);
          offset += item.getHeight();
        }

        // Starting the search at index - 1 makes that item the first candidate, wrapping to the
        // top if nothing after it is focusable. The chosen item receives the same key, and the
        // view scrolls to show it.
        this.focusIndex = this.findNextFocus(index - 1, true);
        if (this.focusIndex > -1) {
          ((Item) this.items.elementAt(this.focusIndex)).handleKey(key);
          this.updateScrollOffset();
        } else {
          // With nothing focusable, keys 1 and 6 scroll by one line of the black style font
          // instead.
          if (key == 1) {
            return this.startDragBackward(1, ScreenCanvas.blackStyle.getHeight());
          }

          if (key == 6) {
            return this.startDragForward(1, ScreenCanvas.blackStyle.getHeight());
          }
        }

        return true;
      }

      // A focused item sees every key except the soft keys 9 and 10 first. If it consumes the key,
      // no focus move or scrolling happens.
      if (this.focusIndex != -1 && key != 9 && key != 10) {
        item = (Item) this.items.elementAt(this.focusIndex);
        if (item.handleKey(key)) {
          return true;
        }
      }

      int next;
      switch (key) {
        case 1:
          // An index above the current one means upward focus wrapped from the top to the bottom.
          if ((next = this.findNextFocus(this.focusIndex, false)) != -1) {
            if (next > this.focusIndex) {
              this.focusCheckListEnds(true);
            }

            this.focusIndex = next;
            ((Item) this.items.elementAt(this.focusIndex)).handleKey(key);
            this.updateScrollOffset();
            handled = true;
          } else {
            ((Item) this.items.elementAt(this.focusIndex)).setFocused(true);
            // Reached only when no item has a command, the current one included. That item is
            // still marked focused, and the view scrolls one line up.
            if (this.startDragBackward(1, ScreenCanvas.blackStyle.getHeight())) {
              return true;
            }
          }
          break;
        case 2:
          // Page keys scroll pageSteps times by pageStep, continued by scrollStep().
          if (this.startDragBackward(ScreenCanvas.pageSteps, this.pageStep)) {
            return true;
          }
          break;
        case 5:
          if (this.startDragForward(ScreenCanvas.pageSteps, this.pageStep)) {
            return true;
          }
          break;
        case 6:
          if ((next = this.findNextFocus(this.focusIndex, true)) != -1) {
            if (next < this.focusIndex) {
              this.focusCheckListEnds(false);
            }

            this.focusIndex = next;
            ((Item) this.items.elementAt(this.focusIndex)).handleKey(key);
            this.updateScrollOffset();
            handled = true;
          } else {
            ((Item) this.items.elementAt(this.focusIndex)).setFocused(true);
            if (this.startDragForward(1, ScreenCanvas.blackStyle.getHeight())) {
              return true;
            }
          }
          break;
        case 9:
          // The right-slot command is ignored while input is locked.
          if (!this.display.isInputLocked() && this.owner != null && this.right != null) {
            this.owner.onCommand(this.right, this);
            handled = true;
          }
          break;
        case 10:
          // Key 10 prefers the CANCEL command while input is locked, and otherwise sends BACK.
          if (this.owner != null && this.display.isInputLocked() && this.left != null) {
            this.owner.onCommand(this.left, this);
            handled = true;
          } else if (this.owner != null && this.middle != null) {
            this.owner.onCommand(this.middle, this);
            handled = true;
          }
      }

      return handled;
    }
  }

  /**
   * Scrolls just enough to show the focused item's bottom edge. If that edge lies within the first
   * view, the offset resets to 0. For example, with view 200 and a bottom of 350 the minimum
   * offset is 150: an offset from 150 to 350 is kept, and anything else becomes 150.
   */
  protected final void updateScrollOffset() {
    int bottom = 1;

    for (int index = 0; index <= this.focusIndex; index++) {
      bottom += ((Item) this.items.elementAt(index)).getHeight();
    }

    if (bottom > this.viewHeight) {
      bottom -= this.viewHeight;
      int distance;
      if ((distance = this.scrollOffset - bottom) >= 0 && distance <= this.viewHeight) {
        return;
      }

      this.scrollOffset = bottom;
    } else {
      this.scrollOffset = 0;
    }

  }

  public final void setCommand(Command command) {
    // BACK fills the middle slot, CANCEL the left slot, and every other type the right slot.
    if (command.getCommandType() == Command.BACK) {
      this.middle = command;
      this.rightMenu = null;
    } else if (command.getCommandType() == Command.CANCEL) {
      this.left = command;
      this.rightMenu = null;
    } else {
      this.right = command;
      this.leftMenu = null;
    }

  }

  public final void setController(AppController owner) {
    this.owner = owner;
  }

  public final String getCaption() {
    return this.caption;
  }

  public final void setCaption(String caption) {
    this.caption = caption;
  }

  /**
   * Resets focus, scrolling and any running drag along with the items; viewHeight and pageStep are
   * kept.
   */
  public final void clearItems() {
    this.dragBackward = false;
    this.dragForward = false;
    this.focusIndex = -1;
    this.scrollOffset = 0;
    this.contentHeight = 0;
    this.items.removeAllElements();
  }

  /**
   * Moves the running drag by amount pixels and counts one step. Backward clamps at 0 and forward
   * at contentHeight - viewHeight, and reaching a bound ends the drag. With no drag running, the
   * offset stays put. For example, offset 10 moved backward by 46 clamps to 0 and returns true; a
   * second call returns false.
   */
  protected boolean scrollBy(int amount) {
    int previousOffset = this.scrollOffset;
    if (this.dragBackward) {
      this.scrollOffset -= amount;
      --this.dragSteps;
      if (this.scrollOffset <= 0) {
        this.scrollOffset = 0;
        this.dragSteps = 0;
      }

      if (this.dragSteps <= 0) {
        this.dragBackward = false;
      }
    }

    if (this.dragForward) {
      this.scrollOffset += amount;
      --this.dragSteps;
      if (this.scrollOffset > this.contentHeight - this.viewHeight) {
        this.scrollOffset = this.contentHeight - this.viewHeight;
        this.dragSteps = 0;
      }

      if (this.dragSteps <= 0) {
        this.dragForward = false;
      }
    }

    if (previousOffset != this.scrollOffset) {
      return true;
    }

    return false;
  }

  /**
   * Advances a page drag by pageStep. Returns true while the view is still moving.
   */
  public final boolean scrollStep() {
    if (this.scrollBy(this.pageStep)) {
      return true;
    }

    return false;
  }

  /**
   * The old height is subtracted before layout, since layout may change it. The new height is then
   * added back, so contentHeight stays the sum of item heights.
   */
  public final void refreshItem(Item item) {
    if (this.display != null) {
      this.contentHeight -= item.getHeight();
      item.setWidth(this.getWidth() - ScreenCanvas.scrollBarWidth);
      item.layout();
      this.contentHeight += item.getHeight();
      this.display.repaint();
    }

  }

  public final void changeDisplay(Displayable displayable) {
    if (this.display != null) {
      this.display.show(displayable);
    }

  }

  public final void notifyClosed() {
    if (this.display != null) {
      this.display.refreshPanel();
    }

  }

  /**
   * Remeasures only when dirty. contentHeight starts at 2 pixels and adds every item laid out at
   * content width. needsRepaint is recomputed from the items, and viewHeight is the screen height
   * minus both bars.
   */
  public void layout() {
    if (!this.dirty) {
      return;
    }

    this.dirty = false;
    this.needsRepaint = false;
    int width = this.getWidth();
    this.contentHeight = 2;
    int itemWidth = width - ScreenCanvas.scrollBarWidth;

    for (int index = 0; index < this.items.size(); index++) {
      Item item;
      (item = (Item) this.items.elementAt(index)).setWidth(itemWidth);
      item.layout();
      this.contentHeight += item.getHeight();
      if (item.isInteractive()) {
        this.needsRepaint = true;
      }
    }

    this.viewHeight = this.getHeight() - ScreenCanvas.getBottomBarHeight() - ScreenCanvas.getTitleBarHeight();
    // pageStep is 92% of the view height split into pageSteps steps, e.g. view 200 and 4 steps
    // give 46 pixels per step.
    int scaled = MathUtil.divide(this.viewHeight * 92, ScreenCanvas.pageSteps);
    this.pageStep = MathUtil.divide(scaled, 100);
  }

  /**
   * True while some item reported itself interactive at the last measure, or a page drag is still
   * running.
   */
  public final boolean isInteractive() {
    return this.needsRepaint || this.dragBackward || this.dragForward;
  }

  public final void hideOverlay() {
    this.overlayActive = false;
    this.display.repaint();
  }

  /**
   * The overlay item is created once with fixed styling and a width 10 pixels narrower than the
   * screen, matching the 5-pixel inset in paint. Later calls only swap its text and image.
   */
  public final void showOverlay(String text, Image image, int unused) {
    if (this.overlay == null) {
      this.overlay = new ImageTextItem(image, text);
      this.overlay.setHAlign(2);
      this.overlay.setVerticalAlign(0);
      this.overlay.setImageAlignment(0);
      this.overlay.showCheckbox(true);
      this.overlay.setBackground(ScreenCanvas.shadowColor);
      this.overlay.setWidth(this.getWidth() - 10);
      this.overlay.setMinHeight(60);
    } else {
      this.overlay.setImage(image);
      this.overlay.setText(text);
    }

    this.overlayActive = true;
    this.display.repaint();
  }

  public final void focusCurrent() {
    this.focusItem(this.focusIndex);
  }

  public final void focusItem(int index) {
    for (int i = 0; i < this.items.size(); i++) {
      ((Item) this.items.elementAt(i)).setFocused(false);
    }

    // Focuses the first focusable item at or after index, wrapping if needed; all items are unfocused
    // first so only that one shows focus.
    this.focusIndex = this.findNextFocus(index - 1, true);
    // The newly focused item receives key 6, as when focus arrives moving down.
    if (this.focusIndex > -1) {
      ((Item) this.items.elementAt(this.focusIndex)).handleKey(6);
    }

  }

  public final void setBackgroundImage(Image backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public final Object getItem(int index) {
    return this.items.elementAt(index);
  }

  public final int getFocusIndex() {
    return this.focusIndex;
  }
}
