/*
 * Checks that PeerGroupCommunicator sends a message only to the peers it is addressed to, and that
 * it gathers replies from a group of peers. Before each test, peer 1's group is connected to peers
 * two and three over socket pairs, and each far end is wrapped in its own DirectPeerCommunicator.
 * After each test, all three communicators are stopped.
 */
package dimes.rendezvous.net;

import static org.junit.Assert.*;

import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.GeneralPeerGroup;

import java.nio.channels.SocketChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PeerGroupCommunicatorTest {

	private AgentIndexedPeer self = new AgentIndexedPeer(1);
	private AgentIndexedPeer two = new AgentIndexedPeer(2);
	private AgentIndexedPeer three = new AgentIndexedPeer(3);
	private PeerGroupCommunicator group;
	private DirectPeerCommunicator atTwo;
	private DirectPeerCommunicator atThree;

	@Before
	public void connect() throws Exception {
		// Index 0 of each pair stays with the group and index 1 goes to the far peer, so what the
		// group sends to two arrives at atTwo.
		SocketChannel[] toTwo = DirectPeerCommunicatorTest.pair();
		SocketChannel[] toThree = DirectPeerCommunicatorTest.pair();
		group = new PeerGroupCommunicator(self);
		group.addCommunicator(two, new DirectPeerCommunicator(toTwo[0], self, two));
		group.addCommunicator(three, new DirectPeerCommunicator(toThree[0], self, three));
		atTwo = new DirectPeerCommunicator(toTwo[1], two, self);
		atThree = new DirectPeerCommunicator(toThree[1], three, self);
	}

	@After
	public void stop() {
		group.stop();
		atTwo.stop();
		atThree.stop();
	}

	@Test(timeout = 20000)
	public void sendsOnlyToDirectPeersInDestinationGroup() throws Exception {
		group.send(RendezvousMessagesFactory.sendMessage(self, two, "<only>2</only>"));
		assertTrue(atTwo.receive(self).getMessage().contains("<only>2</only>"));
		// A short timeout lets the expected null come back well within the test's 20 second limit.
		atThree.setDefaultTimeout(500);
		assertNull(atThree.receive(self));
	}

	@Test(timeout = 20000)
	public void receiveReturnsTheRepliesOfEveryPeer() throws Exception {
		GeneralPeerGroup both = new GeneralPeerGroup();
		both.add(two);
		both.add(three);
		// Both replies are sent before receive is called, so the group finds them already waiting.
		atTwo.send(RendezvousMessagesFactory.sendMessage(two, self, "<from>2</from>"));
		atThree.send(RendezvousMessagesFactory.sendMessage(three, self, "<from>3</from>"));
		PeerMessageResponse replies = group.receive(both);
		assertEquals(2, replies.getChildResponses().size());
		assertTrue(replies.isMessage());
		assertTrue(replies.getResponseSource().contains(three));

		// Nothing more is pending, so this receive ends by timeout after 300 ms.
		group.setDefaultTimeout(300);
		PeerMessageResponse none = group.receive(both);
		assertTrue(none.isTimeoutExceeded());
		assertFalse(none.isAck());
	}
}
