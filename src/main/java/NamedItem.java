/**
 * Record whose inherited text field is set to the given label.
 */
public final class NamedItem extends Record {
    public NamedItem(Object value, String text, int type) {
        super(value);
        this.text = text;
    }
}
