import java.util.Vector;

/**
 * A group of user records
 */
public final class ObjectGroup {
    /**
     * The users that belong to this group
     */
    private Vector items = new Vector();

    /**
     * The name and flag are not stored; only the member list is kept.
     */
    private ObjectGroup(String name, boolean flag) {
    }

    /**
     * Constructs an empty {@code ObjectGroup}
     */
    ObjectGroup(String name) {
        this(name, true);
    }

    /**
     * Adds a user to the group
     *
     * @param user the user to add
     */
    final void add(UserRecord user) {
        items.addElement(user);
    }

}
