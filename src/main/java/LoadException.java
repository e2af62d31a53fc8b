/**
 * Only the text is kept; the exception passed in is not stored.
 */
public final class LoadException extends Record
{
    public LoadException(final Object o, final String text, final Exception ex) {
        super(o);
        this.text = text;
    }
}
