package dimes.comm2server;

/**
 * The server could not be reached, or it answered with an error status.
 */
public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
