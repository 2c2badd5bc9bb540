package dimes.rendezvous.message;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;

/**
 * RendezvousMessagesFactory bound to one source peer and one destination group, for a
 * communicator that always talks to the same peers.
 */
public class DIMESRendezvousMessagesFactory {
	private final Peer sourcePeer;
	private final PeerGroup destPeerGroup;

	public DIMESRendezvousMessagesFactory(Peer sourcePeer, PeerGroup destPeerGroup) {
		this.sourcePeer = sourcePeer;
		this.destPeerGroup = destPeerGroup;
	}

	public PeerMessage synMessage() {
		return RendezvousMessagesFactory.synMessage(sourcePeer, destPeerGroup);
	}

	public PeerMessage finMessage() {
		return RendezvousMessagesFactory.finMessage(sourcePeer, destPeerGroup);
	}
}
