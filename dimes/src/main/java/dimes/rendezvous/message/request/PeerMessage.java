package dimes.rendezvous.message.request;

import dimes.rendezvous.peer.PeerGroup;

/**
 * A request addressed to a group of peers.
 */
public interface PeerMessage extends PeerRequest {
	public PeerGroup getDestPeerGroup();
}
