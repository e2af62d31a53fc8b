/*
 * Builds raw YMSG packets by hand and checks how YmsgInputStream parses them, as well as the
 * lookup and merge rules of Attributes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class PacketTest {
    private static byte[] packet(String magic, int kind, int status, int session, String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // In the body text, "|" marks the two-byte field separator C0 80; ISO-8859-1 turns each
        // char into exactly one byte.
        byte[] data = body.replace("|", "\u00C0\u0080").getBytes("ISO-8859-1");
        out.writeBytes(magic);
        // The header is 20 bytes: magic (4), version word (4), body length (2), kind (2), status
        // (4) and session (4).
        out.writeInt(0x000D0000);
        out.writeShort(data.length);
        out.writeShort(kind);
        out.writeInt(status);
        out.writeInt(session);
        out.write(data);
        return bytes.toByteArray();
    }

    private static Attributes read(byte[] bytes) throws IOException {
        return new YmsgInputStream(new ByteArrayInputStream(bytes)).readPacket();
    }

    private static Attributes attributes(String... pairs) {
        Attributes attributes = new Attributes();
        attributes.pairs = pairs;
        return attributes;
    }

    @Test
    public void readsTheHeaderAndSplitsFieldsOnTheSeparatorDroppingTextAfterTheLast() throws IOException {
        // "tail" has no separator after it, so it is dropped. A status of -1 reads back signed.
        Attributes packet = read(packet("YMSG", 84, -1, 0x12345678, "66|13|tail"));
        assertEquals(84, packet.kind);
        assertEquals(-1, packet.status);
        assertEquals(0x12345678, packet.sequence);
        assertArrayEquals(new String[] {"66", "13"}, packet.pairs);
    }

    @Test
    public void refusesABadHeaderAndGivesNullForAShortRead() throws IOException {
        try {
            read(packet("XMSG", 1, 0, 0, ""));
            fail();
        } catch (IOException expected) {
            // a packet must start with YMSG
        }
        byte[] whole = packet("YMSG", 6, 0, 0, "4|bob|14|hi|");
        // Cutting the packet after 12 bytes leaves a partial header, and cutting one byte leaves a
        // short body; both must give null, not an exception.
        assertNull(read(Arrays.copyOf(whole, 12)));
        assertNull(read(Arrays.copyOf(whole, whole.length - 1)));
    }

    @Test
    public void getTakesTheNthOccurrenceAndGetInStopsAtTheNextGroup() {
        // getIn("7", "10", n) searches the nth group that starts at key 7 and stops at the next 7.
        // bob's group has no 10, so it gives null, while carol's gives "99".
        Attributes packet = attributes("7", "bob", "7", "carol", "10", "99", "19", "out");
        assertEquals("carol", packet.get("7", 1));
        assertNull(packet.get("7", 2));
        assertNull(packet.get("7", -1));
        assertNull(packet.getIn("7", "10", 0));
        assertEquals("99", packet.getIn("7", "10", 1));
    }

    @Test
    public void mergeFromAppendsTheNamedKeysAndAddsTheRest() {
        Attributes packet = attributes("14", "ab", "5", "x");
        // Key 14 is named and already present, so "cd" is appended to give "abcd". Key 16 is named
        // but absent, so it is added. Key 5 is not named, so "z" is added as a second 5 pair.
        packet.mergeFrom(attributes("14", "cd", "16", "y", "5", "z"), new String[] {"14", "16"});
        assertArrayEquals(new String[] {"14", "abcd", "5", "x", "16", "y", "5", "z"}, packet.pairs);
    }
}
