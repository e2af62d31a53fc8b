/**
 * A text node that carries its message and the fixed code 14.
 */
public final class CodedException extends TextNode {
	CodedException(String message) {
		super(message, 14L);
	}
}
