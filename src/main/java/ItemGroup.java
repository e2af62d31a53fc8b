/**
 * Record holding an array of UserRecord slots whose size is fixed when it is built, filled by
 * index through setItem. getLabel returns the name of slot 0, so that slot must be set before it
 * is called.
 */
public final class ItemGroup extends Record {
    private UserRecord[] items;

    public ItemGroup(Object value, int maxItemSize) {
        super(value);
        items = new UserRecord[maxItemSize];
    }

    public final void setItem(int index, UserRecord item) {
        items[index] = item;
    }

    public final UserRecord[] getItems() {
        return items;
    }

    public final String getLabel() {
        return items[0].getName();
    }
}
