/*
 * Peer registry operations: register a peer, query the registry, and log a peer out.
 * HttpProxiedPeerCommincator implements them as retried HTTP exchanges.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.peer.Peer;

public interface PeerRegistryCommunicator {
	public void register(Peer peerDetails) throws PeerCommunicatorException;
	public PeerQueryResponse query(PeerRegistryQuery query) throws PeerCommunicatorException;
	public void logout(Peer peerDetails) throws PeerCommunicatorException;

}
