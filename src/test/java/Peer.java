import java.io.IOException;

/**
 * Test helper: another user, signed in to the stand-in through the project's TcpConnection (the
 * MIDlet's configured host and ports), who sends packets and reads what the server relays.
 */
final class Peer {
    private final TcpConnection link = new TcpConnection();

    Peer(String id, String password) throws IOException {
        link.start();
        send(87, "1", id);
        // The server answers kind 87 with the seed under key 94.
        String seed = read(87).get("94", 0);
        byte[] crypt = UrlBase64Codec.transformToBytes(password, "$1$" + seed + "$");
        // This is the same answer the stub checks: the MD5 of the md5-crypt of the password with
        // the seed as salt, encoded with the codec's base64.
        send(84, "0", id, "6", UrlBase64Codec.base64Encode(UrlBase64Codec.md5Digest(crypt)), "1", id);
        read(85);
    }

    void send(int kind, String... pairs) throws IOException {
        Utf8Buffer body = new Utf8Buffer();
        // pairs alternate key and value. An odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            body.writePair(pairs[i], pairs[i + 1]);
        }
        link.apply(body, kind, 0, 0);
    }

    /**
     * Reads packets until one of the given kind comes.
     */
    Attributes read(int kind) throws IOException {
        Attributes packet;
        do {
            packet = link.readNext();
        } while (packet.kind != kind);
        return packet;
    }

    void close() throws IOException {
        link.stop();
    }
}
