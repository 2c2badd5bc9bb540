package dimes.rendezvous.message.response;

/**
 * A reply that cannot be read as a rendezvous response.
 */
public class MalformedResponseException extends Exception {
	public MalformedResponseException(String message) {
		super(message);
	}

	public MalformedResponseException(Exception cause) {
		super(cause);
	}
}
