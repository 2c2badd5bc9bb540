package dimes.rendezvous.stunt;

import dimes.comm2server.ConnectionException;
import dimes.comm2server.StandardCommunicator;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;

/**
 * Carries signalling messages to the rendezvous server over HTTP: each message goes as the XML of
 * JSlingMessageTranslator through a StandardCommunicator (so the proxy settings apply), and the
 * server's reply is turned back into a message.
 */
public class HttpJSlingProvider {

	private static final int TIMEOUT = 30000;

	private static HttpJSlingProvider instance = null;

	private final StandardCommunicator communicator = new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, TIMEOUT);

	private HttpJSlingProvider() {
	}

	/**
	 * The one provider.
	 */
	public static synchronized HttpJSlingProvider getInstance() {
		if (instance == null) {
			instance = new HttpJSlingProvider();
		}
		return instance;
	}

	/**
	 * Sends a signalling message (JSlingMessage, ReceiveMessage, ...) and returns the server's
	 * answer: a message, a JSlingAckMessage, a JSlingErrorMessage, or null when nothing waits.
	 */
	public Object send(Object message) throws IOException, ConnectionException, MessageTranslationException {
		String request = JSlingMessageTranslator.transform(message);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		communicator.exchangeFiles(new StringReader(request), reply);
		return JSlingMessageTranslator.invert(reply.toString("UTF-8"));
	}

	/**
	 * The address of this machine on the way to the rendezvous server (or to the proxy, when one is
	 * set): the address a peer can reach this machine at.
	 */
	public InetAddress getLocalAddress() throws IOException {
		URL url = new URL(HttpProxiedPeerCommincator.RENDEZVOUS_URL);
		String host = url.getHost();
		int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		try {
			if (Boolean.valueOf(PropertiesBean.getProperty("init.policies.comm.useProxy")).booleanValue()) {
				host = PropertiesBean.getProperty("init.policies.comm.proxyHost");
				port = Integer.parseInt(PropertiesBean.getProperty("init.policies.comm.proxyPort").trim());
			}
		} catch (PropertiesBean.NoSuchPropertyException e) {
			// no settings loaded: the server is reached directly
		}
		// Connecting a datagram socket sends nothing; it only picks the local address of the route.
		DatagramSocket probe = new DatagramSocket();
		try {
			probe.connect(InetAddress.getByName(host), port);
			return probe.getLocalAddress();
		} finally {
			probe.close();
		}
	}
}
