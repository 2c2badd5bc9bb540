/*
 * Tests HttpProxiedPeerCommincator, which exchanges rendezvous XML over HTTP through a
 * StandardCommunicator. Class setup starts a local standin.Server on a free port with a data
 * directory holding an NTP server list and points PropertiesBean's proxy settings at it, so
 * requests to RENDEZVOUS_URL reach that server; stopStandIn shuts it down after all tests. Two
 * tests go over the network, while the retry tests swap in ScriptedCommunicator to replay fixed
 * replies and count calls.
 */
package dimes.rendezvous.net;

import static org.junit.Assert.*;

import dimes.comm2server.ConnectionException;
import dimes.comm2server.StandardCommunicator;
import dimes.rendezvous.message.QueryFactory;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Server;

public class HttpProxiedPeerCommincatorTest {
	private static Server server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		File dataDir = Files.createTempDirectory("standin").toFile();
		// These two names are what the NTP query must return, in file order.
		write(new File(dataDir, "ntp-servers.txt"), "a.ntp.example\nb.ntp.example\n");
		server = new Server(0, dataDir);
		server.start();
		File props = new File(dataDir, "properties.xml");
		write(props, "<properties><init><policies><comm><useProxy>true</useProxy><proxyHost>127.0.0.1</proxyHost>"
				+ "<proxyPort>" + server.getPort() + "</proxyPort></comm></policies></init></properties>");
		PropertiesBean.init(props.getPath());
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	private static HttpProxiedPeerCommincator peer(AgentIndexedPeer agent) {
		return new HttpProxiedPeerCommincator(agent,
				new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, 10000));
	}

	@Test
	public void twoPeersRegisterExchangeAMessageAndQueryNtpServers() throws Exception {
		AgentIndexedPeer a = new AgentIndexedPeer(100);
		AgentIndexedPeer b = new AgentIndexedPeer(101);
		HttpProxiedPeerCommincator peerA = peer(a);
		HttpProxiedPeerCommincator peerB = peer(b);
		// Both peers register before any send, so the server knows where to deliver a's message to
		// b.
		peerA.register(a);
		peerB.register(b);

		assertTrue(peerA.send(RendezvousMessagesFactory.sendMessage(a, b, "<hello>hi</hello>")).isAck());
		PeerMessageResponse received = peerB.receive(a);
		assertTrue(received.isMessage());
		assertEquals(a, received.getResponseSource());
		assertTrue(received.getMessage(), received.getMessage().contains("<hello>hi</hello>"));

		NtpServerQeuryResponse ntp = (NtpServerQeuryResponse) peerA.query(QueryFactory.getNtpServersQuery(a));
		assertEquals(Arrays.asList("a.ntp.example", "b.ntp.example"), ntp.getServersList());
	}

	@Test(expected = ConnectionException.class)
	public void errorStatusThrowsConnectionException() throws Exception {
		// No path named nothing is served, so the error status must surface as
		// ConnectionException.
		new StandardCommunicator("http://127.0.0.1:" + server.getPort() + "/nothing", 10000)
				.exchangeFiles(new StringReader("<messages/>"), new ByteArrayOutputStream());
	}

	/** Answers each exchange with the next reply; null stands for a connection failure. */
	private static class ScriptedCommunicator extends StandardCommunicator {
		/**
		 * Replies are used in order and the last repeats once they run out: with one reply and
		 * three calls, indices 0, 0, 0 are read.
		 */
		final String[] replies;
		int calls = 0;

		ScriptedCommunicator(String[] replies) {
			// exchangeFiles is overridden, so the URL and timeout passed here are not used by it.
			super(null, 0);
			this.replies = replies;
		}

		public void exchangeFiles(Reader request, OutputStream reply) throws ConnectionException, IOException {
			// The post-increment counts every attempt, failures included.
			String answer = replies[Math.min(calls++, replies.length - 1)];
			if (answer == null) {
				throw new ConnectionException("down");
			}
			reply.write(answer.getBytes());
		}
	}

	@Test
	public void replyNeitherAckNorTimeoutIsRetriedThenThrows() {
		// register-request is neither an ack nor a timeout, so all three trials are spent before
		// the exception; calls equal to 3 shows the trial count is honoured.
		ScriptedCommunicator communicator = new ScriptedCommunicator(new String[] {"<register-request/>"});
		AgentIndexedPeer a = new AgentIndexedPeer(7);
		try {
			new HttpProxiedPeerCommincator(a, communicator)
					.trialedExchangeString(3, RendezvousMessagesFactory.logoutMessage(a));
			fail("no acked reply must throw");
		} catch (PeerCommunicatorException e) {
			assertEquals(3, communicator.calls);
		}
	}

	@Test
	public void failedAttemptIsRetriedUntilAcked() throws Exception {
		// The first attempt throws ConnectionException and the second returns an acked reply;
		// calls equal to 2 shows retrying stops at the first ack.
		ScriptedCommunicator communicator = new ScriptedCommunicator(new String[] {null,
				"<messages><Agent index=\"7\"><metadata><action name=\"ack\"/></metadata></Agent></messages>"});
		AgentIndexedPeer a = new AgentIndexedPeer(7);
		PeerResponse response = new HttpProxiedPeerCommincator(a, communicator)
				.trialedExchangeString(3, RendezvousMessagesFactory.logoutMessage(a));
		assertTrue(response.isAck());
		assertEquals(2, communicator.calls);
	}
}
