/**
 * A ProtocolError subtype built from a message string.
 */
public class TextNode extends ProtocolError {
  private TextNode(String message) {
    super(message);
  }

  TextNode(String message, long unused) {
    this(message);
  }
}
