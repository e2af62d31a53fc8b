import javax.microedition.lcdui.Canvas;

/**
 * A sorted menu used to display channels
 */
final class ChannelMenu extends MenuContainer {
    /**
     * The user that owns this menu
     */
    private AppController owner;
    /**
     * When set, every item in the list is visible
     */
    boolean enabled;

    /**
     * Constructs a {@code ChannelMenu} instance
     *
     * @param owner The user that this menu will belong to
     * @see AppController
     */
    private ChannelMenu(AppController owner) {
        this.owner = owner;
        enabled = true;
    }

    /**
     * Sets the enabled flag and updates the visibility of the channels in the list
     *
     * @param enable Whether the flag is set
     */
    final synchronized void setEnabled(boolean enable) {
        enabled = enable;
        for (int i = 0; i < items.size(); i++) {
            Object entry = items.elementAt(i);
            if (entry instanceof ToggleItem) {
                ToggleItem item = (ToggleItem) entry;
                // With the flag cleared, only the item whose panel is the active panel is hidden;
                // every other item stays visible.
                item.visible = enabled || item.owningPanel != AppController.getActivePanel(owner);
            }
        }
        // Focus, layout and scroll offset are refreshed after visibility changes so the focused
        // row and scroll position match the visible items.
        focusCurrent();
        dirty = true;
        layout();
        updateScrollOffset();
    }

    /**
     * Gets a ToggleItem instance that represents a channel, creating one if it does not already exist.
     *
     * @param channelName The name of a channel
     * @return a ToggleItem instance
     */
    private synchronized ToggleItem getOrInsert(String channelName) {
        int index;
        // A new item is needed when the search lands past the end or on an item whose title
        // differs; titles compare case-sensitively, so callers lower-case names first.
        if ((index = findIndex(channelName)) == items.size() || ((ToggleItem) items.elementAt(index)).title.compareTo(channelName) != 0) {
            ToggleItem item = new ToggleItem(owner, channelName);
            item.setText(channelName);
            item.setActive(true);
            // Focus is removed before inserting and set again afterwards; focusIndex moves down with
            // the focused item when the new one goes at or before it.
            if (focusIndex > -1) {
                ((ImageTextItem) items.elementAt(focusIndex)).setFocused(false);
            }
            // add this item
            items.insertElementAt(item, index);
            if (focusIndex >= index) {
                focusIndex++;
            }
            // update the item width
            item.setWidth(getWidth() - ScreenCanvas.scrollBarWidth);
            // focus the current selection
            if (focusIndex > -1) {
                ((ImageTextItem) items.elementAt(focusIndex)).setFocused(true);
            }
            // mark as layout as dirty
            dirty = true;
            // Layout runs right away only while the channel view is current; otherwise the dirty
            // flag leaves it for later.
            if (owner.screen.getRootPanel() == owner.contacts) {
                layout();
            }
        }
        return (ToggleItem) items.elementAt(index);
    }

    /**
     * Performs a binary search to find the index of {@code key} in this container's items
     *
     * @param key the key of the item to search for
     * @return the index of the item in this menu, or the index it should be inserted at if it does not exist
     */
    private int findIndex(String key) {
        // Items are kept sorted by title for this search to be valid; insertions through
        // getOrInsert keep that order.
        int low = 0;
        int high = items.size();
        int mid;
        ToggleItem element;
        int comparison = 0;
        while (high > low) {
            // Low and high stay at most the item count, so the sum cannot overflow here.
            mid = (high + low) / 2;
            element = (ToggleItem) items.elementAt(mid);
            comparison = element.title.compareTo(key);
            if (comparison < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
            if (comparison == 0) {
                break;
            }
        }
        // On an exact match high equals mid, so the match index is returned; otherwise high is the
        // insertion point, for example titles "a","c" with key "b" give 1.
        return high;
    }

    /**
     * Gets the channel the user has highlighted in the UI
     *
     * @return the title of the selected channel, or null if none are selected
     */
    final String getSelectedKey() {
        if (focusIndex == -1) {
            return null;
        }
        return ((ToggleItem) items.elementAt(focusIndex)).title;
    }

    /**
     * Finds the channel represented by the specified key
     *
     * @param key the name of the channel
     * @return the ToggleItem instance representing this channel
     */
    final ToggleItem getItem(String key) {
        // Names are trimmed and lower-cased so differently cased or padded names share one item.
        return getOrInsert(key.trim().toLowerCase());
    }

    /**
     * Marks all items and their parents in the menu as dirty
     */
    synchronized final void markAllDirty() {
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.elementAt(i);
            if (obj instanceof ToggleItem) {
                ((ToggleItem) obj).dirty = true;
                if (((ToggleItem) obj).owningPanel != null) {
                    ((ToggleItem) obj).owningPanel.dirty = true;
                }
            }
        }
        dirty = true;
    }

    /**
     * Handles a keypress event
     *
     * @param event the key code of the button that was pressed
     * @return true if the event was handled by this menu
     */
    public final boolean handleKey(int event) {
        if (!overlayActive) {
            // Leaving a channel needs a focused item; the event still returns false so the caller
            // goes on handling it.
            if (event == Canvas.FIRE && focusIndex != -1) {
                // fire
                owner.openChat(getSelectedKey());
                return false;
            } else if (event == Canvas.KEY_NUM7) {
                // 7
                AppController.openInput(owner);
                return false;
            } else if (event == Canvas.KEY_NUM0) {
                // 0 toggles the enabled flag
                setEnabled(!enabled);
                // Only this key reports the event as handled; the others return false after
                // acting.
                return true;
            } else if (event == Canvas.KEY_POUND) {
                // #
                AppController.switchChannel(owner, true);
                return false;
            } else if (event == Canvas.KEY_STAR) {
                // *
                AppController.switchChannel(owner, false);
                return false;
            }
        }
        // fallback to super method
        return super.handleKey(event);
    }

    ChannelMenu(AppController appController, ChannelMenu sortedMenu) {
        this(appController);
    }

    static int indexOfKey(ChannelMenu sortedMenu, String key) {
        String formatted = key.trim().toLowerCase();
        int start;
        // Returns an index only for an exact title match; the key is normalised the same way as in
        // getItem.
        if ((start = sortedMenu.findIndex(formatted)) != sortedMenu.items.size() && ((ToggleItem) sortedMenu.items.elementAt(start)).title.compareTo(formatted) == 0) {
            return start;
        }
        return -1;
    }
}
