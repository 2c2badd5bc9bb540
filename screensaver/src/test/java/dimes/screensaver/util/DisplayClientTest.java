/*
 * Tests that a DisplayClient thread sends the line "DisplayIPs" to a local server on port 33333
 * and passes each serialized string it reads to publish. It then starts random traces, also when
 * no server is listening. A RecordingScreenSaver logs every call with its calling thread, so each
 * check sees only the client thread's calls.
 */
package dimes.screensaver.util;

import static org.junit.Assert.assertEquals;

import dimes.screensaver.DimesScreenSaver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

public class DisplayClientTest {

	/** What each thread did to the screensaver: {thread, published string or "random"}. */
	static Vector events = new Vector();

	static class RecordingScreenSaver extends DimesScreenSaver {
		public void publish(String msg) {
			// Events are tagged with the thread because the static list is shared by both tests.
			events.add(new Object[] { Thread.currentThread(), msg });
		}

		public void startRandomThread() {
			events.add(new Object[] { Thread.currentThread(), "random" });
		}
	}

	static Vector eventsOf(Thread thread) {
		Vector of = new Vector();
		for (int i = 0; i < events.size(); i++) {
			Object[] event = (Object[]) events.get(i);
			// Threads are matched by identity, and the order of calls is kept.
			if (event[0] == thread) {
				of.add(event[1]);
			}
		}
		return of;
	}

	@Test
	public void publishesWhatItReadsThenStartsRandomTraces() throws Exception {
		final ServerSocket server = new ServerSocket(33333, 50, InetAddress.getByName("127.0.0.1"));
		final Vector requests = new Vector();
		Thread serving = new Thread() {
			public void run() {
				try {
					for (;;) {
						Socket socket = server.accept();
						// Constructing the stream writes its header, and the flush sends it at
						// once, so the client can open its object input stream before the request
						// is read.
						ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
						out.flush();
						requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
						out.writeObject("<first/>");
						out.writeObject("<second/>");
						socket.close();
					}
				} catch (Exception closed) {
				}
			}
		};
		serving.start();
		DimesScreenSaver screenSaver = new RecordingScreenSaver();
		DisplayClient client = new DisplayClient(screenSaver);
		client.start();
		client.join(10000);
		// Both strings are published in the order written, and only then do random traces start.
		assertEquals("[<first/>, <second/>, random]", eventsOf(client).toString());
		assertEquals("DisplayIPs", requests.get(0));

		// With the port closed, the client publishes nothing and only starts random traces.
		server.close();
		client = new DisplayClient(screenSaver);
		client.start();
		client.join(10000);
		assertEquals("[random]", eventsOf(client).toString());
	}

	@Test
	public void sendsItsRequestBeforeReadingAnything() throws Exception {
		final ServerSocket server = new ServerSocket(33333, 50, InetAddress.getByName("127.0.0.1"));
		Thread serving = new Thread() {
			public void run() {
				try {
					for (;;) {
						Socket socket = server.accept();
						// No stream header is sent until the request line arrives, so a client
						// that waited for the header before sending would stall until the join
						// times out.
						new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
						new ObjectOutputStream(socket.getOutputStream()).writeObject("<only/>");
						socket.close();
					}
				} catch (Exception closed) {
				}
			}
		};
		serving.start();
		DisplayClient client = new DisplayClient(new RecordingScreenSaver());
		client.start();
		client.join(5000);
		server.close();
		assertEquals("[<only/>, random]", eventsOf(client).toString());
	}
}
