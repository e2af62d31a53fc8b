/**
 * An abstract checked exception base that only carries a message.
 */
public abstract class ProtocolError extends Exception {
	ProtocolError(String message) {
		super(message);
	}
}
