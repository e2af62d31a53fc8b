/*
 * Accumulates strings into one growing byte buffer. Each string is written as UTF-8 and followed
 * by the same two fixed bytes, and writePair writes two strings that way. toBytes returns
 * everything written so far.
 */
import java.io.ByteArrayOutputStream;

final class Utf8Buffer {
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
  private static final int[] separatorBytes = new int[]{192, 128};

  private void writeUtf8(String text) {
    try {
      this.buffer.write(text.getBytes("UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.buffer.write(separatorBytes[0]);
    this.buffer.write(separatorBytes[1]);
  }

  final void writePair(String first, String second) {
    this.writeUtf8(first);
    this.writeUtf8(second);
  }

  final synchronized byte[] toBytes() {
    return this.buffer.toByteArray();
  }
}
