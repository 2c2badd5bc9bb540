/*
 * Feeds hand-built XML to RendezvousResponseParser and checks which response class it returns and
 * the flags it sets. agent builds one Agent element with an index, an action name and optional
 * trailing content; single parses one at index 5; flags prints five flags in a fixed order so one
 * comparison covers them all; query wraps metadata in a query-response root. The roots covered are
 * a lone Agent, messages with one or more agents, query-response, register-request and an
 * unrecognised one.
 */
package dimes.rendezvous.message;

import static org.junit.Assert.*;

import dimes.rendezvous.message.response.MalformedResponseException;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.message.response.TreerouteQueryResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;

import java.util.Arrays;

import org.junit.Test;

public class RendezvousResponseParserTest {

	private static String agent(int index, String action, String extra) {
		return "<Agent index=\"" + index + "\"><metadata><action name=\"" + action + "\"/></metadata>" + extra + "</Agent>";
	}

	private static SinglePeerResponse single(String action, String extra) throws Exception {
		return (SinglePeerResponse) RendezvousResponseParser.parse(agent(5, action, extra));
	}

	private static String flags(SinglePeerResponse r) {
		return "ack=" + r.isAck() + " syn=" + r.isSyn() + " fin=" + r.isFin() + " msg=" + r.isMessage()
				+ " timeout=" + r.isTimeoutExceeded();
	}

	private static PeerResponse query(String metadata) throws Exception {
		return RendezvousResponseParser.parse("<query-response><Agent index=\"1\"><metadata>" + metadata
				+ "</metadata></Agent></query-response>");
	}

	@Test
	public void singleAgentActions() throws Exception {
		// Each known action acks; timeoutExceeded next to syn leaves the timeout flag false.
		assertEquals("ack=true syn=true fin=false msg=false timeout=false", flags(single("syn", "<timeoutExceeded/>")));
		assertEquals("ack=true syn=false fin=true msg=false timeout=false", flags(single("fin", "")));
		assertEquals("ack=true syn=false fin=false msg=false timeout=false", flags(single("ack", "")));

		SinglePeerResponse send = single("send", "<data><x>1</x></data>");
		assertEquals("ack=true syn=false fin=false msg=true timeout=false", flags(send));
		assertEquals("<data><x>1</x></data>", send.getMessage());
		assertEquals(new AgentIndexedPeer(5), send.getResponseSource());

		// With send, timeoutExceeded turns the ack off and the timeout on, and the response type
		// becomes time.exceeded.
		SinglePeerResponse late = single("send", "<timeoutExceeded/>");
		assertEquals("ack=false syn=false fin=false msg=true timeout=true", flags(late));
		assertEquals("time.exceeded", late.getResponseType());
		// An unrecognised action is not acked.
		assertFalse(single("other", "").isAck());
	}

	@Test
	public void compositeMessagesCombineFlags() throws Exception {
		// Two agents give a MultiPeerResponse whose source is a collection holding both peers.
		MultiPeerResponse multi = (MultiPeerResponse) RendezvousResponseParser.parse("<messages>"
				+ agent(1, "syn", "") + agent(2, "fin", "") + "</messages>");
		assertEquals(2, multi.getChildResponses().size());
		assertTrue(multi.getResponseSource().contains(new AgentIndexedPeer(1)));
		assertTrue(multi.getResponseSource().contains(new AgentIndexedPeer(2)));

		// A messages root with one agent collapses to a SinglePeerResponse whose source is that
		// single peer.
		PeerResponse one = RendezvousResponseParser.parse("<messages>" + agent(3, "send", "<data>d</data>")
				+ "</messages>");
		assertTrue(one instanceof SinglePeerResponse);
		assertEquals("ack=true syn=false fin=false msg=true timeout=false", flags((SinglePeerResponse) one));
		assertEquals(new AgentIndexedPeer(3), one.getResponseSource());
	}

	@Test
	public void queryResponses() throws Exception {
		// The uppercase "ACK" still acks here.
		PeerResponse ack = query("<action name=\"ACK\"/><query/>");
		assertTrue(ack.isAck());
		// Inside a query response, fin is not an ack and is reported as a timeout.
		PeerResponse fin = query("<action name=\"fin\"/>");
		assertFalse(fin.isAck());
		assertTrue(fin.isTimeoutExceeded());

		// Servers are collected from each child of NTP-Servers-List whatever its tag, here server
		// and s.
		NtpServerQeuryResponse ntp = (NtpServerQeuryResponse) query(
				"<query><NTP-Servers-List><server>a</server><s>b</s></NTP-Servers-List></query>");
		assertEquals(Arrays.asList("a", "b"), ntp.getServersList());

		// destIP becomes the destination and peerIP the peer agent's address; selfIP is not
		// checked.
		TreerouteQueryResponse treeroute = (TreerouteQueryResponse) query("<query><Treeroute><role>server</role>"
				+ "<peerIndex>9</peerIndex><selfIP>1</selfIP><destIP>2</destIP><peerIP>3</peerIP></Treeroute></query>");
		assertTrue(treeroute.isAck());
		assertEquals(TreerouteQueryResponse.SERVER, treeroute.getRole());
		assertEquals(new AgentIndexedPeer(9), treeroute.getPeerAgent());
		assertEquals("2", treeroute.getDestAddress());
		assertEquals("3", treeroute.getPeerAgentAddress());

		// An empty Treeroute with a timeExceeded sibling gives a timeout, no ack and the undefined
		// role.
		TreerouteQueryResponse none = (TreerouteQueryResponse) query("<query><Treeroute/></query><timeExceeded/>");
		assertTrue(none.isTimeoutExceeded());
		assertFalse(none.isAck());
		assertEquals(TreerouteQueryResponse.UNDEFINED_ROLE, none.getRole());
	}

	@Test
	public void registerRequestAndUnknownRoot() throws Exception {
		PeerResponse register = RendezvousResponseParser.parse("<register-request/>");
		assertTrue(register.isUnknownPeer());
		assertFalse(register.isAck());
		try {
			RendezvousResponseParser.parse("<other/>");
			fail("unknown root must throw");
		} catch (MalformedResponseException e) {
			// The exception message carries the offending XML.
			assertTrue(e.getMessage().contains("<other/>"));
		}
	}
}
