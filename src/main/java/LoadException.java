/**
 * Record made from a source object and a message text.
 */
public final class LoadException extends Record
{
    public LoadException(final Object source, final String text, final Exception cause) {
        super(source);
        this.text = text;
    }
}
