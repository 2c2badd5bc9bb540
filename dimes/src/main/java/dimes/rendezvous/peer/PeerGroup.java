package dimes.rendezvous.peer;

import java.util.Iterator;
import java.util.Set;

/**
 * A set of peers that messages are addressed to. A single Peer is a group of one, so a peer can be
 * used wherever a group is expected.
 */
public abstract class PeerGroup {

	/**
	 * The group with no peers, e.g. the destination of register and logout messages.
	 */
	public static final PeerGroup EMPTY_GROUP = new GeneralPeerGroup();

	/**
	 * The peers of this group, in a stable iteration order.
	 */
	public abstract Set getPeers();

	/**
	 * True when every peer of the given group is in this one.
	 */
	public boolean contains(PeerGroup group) {
		return getPeers().containsAll(group.getPeers());
	}

	/**
	 * A new group of the peers that are in both groups.
	 */
	public PeerGroup intersection(PeerGroup group) {
		GeneralPeerGroup result = new GeneralPeerGroup();
		Iterator i = getPeers().iterator();
		while (i.hasNext()) {
			Peer peer = (Peer) i.next();
			if (group.getPeers().contains(peer)) {
				result.add(peer);
			}
		}
		return result;
	}

	public boolean isEmpty() {
		return getPeers().isEmpty();
	}

	public String toString() {
		return getPeers().toString();
	}
}
