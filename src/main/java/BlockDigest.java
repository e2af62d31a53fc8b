/**
 * Computes a block digest over a 4-byte buffer and leaves the per-block arithmetic to subclasses
 * through three hooks. update first tops up a partly filled buffer, then passes whole 4-byte
 * blocks straight from the input while more than one block remains, and buffers the rest;
 * byteCount counts every byte either way. finish takes the bit length before padding, appends
 * 0x80, adds zeros up to the next block boundary, then calls processLength and compressBlock.
 */
public abstract class BlockDigest {
    private byte[] buffer = new byte[4];
    private int bufferOffset = 0;
    private long byteCount;

    protected BlockDigest() {
    }

    private void updateByte(byte in) {
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length) {
            processBlock(buffer, 0);
            bufferOffset = 0;
        }

        byteCount++;
    }

    public final void update(byte[] input, int offset, int length) {
        while ((bufferOffset != 0) && (length > 0)) {
            updateByte(input[offset]);
            offset++;
            length--;
        }

        while (length > buffer.length) {
            processBlock(input, offset);
            offset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }

        while (length > 0) {
            updateByte(input[offset]);
            offset++;
            length--;
        }
    }

    public final void finish() {
        long bitLength = byteCount << 3;
        updateByte((byte) 128);

        while (bufferOffset != 0) {
            updateByte((byte) 0);
        }

        processLength(bitLength);
        compressBlock();
    }

    public void reset() {
        byteCount = 0;
        bufferOffset = 0;

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    protected abstract void processBlock(byte[] input, int inputOffset);
    protected abstract void processLength(long bitLength);
    protected abstract void compressBlock();
}
