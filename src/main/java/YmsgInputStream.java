/*
 * Reads packets from a byte stream: a 20-byte header, then a body whose length the header gives.
 * Header fields are assembled big-endian into the Attributes object and the name must read "YMSG".
 * The body is split into UTF-8 strings at each 0xC0 0x80 byte pair and stored in order in pairs.
 * readBlock loops until each buffer is full and adds the byte count to the TagReader.bytesRead
 * counter.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class YmsgInputStream extends DataInputStream
{
    public YmsgInputStream(final InputStream inputStream) {
        super(inputStream);
    }
    
    public final Attributes readPacket() throws IOException {
        final Attributes attributes = new Attributes();
        final byte[] header = new byte[20];
        // A negative result means the stream ended before 20 header bytes arrived, and null is
        // returned.
        if (this.readBlock(header) <= 0) {
            return null;
        }
        // The name comes from bytes 0-3; bytes 4-7 are not read.
        attributes.name = "" + (char)header[0] + (char)header[1] + (char)header[2] + (char)header[3];
        // Masking with 0xFF undoes Java's signed bytes: bytes 0x01 0x2C give 256 + 44 = 300 body
        // bytes.
        attributes.count = ((header[8] & 0xFF) << 8) + (header[9] & 0xFF);
        attributes.kind = ((header[10] & 0xFF) << 8) + (header[11] & 0xFF);
        attributes.status = ((header[12] & 0xFF) << 24) + ((header[13] & 0xFF) << 16) + ((header[14] & 0xFF) << 8) + (header[15] & 0xFF);
        attributes.sequence = ((header[16] & 0xFF) << 24) + ((header[17] & 0xFF) << 16) + ((header[18] & 0xFF) << 8) + (header[19] & 0xFF);
        // The check runs after every field is decoded, so a bad name still throws before any body
        // bytes are read.
        if (!attributes.name.equals("YMSG")) {
            throw new IOException("Bad YMSG9 header");
        }
        final Vector<String> fields = new Vector<String>();
        final byte[] body = new byte[attributes.count];
        // A zero-length body returns 0 here and continues, ending with no fields.
        if (this.readBlock(body) < 0) {
            return null;
        }
        // fields are separated by the byte pair 0xC0 0x80
        int fieldStart = 0;
        // A field is added only when a separator ends it; bytes after the last separator are not
        // stored.
        for (int i = 0; i < body.length - 1; ++i) {
            if ((body[i] & 0xFF) == 0xC0 && (body[i + 1] & 0xFF) == 0x80) {
                fields.addElement(new String(body, fieldStart, i - fieldStart, "UTF-8"));
                // Skips the 0x80 byte and starts the next field right after the pair.
                fieldStart = ++i + 1;
            }
        }
        attributes.pairs = new String[fields.size()];
        for (int j = 0; j < fields.size(); ++j) {
            attributes.pairs[j] = fields.elementAt(j);
        }
        return attributes;
    }
    
    // returns -(bytes read + 1) when the stream ends before the array is full
    private int readBlock(final byte[] buffer) throws IOException {
        // super.read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or read reports end of stream.
        int total;
        int read;
        for (total = 0; total < buffer.length && (read = super.read(buffer, total, buffer.length - total)) >= 0; total += read) {
            TagReader.bytesRead += read;
        }
        // Subtracting one keeps a zero-byte end distinct from success: 0 bytes read returns -1 and
        // 7 returns -8.
        if (total < buffer.length) {
            return -(total + 1);
        }
        return total;
    }
}
