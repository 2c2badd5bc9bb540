package dimes.rendezvous.peer;

/**
 * A peer known by its agent index, which is also its name. Peers with the same index are equal,
 * so they can serve as map keys.
 */
public class AgentIndexedPeer extends Peer {
	private final int index;

	public AgentIndexedPeer(int index) {
		this.index = index;
	}

	public String getPeerName() {
		return String.valueOf(index);
	}

	public boolean equals(Object other) {
		return other instanceof AgentIndexedPeer && ((AgentIndexedPeer) other).index == index;
	}

	public int hashCode() {
		return index;
	}
}
