import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class YmsgInputStream extends DataInputStream
{
    public YmsgInputStream(final InputStream inputStream) {
        super(inputStream);
    }
    
    /**
     * Reads one 20-byte header and then a body of the length it gives; returns null if either ends
     * early.
     */
    public final Attributes readPacket() throws IOException {
        final Attributes attributes = new Attributes();
        final byte[] array = new byte[20];
        if (this.readBlock(array) <= 0) {
            return null;
        }
        attributes.name = "" + (char)array[0] + (char)array[1] + (char)array[2] + (char)array[3];
        // Big-endian fields: bytes 8-9 are the body length, 10-11 the kind, 12-15 and 16-19 the
        // two 32-bit values.
        attributes.count = ((array[8] & 0xFF) << 8) + (array[9] & 0xFF);
        attributes.kind = ((array[10] & 0xFF) << 8) + (array[11] & 0xFF);
        attributes.timestamp = ((array[12] & 0xFF) << 24) + ((array[13] & 0xFF) << 16) + ((array[14] & 0xFF) << 8) + (array[15] & 0xFF);
        attributes.sequence = ((array[16] & 0xFF) << 24) + ((array[17] & 0xFF) << 16) + ((array[18] & 0xFF) << 8) + (array[19] & 0xFF);
        // The header must begin with "YMSG"; any other start throws IOException.
        if (!attributes.name.equals("YMSG")) {
            throw new IOException("Bad YMSG9 header");
        }
        final Vector<String> vector = new Vector<String>();
        final byte[] array2 = new byte[attributes.count];
        if (this.readBlock(array2) < 0) {
            return null;
        }
        // fields are separated by the byte pair 0xC0 0x80
        int n = 0;
        // Text after the last separator is not kept, so each field must end with the pair.
        for (int i = 0; i < array2.length - 1; ++i) {
            if ((array2[i] & 0xFF) == 0xC0 && (array2[i + 1] & 0xFF) == 0x80) {
                vector.addElement(new String(array2, n, i - n, "UTF-8"));
                // Skips both bytes of the pair, so the next field starts just after 0x80.
                n = ++i + 1;
            }
        }
        attributes.pairs = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            attributes.pairs[j] = (String)vector.elementAt(j);
        }
        return attributes;
    }
    
    // returns -(bytes read + 1) when the stream ends before the array is full
    private int readBlock(final byte[] array) throws IOException {
        int n;
        int read;
        // Loops because one read may return fewer bytes than asked for.
        for (n = 0; n < array.length && (read = super.read(array, n, array.length - n)) >= 0; n += read) {
            TagReader.bytesRead += read;
        }
        if (n < array.length) {
            return -(n + 1);
        }
        return n;
    }
}
