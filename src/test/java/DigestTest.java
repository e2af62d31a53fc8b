/*
 * Checks the app's MD5, SHA-1, MD5-crypt and URL-safe Base64 code against known outputs, rendering
 * digests as lowercase hex for comparison.
 */
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DigestTest {
    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns a signed byte into 0 to 255 before formatting; for example, -5
            // becomes 251 and is written as "fb".
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void md5MatchesPublishedVectors() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(UrlBase64Codec.md5Digest(new byte[0])));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(UrlBase64Codec.md5Digest(bytes("abc"))));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", hex(UrlBase64Codec.md5Digest(
                bytes("12345678901234567890123456789012345678901234567890123456789012345678901234567890"))));
    }

    @Test
    public void sha1MatchesPublishedVectors() {
        // The one Sha1 object is reused, and each expected value is the digest of only the bytes
        // since the last digest(), so digest() must reset the state.
        Sha1 sha1 = new Sha1();
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", hex(sha1.digest()));
        sha1.update(bytes("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(sha1.digest()));
        sha1.update(bytes("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(sha1.digest()));
    }

    @Test
    public void md5CryptMatchesAKnownHash() {
        assertEquals("$1$saltsalt$qjXMvbEw8oaL.CzflDtaK/", Md5Crypt.crypt("password", "$1$saltsalt$"));
    }

    @Test
    public void base64PadsWithDashesAndUsesDotAndUnderscore() {
        // Each 3 bytes become 4 characters. One leftover byte gives two characters plus "--", and
        // two give three plus "-". For example, 0xFB 0xFF splits into 6-bit groups 62, 63 and 60
        // (the last padded with zeros), which gives ".", "_", "8" and the pad "-".
        assertEquals("", UrlBase64Codec.base64Encode(new byte[0]));
        assertEquals("YQ--", UrlBase64Codec.base64Encode(bytes("a")));
        assertEquals("YWI-", UrlBase64Codec.base64Encode(bytes("ab")));
        assertEquals("YWJj", UrlBase64Codec.base64Encode(bytes("abc")));
        assertEquals("._8-", UrlBase64Codec.base64Encode(new byte[] {(byte) 0xFB, (byte) 0xFF}));
    }
}
