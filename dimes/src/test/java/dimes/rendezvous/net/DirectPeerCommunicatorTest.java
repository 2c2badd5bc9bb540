/*
 * Exercises DirectPeerCommunicator carrying rendezvous messages over TCP as frames of a four-byte
 * big-endian length followed by the XML bytes. The first test sets up both ends through the static
 * listen and connect calls, routed by a temporary properties file to a local standin.Server; the
 * others wrap one end of a loopback pair from pair and write raw frames to it or close the far
 * end. Each test stops its communicators in finally so open sockets don't spill into later tests.
 */
package dimes.rendezvous.net;

import static org.junit.Assert.*;

import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.properties.PropertiesBean;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import standin.Server;

public class DirectPeerCommunicatorTest {
	private static final AgentIndexedPeer A = new AgentIndexedPeer(100);
	private static final AgentIndexedPeer B = new AgentIndexedPeer(101);

	/** Both ends of a connection on 127.0.0.1. */
	static SocketChannel[] pair() throws Exception {
		// Port 0 lets the system choose a free port; the blocking open completes against the
		// listen backlog, so accept returns at once, and the server channel is closed because only
		// the two connected ends are needed.
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress("127.0.0.1", 0));
		SocketChannel one = SocketChannel.open(server.getLocalAddress());
		SocketChannel other = server.accept();
		server.close();
		return new SocketChannel[] {one, other};
	}

	private static byte[] frame(String xml) {
		// The length field counts bytes from the platform default charset, not characters.
		byte[] bytes = xml.getBytes();
		return ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array();
	}

	private static String data(int n) {
		// Each payload carries its number so the order of arrival can be checked.
		return RendezvousMessagesFactory.sendMessage(B, A, "<n>" + n + "</n>").getRequestXML();
	}

	@Test(timeout = 60000)
	public void listenerAndConnectorExchangeSynMessageAndFinThroughStandIn() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		Server server = new Server(0, dir);
		server.start();
		File props = new File(dir, "properties.xml");
		FileWriter writer = new FileWriter(props);
		// The proxy settings send listen and connect through the local Server on its chosen port.
		writer.write("<properties><init><policies><comm><useProxy>true</useProxy><proxyHost>127.0.0.1</proxyHost>"
				+ "<proxyPort>" + server.getPort() + "</proxyPort></comm></policies></init></properties>");
		writer.close();
		PropertiesBean.init(props.getPath());
		// listen blocks until the other side connects, so it runs on its own thread while connect
		// runs here; get then waits for the listener.
		FutureTask listening = new FutureTask(new Callable() {
			public Object call() throws Exception {
				return DirectPeerCommunicator.listen(A, B);
			}
		});
		new Thread(listening).start();
		DirectPeerCommunicator connector = DirectPeerCommunicator.connect(B, A);
		DirectPeerCommunicator listener = (DirectPeerCommunicator) listening.get();
		try {
			// The listener sends its syn first, so the connector's syn call finds a reply from A
			// waiting, and the listener then reads the connector's syn from B.
			listener.sendSyn();
			PeerMessageResponse syn = connector.syn(A);
			assertTrue(syn.isSyn());
			assertEquals(A, syn.getResponseSource());
			assertEquals(B, listener.receiveSyn().getResponseSource());

			// After fin, a data message still reaches the listener and receive returns it with
			// source B.
			connector.fin(A);
			connector.send(RendezvousMessagesFactory.sendMessage(B, A, "<hello>hi</hello>"));
			PeerMessageResponse received = listener.receive(B);
			assertEquals(B, received.getResponseSource());
			assertTrue(received.getMessage(), received.getMessage().contains("<hello>hi</hello>"));
		} finally {
			connector.stop();
			listener.stop();
			server.stop();
		}
	}

	@Test(timeout = 20000)
	public void splitAndBatchedMessagesArriveWhole() throws Exception {
		SocketChannel[] ends = pair();
		DirectPeerCommunicator communicator = new DirectPeerCommunicator(ends[0], A, B);
		try {
			byte[] first = frame(data(1));
			ByteBuffer rest = ByteBuffer.allocate(first.length + 1000);
			// The first frame is cut at byte 30, past its length field, and its remainder is
			// batched with frames 2 and 3 in one write, so receive must join the two pieces and
			// then hand out the other two frames in order from buffered bytes.
			rest.put(first, 30, first.length - 30).put(frame(data(2))).put(frame(data(3))).flip();
			ends[1].write(ByteBuffer.wrap(first, 0, 30));
			// The pause makes the two writes likely to arrive as separate reads.
			Thread.sleep(300);
			ends[1].write(rest);
			for (int n = 1; n <= 3; n++) {
				PeerMessageResponse response = communicator.receive(B);
				assertTrue(response.getMessage(), response.getMessage().contains("<n>" + n + "</n>"));
			}
		} finally {
			communicator.stop();
			ends[1].close();
		}
	}

	@Test(timeout = 20000)
	public void lengthFieldCutByAReadIsKept() throws Exception {
		SocketChannel[] ends = pair();
		DirectPeerCommunicator communicator = new DirectPeerCommunicator(ends[0], A, B);
		try {
			byte[] framed = frame(data(1));
			// Only 2 of the 4 length bytes go first, so receive must keep them until the rest
			// arrive.
			ends[1].write(ByteBuffer.wrap(framed, 0, 2));
			Thread.sleep(300);
			ends[1].write(ByteBuffer.wrap(framed, 2, framed.length - 2));
			assertTrue(communicator.receive(B).getMessage().contains("<n>1</n>"));
		} finally {
			communicator.stop();
			ends[1].close();
		}
	}

	@Test(timeout = 60000)
	public void messageLargerThanTheSendBufferArrivesWhole() throws Exception {
		SocketChannel[] ends = pair();
		DirectPeerCommunicator sender = new DirectPeerCommunicator(ends[0], A, B);
		DirectPeerCommunicator receiver = new DirectPeerCommunicator(ends[1], B, A);
		// The receiver gets up to 10 seconds for the large transfer.
		receiver.setDefaultTimeout(10000);
		try {
			// Eight million characters far exceed a usual socket send buffer, so send has to loop
			// over partial writes; the end marker proves the tail arrived.
			char[] big = new char[8000000];
			Arrays.fill(big, 'x');
			sender.send(RendezvousMessagesFactory.sendMessage(A, B, "<big>" + new String(big) + "</big><end/>"));
			PeerMessageResponse received = receiver.receive(A);
			assertNotNull(received);
			assertTrue(received.getMessage().contains("</big><end/>"));
		} finally {
			sender.stop();
			receiver.stop();
		}
	}

	@Test(timeout = 20000)
	public void peerClosingMakesWaitingReceiveThrow() throws Exception {
		final SocketChannel[] ends = pair();
		DirectPeerCommunicator communicator = new DirectPeerCommunicator(ends[0], A, B);
		// Closing the far end after 300 ms lands while receive is already waiting.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					ends[1].close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		try {
			communicator.receive(B);
			fail("a closed channel must throw");
		} catch (PeerCommunicatorException e) {
			// expected
		} finally {
			communicator.stop();
		}
	}

	@Test(timeout = 20000)
	public void receiveReturnsNullAtTimeout() throws Exception {
		SocketChannel[] ends = pair();
		DirectPeerCommunicator communicator = new DirectPeerCommunicator(ends[0], A, B);
		// With nothing ever written, a 300 ms timeout makes receive return null rather than throw.
		communicator.setDefaultTimeout(300);
		try {
			assertNull(communicator.receive(B));
		} finally {
			communicator.stop();
			ends[1].close();
		}
	}
}
