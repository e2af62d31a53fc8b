/**
 * Unchecked exception whose message names the packet that failed to parse, for example "Bad parse
 * of login packet" for the name "login".
 */
public final class BadPacketException extends RuntimeException {
	private BadPacketException(String packetName) {
		super("Bad parse of " + packetName + " packet");
	}

	BadPacketException(String packetName, boolean flag, Throwable cause) {
		this(packetName);
	}
}
