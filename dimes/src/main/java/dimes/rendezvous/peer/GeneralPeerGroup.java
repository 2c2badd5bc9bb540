package dimes.rendezvous.peer;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A group built up peer by peer, kept in the order the peers were added.
 */
public class GeneralPeerGroup extends PeerGroup {
	private final LinkedHashSet peers = new LinkedHashSet();

	/**
	 * Adds every peer of the given group.
	 */
	public void add(PeerGroup group) {
		peers.addAll(group.getPeers());
	}

	public Set getPeers() {
		return peers;
	}
}
