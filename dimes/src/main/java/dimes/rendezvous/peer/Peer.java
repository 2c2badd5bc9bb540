package dimes.rendezvous.peer;

import java.util.Collections;
import java.util.Set;

/**
 * One peer, i.e. a group of one. In rendezvous XML a peer's part of a message is wrapped in
 * &lt;Agent index="name"&gt; ... &lt;/Agent&gt;, which RendezvousResponseParser reads back.
 */
public abstract class Peer extends PeerGroup {

	/**
	 * The name the rendezvous server knows the peer by.
	 */
	public abstract String getPeerName();

	public String getSourcePeerHeader() {
		return "\t<Agent index=\"" + getPeerName() + "\">\n";
	}

	public String getSourcePeerTrailer() {
		return "\t</Agent>\n";
	}

	public Set getPeers() {
		return Collections.singleton(this);
	}

	public String toString() {
		return getPeerName();
	}
}
