import javax.microedition.lcdui.Graphics;

final class ToggleItem extends ImageTextItem {
  /**
   * When visible is false the item has zero height, paints nothing and cannot take focus.
   */
  boolean visible = true;
  short countdown = 0;
  boolean typing = false;
  boolean enabled = false;
  AnchoredPanel owningPanel = null;
  String draft = "";
  String title;

  public ToggleItem(AppController controller, String title) {
    this.title = title;
  }

  public final void paint(Graphics g) {
    if (this.visible) {
      super.paint(g);
    }
  }

  public final void layout() {
    if (this.visible) {
      super.layout();
    }
  }

  public final int getHeight() {
    return this.visible ? super.getHeight() : 0;
  }

  public final boolean hasCommand() {
    return super.hasCommand() && this.visible;
  }
}
