/*
 * A menu container that stays pinned to its newest content. After each scroll it records whether
 * the bottom is in view. On insert it may jump to the end, depending on the controller's mode.
 * While no overlay shows, four keys go to the controller instead of the container.
 */
import javax.microedition.lcdui.Canvas;

final class AnchoredPanel extends MenuContainer {
  private boolean anchorBottom;
  private AppController owner;

  private AnchoredPanel(AppController owner) {
    this.owner = owner;
    this.anchorBottom = true;
  }

  public final boolean handleKey(int key) {
    if (!super.overlayActive) {
      if (key == Canvas.FIRE) {
        this.owner.openMenu(this.owner.session, AppController.getCurrentMenu(this.owner));
        return false;
      }

      if (key == Canvas.KEY_NUM7) {
        AppController.cycleMode(this.owner);
        return false;
      }

      if (key == Canvas.KEY_POUND) {
        AppController.setMode(this.owner, true);
        return false;
      }

      if (key == Canvas.KEY_STAR) {
        AppController.setMode(this.owner, false);
        return false;
      }
    }

    return super.handleKey(key);
  }

  protected final boolean scrollBy(int amount) {
    boolean scrolled = super.scrollBy(amount);
    // Anchored when the content fits or the offset has reached the last page. For example, content
    // 300, view 200 and offset 100 count as anchored.
    this.anchorBottom = super.contentHeight <= super.viewHeight || super.scrollOffset >= super.contentHeight - super.viewHeight;
    return scrolled;
  }

  public final synchronized int insertItem(Item item) {
    int index = super.insertItem(item);
    // Parsed as 'Y' || ('A' && anchored && overflowing). Mode 'Y' always jumps to the end, and
    // mode 'A' jumps only if the user was already at the bottom.
    if (AppController.getMode(this.owner) == 'Y' || AppController.getMode(this.owner) == 'A' && this.anchorBottom && super.contentHeight > super.viewHeight) {
      super.scrollOffset = super.contentHeight - super.viewHeight;
    }

    return index;
  }

  AnchoredPanel(AppController owner, AnchoredPanel unused) {
    this(owner);
  }
}
