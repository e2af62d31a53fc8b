/*
 * Base class for the screen widgets: it holds the layout state (width, height, minimum height,
 * content width) plus a dirty flag, a focus flag and a numeric id unique to each instance.
 * Subclasses override paint, layout, handleKey, handlePointer and hasCommand, and this class's
 * defaults do nothing or return false. fireCommand forwards the item's command to an
 * AppController, while notifyChanged, changeDisplay and notifyClosed forward to a MenuContainer
 * listener; each forwarding call does nothing when its target is unset.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class Item
{
    /**
     * True when layout must be redone; subclasses clear it at the end of layout.
     */
    protected boolean dirty;
    private boolean focused;
    private int height;
    private int width;
    private int minHeight;
    private int contentWidth;
    private Command command;
    private AppController controller;
    private MenuContainer listener;
    private static int nextId;
    /**
     * Taken from a static counter, so each Item created gets the next number in sequence.
     */
    private int itemId;
    
    /**
     * -1 for width and height marks sizes not yet assigned; dirty starts true so the first layout
     * runs.
     */
    public Item() {
        this.height = -1;
        this.width = -1;
        this.command = null;
        this.controller = null;
        this.focused = false;
        this.dirty = true;
        this.listener = null;
        this.itemId = Item.nextId++;
    }
    
    public void paint(final Graphics graphics) {
    }
    
    public boolean hasCommand() {
        return this.command != null;
    }
    
    public boolean isInteractive() {
        return false;
    }
    
    public final void setFocused(final boolean focused) {
        this.focused = focused;
    }
    
    public final boolean isFocused() {
        return this.focused;
    }
    
    public boolean handleKey(final int key) {
        return false;
    }
    
    public boolean handlePointer(final int x, final int y) {
        return false;
    }
    
    public void layout() {
    }
    
    public int getHeight() {
        return this.height;
    }
    
    /**
     * dirty is set only when the value changes, so repeating the same height does not force
     * another layout.
     */
    public final void setHeight(final int height) {
        if (this.height != height) {
            this.height = height;
            this.dirty = true;
        }
    }
    
    public final int getMinHeight() {
        return this.minHeight;
    }
    
    public final void setMinHeight(final int minHeight) {
        this.minHeight = minHeight;
    }
    
    public final int getContentWidth() {
        return this.contentWidth;
    }
    
    public final void setContentWidth(final int contentWidth) {
        this.contentWidth = contentWidth;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    /**
     * A changed width forces the next layout call to wrap the content again.
     */
    public final void setWidth(final int width) {
        if (this.width != width) {
            this.width = width;
            this.dirty = true;
        }
    }
    
    public void setCommand(final Command command) {
        this.command = command;
    }
    
    public void setController(final AppController controller) {
        this.controller = controller;
    }
    
    /**
     * A command goes out only when both a controller and a command are set; the return value says
     * whether it was sent.
     */
    protected final boolean fireCommand() {
        if (this.controller != null && this.command != null) {
            this.controller.onCommand(this.command, this);
            return true;
        }
        return false;
    }
    
    /**
     * Two items are equal only when they share an id, which in practice means the same instance.
     */
    public boolean equals(final Object o) {
        return o instanceof Item && ((Item)o).itemId == this.itemId;
    }
    
    /**
     * Package-private, so only classes in the same package can attach the listener.
     */
    final void setListener(final MenuContainer listener) {
        this.listener = listener;
    }
    
    protected final void notifyChanged() {
        if (this.listener != null) {
            this.listener.refreshItem(this);
        }
    }
    
    protected void changeDisplay(final Displayable displayable) {
        if (this.listener != null) {
            this.listener.changeDisplay(displayable);
        }
    }
    
    protected void notifyClosed() {
        if (this.listener != null) {
            this.listener.notifyClosed();
        }
    }
    
    static {
        Item.nextId = 0;
    }
}
