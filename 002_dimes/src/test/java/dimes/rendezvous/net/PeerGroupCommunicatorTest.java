package dimes.rendezvous.net;

import static org.junit.Assert.*;

import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.peer.AgentIndexedPeer;

import java.nio.channels.SocketChannel;

import org.junit.Test;

public class PeerGroupCommunicatorTest {

	@Test(timeout = 20000)
	public void sendsOnlyToDirectPeersInDestinationGroup() throws Exception {
		AgentIndexedPeer self = new AgentIndexedPeer(1);
		AgentIndexedPeer two = new AgentIndexedPeer(2);
		AgentIndexedPeer three = new AgentIndexedPeer(3);
		SocketChannel[] toTwo = DirectPeerCommunicatorTest.pair();
		SocketChannel[] toThree = DirectPeerCommunicatorTest.pair();
		PeerGroupCommunicator group = new PeerGroupCommunicator(self);
		group.addCommunicator(two, new DirectPeerCommunicator(toTwo[0], self, two));
		group.addCommunicator(three, new DirectPeerCommunicator(toThree[0], self, three));
		DirectPeerCommunicator atTwo = new DirectPeerCommunicator(toTwo[1], two, self);
		DirectPeerCommunicator atThree = new DirectPeerCommunicator(toThree[1], three, self);
		try {
			group.send(RendezvousMessagesFactory.sendMessage(self, two, "<only>2</only>"));
			assertTrue(atTwo.receive(self).getMessage().contains("<only>2</only>"));
			atThree.setDefaultTimeout(500);
			assertNull(atThree.receive(self));
		} finally {
			group.stop();
			atTwo.stop();
			atThree.stop();
		}
	}
}
