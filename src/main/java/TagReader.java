/*
 * Abstract base for readers that produce Attributes through readNext, with start, stop and apply
 * left to subclasses. Two static counters tally bytes read and written; YmsgInputStream adds to
 * bytesRead on every successful read. parseTags is a shared helper that turns up to three "59"
 * values into "Y=", "T=" and "C=" strings.
 */
import java.io.IOException;

public abstract class TagReader implements PacketMagic
{
    public static int bytesRead;
    public static int bytesWritten;
    
    abstract void start() throws IOException;
    
    abstract void stop() throws IOException;
    
    abstract void apply(final Utf8Buffer data, final int code, final long status, final long sessionId) throws IOException;
    
    abstract Attributes readNext() throws IOException;
    
    // collects the Y, T and C values found in the "59" fields
    protected static String[] parseTags(final Attributes attributes) {
        final String[] tags = new String[3];
        String field;
        // Stops at the first missing value, so at most three values are examined.
        for (int i = 0; i < tags.length && (field = attributes.get("59", i)) != null; ++i) {
            // Only the part before the first semicolon is kept, so "T=abc;xyz" becomes "T=abc".
            if (field.indexOf(";") >= 0) {
                field = field.substring(0, field.indexOf(";"));
            }
            // The first character picks the slot; later values with the same letter overwrite
            // earlier ones, and other letters are ignored. An empty value makes charAt throw.
            switch (field.charAt(0)) {
                case 'Y': {
                    // substring(2) drops the letter and the character after it, so a one-character
                    // "Y" value throws.
                    tags[0] = "Y=" + field.substring(2);
                    break;
                }
                case 'T': {
                    tags[1] = "T=" + field.substring(2);
                    break;
                }
                case 'C': {
                    tags[2] = "C=" + field.substring(2);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return tags;
    }
    
    static {
        TagReader.bytesRead = 0;
        TagReader.bytesWritten = 0;
    }
}
