package dimes.rendezvous.message.request;

import java.io.BufferedReader;

/**
 * A request sent to the rendezvous server or to a peer, as XML.
 */
public interface PeerRequest {
	public String getRequestXML();

	/**
	 * A new reader of the request XML each call.
	 */
	public BufferedReader getReader();

	/**
	 * A short name of the request kind, for logging.
	 */
	public String getRequestType();
}
