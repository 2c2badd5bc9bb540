package dimes.rendezvous.message.response;

/**
 * Query replies carry a fixed message set at construction. The subclasses pass null.
 */
public abstract class PeerQueryResponse extends PeerResponse {

    private final String message;

    public PeerQueryResponse(String message, String messageType) {
        super(messageType);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
