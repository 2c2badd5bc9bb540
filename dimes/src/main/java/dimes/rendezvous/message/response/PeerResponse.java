package dimes.rendezvous.message.response;

import dimes.rendezvous.peer.PeerGroup;

import java.util.List;

/**
 * A reply from the rendezvous server or a peer. The response type is a short name for logging,
 * which subclasses may change as they learn more of the reply.
 */
public abstract class PeerResponse {
	private String responseType;

	public PeerResponse(String responseType) {
		this.responseType = responseType;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/**
	 * The peer or peers that the reply comes from, or null when it has none.
	 */
	public abstract PeerGroup getResponseSource();

	public abstract boolean isAck();

	public abstract boolean isTimeoutExceeded();

	/**
	 * The message data carried by the reply, or null.
	 */
	public abstract String getMessage();

	public abstract boolean isMessage();

	/**
	 * The replies a composite reply is made of.
	 */
	public abstract List getChildResponses();

	/**
	 * True when the server does not know the asking peer and asks it to register.
	 */
	public abstract boolean isUnknownPeer();
}
