/**
 * MD5 crypt implementation
 */
public final class Md5Crypt {
    /**
     * Encoding table
     */
    private static byte[] itoa64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".getBytes();

    /**
     * Appends n characters for v, taking six bits at a time from the low end and using each group
     * as an index into itoa64; with n = 4 this covers 24 bits, lowest group first.
     */
    private static void appendEncoded(StringBuffer buffer, int v, int n) {
        while (--n >= 0) {
            buffer.append((char) itoa64[v & 0x3f]);
            v >>= 6;
        }
    }

    /**
     * Hashes key with the salt in MD5-crypt form and returns "$1$", the salt, "$", then 22 encoded
     * characters.
     */
    public static String crypt(String key, String salt) {
        byte[] bytes = key.getBytes();
        Tokenizer token = new Tokenizer(salt, "$");
        // The first token is discarded; only the second is used as the salt.
        token.nextToken();
        salt = token.nextToken();
        byte[] bytes2 = salt.getBytes();
        byte[] bytes3 = "$1$".getBytes();
        Md5Digest pdigest = new Md5Digest();
        pdigest.update(bytes, 0, bytes.length);
        pdigest.update(bytes3, 0, bytes3.length);
        pdigest.update(bytes2, 0, bytes2.length);
        // This digest of key, salt and key is fed into pdigest once per full or partial 16-byte
        // block of the key length; a 20-byte key adds 16 bytes, then 4.
        Md5Digest digest = new Md5Digest();
        digest.update(bytes, 0, bytes.length);
        digest.update(bytes2, 0, bytes2.length);
        digest.update(bytes, 0, bytes.length);
        byte[] buf = new byte[16];
        digest.finishDigest(buf, 0);
        for (int pl = bytes.length; pl > 0; pl -= 16) {
            pdigest.update(buf, 0, pl > 16 ? 16 : pl);
        }
        buf = new byte[16];
        // Walks the bits of the key length from the lowest: a set bit adds one zero byte from the
        // freshly zeroed buf, a clear bit adds the key's first byte.
        for (int i3 = bytes.length; i3 != 0; i3 >>>= 1) {
            if ((i3 & 1) == 1) {
                pdigest.update(buf, 0, 1);
            } else {
                pdigest.update(bytes, 0, 1);
            }
        }
        StringBuffer passwd = new StringBuffer();
        passwd.append("$1$");
        passwd.append(new String(bytes2));
        passwd.append('$');
        buf = new byte[16];
        pdigest.finishDigest(buf, 0);
        // Each of the 1000 rounds hashes the key and the previous result. Odd i puts the key first
        // and buf last; even i does the reverse. The salt is skipped when i is a multiple of 3,
        // and the extra key when i is a multiple of 7.
        for (int i = 0; i < 1000; i++) {
            digest = new Md5Digest();
            if ((i & 1) != 0) {
                digest.update(bytes, 0, bytes.length);
            } else {
                digest.update(buf, 0, buf.length);
            }
            if (i % 3 != 0) {
                digest.update(bytes2, 0, bytes2.length);
            }
            if (i % 7 != 0) {
                digest.update(bytes, 0, bytes.length);
            }
            if ((i & 1) != 0) {
                digest.update(buf, 0, buf.length);
            } else {
                digest.update(bytes, 0, bytes.length);
            }
            buf = new byte[16];
            digest.finishDigest(buf, 0);
        }
        // Each entry equals buf[i] & 0xff, an unsigned value from 0 to 255, so the shifts below do
        // not sign-extend.
        int[] r = {buf[0] & 0x7f | buf[0] & 0x80, buf[1] & 0x7f | buf[1] & 0x80, buf[2] & 0x7f | buf[2] & 0x80,
                buf[3] & 0x7f | buf[3] & 0x80, buf[4] & 0x7f | buf[4] & 0x80, buf[5] & 0x7f | buf[5] & 0x80,
                buf[6] & 0x7f | buf[6] & 0x80, buf[7] & 0x7f | buf[7] & 0x80, buf[8] & 0x7f | buf[8] & 0x80,
                buf[9] & 0x7f | buf[9] & 0x80, buf[10] & 0x7f | buf[10] & 0x80, buf[11] & 0x7f | buf[11] & 0x80,
                buf[12] & 0x7f | buf[12] & 0x80, buf[13] & 0x7f | buf[13] & 0x80, buf[14] & 0x7f | buf[14] & 0x80,
                buf[15] & 0x7f | buf[15] & 0x80};
        // Bytes are regrouped into five triples in a fixed order, each giving four characters, and
        // r[11] alone gives two, for 22 in all.
        appendEncoded(passwd, (r[0] << 16) | (r[6] << 8) | r[12], 4);
        appendEncoded(passwd, (r[1] << 16) | (r[7] << 8) | r[13], 4);
        appendEncoded(passwd, (r[2] << 16) | (r[8] << 8) | r[14], 4);
        appendEncoded(passwd, (r[3] << 16) | (r[9] << 8) | r[15], 4);
        appendEncoded(passwd, (r[4] << 16) | (r[10] << 8) | r[5], 4);
        appendEncoded(passwd, r[11], 2);
        return passwd.toString();
    }

}
