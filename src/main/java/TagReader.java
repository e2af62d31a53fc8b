import java.io.IOException;

/**
 * Base of packet readers; the static counters are shared by every reader.
 */
public abstract class TagReader implements PacketMagic
{
    public static int bytesRead;
    public static int errorCount;
    
    abstract void start() throws IOException;
    
    abstract void stop() throws IOException;
    
    abstract void apply(final Utf8Buffer p0, final int p1, final long p2, final long p3) throws IOException;
    
    abstract Attributes readNext() throws IOException;
    
    // collects the Y, T and C values found in the "59" fields
    protected static String[] parseTags(final Attributes attributes) {
        final String[] array = new String[3];
        String substring;
        // At most three fields are read, stopping at the first one that is missing.
        for (int i = 0; i < array.length && (substring = attributes.get("59", i)) != null; ++i) {
            if (substring.indexOf(";") >= 0) {
                substring = substring.substring(0, substring.indexOf(";"));
            }
            switch (substring.charAt(0)) {
                case 'Y': {
                    array[0] = "Y=" + substring.substring(2);
                    break;
                }
                case 'T': {
                    array[1] = "T=" + substring.substring(2);
                    break;
                }
                case 'C': {
                    array[2] = "C=" + substring.substring(2);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return array;
    }
    
    static {
        TagReader.bytesRead = 0;
        TagReader.errorCount = 0;
    }
}
