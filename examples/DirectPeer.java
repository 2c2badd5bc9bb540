/*
 * The second peer of the README's direct channel run: peer 101 connects to peer 100 through the
 * rendezvous server's signalling, exchanges syns over the direct channel and stops.
 * Run: java -cp <agent jar> examples/DirectPeer.java <properties file>
 */
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.net.DirectPeerCommunicator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.properties.PropertiesBean;

public class DirectPeer {
	public static void main(String[] args) throws Exception {
		PropertiesBean.init(args[0]);
		AgentIndexedPeer peer = new AgentIndexedPeer(100);
		DirectPeerCommunicator channel = DirectPeerCommunicator.connect(new AgentIndexedPeer(101), peer);
		System.out.println("101 connected to 100 at " + channel.getSocketChannel().getRemoteAddress());
		PeerMessageResponse syn = channel.syn(peer);
		System.out.println("101 got [" + syn.getResponseType() + "] from " + syn.getResponseSource());
		channel.stop();
	}
}
