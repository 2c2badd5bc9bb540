package dimes.rendezvous.stunt;

/**
 * A signalling message could not be turned into XML, or XML into a message.
 */
public class MessageTranslationException extends Exception {
	public MessageTranslationException(String message) {
		super(message);
	}
}
