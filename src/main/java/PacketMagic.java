/**
 * Utility class to provide shared packet data
 */
public interface PacketMagic {
    /**
     * 'YMSG'
     */
    byte[] YMSG_MAGIC = new byte[]{'Y', 'M', 'S', 'G'};

    /**
     * 0x000D0000
     */
    byte[] YMSG_MAGIC_TRAILER = createTrailer();

    public static byte[] createTrailer() {
        byte[] trailer = new byte[4];
        // Only the second byte is set, giving the bytes 0, 13, 0, 0.
        trailer[1] = 13;
        return trailer;
    }
}
