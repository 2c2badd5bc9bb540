/*
 * Stand-in for the rendezvous server (path ending "rendezvous"): a registry of peers and a relay
 * of their messages, for the XML that the agent's RendezvousMessagesFactory and QueryFactory
 * build, answered in the forms its RendezvousResponseParser reads; signalling messages go on to
 * Signalling. All state is in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Rendezvous implements HttpHandler {
	private static final int DEFAULT_TIMEOUT = 30000;

	private final File dataDir;
	/** peer name -> IP it registered with, in registration order */
	private final LinkedHashMap registry = new LinkedHashMap();
	/** peer name -> Vector of String[] {source name, data element XML} waiting for it */
	private final LinkedHashMap queues = new LinkedHashMap();
	/** relay of the signalling messages, which are not Agent requests */
	private final Signalling signalling = new Signalling();

	public Rendezvous(File dataDir) {
		this.dataDir = dataDir;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Element agent;
		String signal;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			byte[] body = Server.readBody(exchange);
			Element root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
			agent = root.getTagName().equals("Agent") ? root : child(root, "Agent");
			signal = agent == null ? signalling.answer(root, new String(body, "UTF-8")) : null;
		} catch (Exception e) {
			Server.reply(exchange, 400, "Unreadable request: " + e + "\n");
			return;
		}
		if (signal != null) {
			Server.reply(exchange, 200, signal);
			return;
		}
		String answer = agent == null ? null
				: answer(agent, exchange.getRemoteAddress().getAddress().getHostAddress());
		Element action = child(child(agent, "metadata"), "action");
		System.out.println("rendezvous: " + (agent == null ? "?" : agent.getAttribute("index")) + " "
				+ (action == null ? "?" : action.getAttribute("name")) + " -> "
				+ (answer == null ? "400" : answer.trim()));
		if (answer == null) {
			Server.reply(exchange, 400, "Unknown request\n");
		} else {
			Server.reply(exchange, 200, answer);
		}
	}

	/**
	 * The reply to one peer's request, or null when the request is not understood.
	 */
	synchronized String answer(Element agent, String remoteIP) {
		String source = agent.getAttribute("index");
		Element metadata = child(agent, "metadata");
		Element actionElement = child(metadata, "action");
		if (actionElement == null) {
			return null;
		}
		String action = actionElement.getAttribute("name");
		String timeoutText = text(child(metadata, "timeout"));
		long timeout = timeoutText == null ? DEFAULT_TIMEOUT : Long.parseLong(timeoutText);
		Vector peers = texts(child(metadata, "peerGroup"), "peer");

		if (action.equals("register")) {
			String ip = text(child(agent, "IP"));
			registry.put(source, ip == null || ip.length() == 0 || ip.equals("null") ? remoteIP : ip);
			notifyAll();
			return queryResponse(source, "<action name=\"ack\"/>");
		}
		if (!registry.containsKey(source)) {
			return "<register-request/>\n";
		}
		if (action.equals("logout")) {
			registry.remove(source);
			queues.remove(source);
			return "<messages>" + agentReply(source, "ack", "") + "</messages>\n";
		} else if (action.equals("query")) {
			return query(source, child(metadata, "query"), timeout);
		} else if (action.equals("syn") || action.equals("fin")) {
			StringBuffer reply = new StringBuffer("<messages>");
			for (int i = 0; i < peers.size(); i++) {
				String peer = (String) peers.get(i);
				reply.append(agentReply(peer, registry.containsKey(peer) ? action : "unknownPeer", ""));
			}
			return reply.append("</messages>\n").toString();
		} else if (action.equals("send")) {
			return send(source, peers, xml(child(agent, "data")));
		} else if (action.equals("receive")) {
			return receive(source, peers, timeout);
		} else if (action.equals("sendReceive")) {
			send(source, peers, xml(child(agent, "data")));
			return receive(source, peers, timeout);
		}
		return null;
	}

	/**
	 * Queues the data for each registered destination; acks those, reports the others unknown.
	 */
	private String send(String source, Vector peers, String data) {
		StringBuffer reply = new StringBuffer("<messages>");
		for (int i = 0; i < peers.size(); i++) {
			String peer = (String) peers.get(i);
			if (registry.containsKey(peer)) {
				Vector queue = (Vector) queues.get(peer);
				if (queue == null) {
					queue = new Vector();
					queues.put(peer, queue);
				}
				queue.add(new String[] {source, data});
				reply.append(agentReply(peer, "ack", ""));
			} else {
				reply.append(agentReply(peer, "unknownPeer", ""));
			}
		}
		notifyAll();
		return reply.append("</messages>\n").toString();
	}

	/**
	 * Hands out everything queued for the asker from the given peers (from anyone when none is
	 * given), waiting up to timeout for the first; else a timeoutExceeded per awaited peer.
	 */
	private String receive(String asker, Vector fromPeers, long timeout) {
		long deadline = System.currentTimeMillis() + timeout;
		StringBuffer reply = new StringBuffer("<messages>");
		while (true) {
			Vector queue = (Vector) queues.get(asker);
			boolean found = false;
			for (int i = 0; queue != null && i < queue.size(); i++) {
				String[] message = (String[]) queue.get(i);
				if (fromPeers.isEmpty() || fromPeers.contains(message[0])) {
					reply.append(agentReply(message[0], "send", message[1] == null ? "" : message[1]));
					queue.remove(i--);
					found = true;
				}
			}
			if (found) {
				return reply.append("</messages>\n").toString();
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0 || !registry.containsKey(asker)) {
				break;
			}
			waitFor(left);
		}
		Vector timedOut = fromPeers.isEmpty() ? new Vector() : fromPeers;
		if (timedOut.isEmpty()) {
			timedOut.add(asker);
		}
		for (int i = 0; i < timedOut.size(); i++) {
			reply.append(agentReply((String) timedOut.get(i), "receive", "<timeoutExceeded/>"));
		}
		return reply.append("</messages>\n").toString();
	}

	private String query(String asker, Element query, long timeout) {
		String type = text(child(query, "type"));
		if ("NTP-Servers-List".equals(type)) {
			StringBuffer list = new StringBuffer("<query><NTP-Servers-List>");
			try {
				BufferedReader reader = new BufferedReader(new FileReader(new File(dataDir, "ntp-servers.txt")));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						list.append("<server>").append(escape(line.trim())).append("</server>");
					}
				}
				reader.close();
			} catch (IOException e) {
				// no list file: an empty list
			}
			return queryResponse(asker, list.append("</NTP-Servers-List></query>").toString());
		} else if ("Treeroute".equals(type)) {
			Vector params = texts(child(query, "parameters"), "param");
			String wanted = params.isEmpty() ? null : (String) params.get(0);
			long deadline = System.currentTimeMillis() + timeout;
			String partner;
			while ((partner = partnerOf(asker, wanted)) == null) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					return queryResponse(asker, "<query><Treeroute/></query><timeExceeded/>");
				}
				waitFor(left);
			}
			String peerIP = escape((String) registry.get(partner));
			return queryResponse(asker, "<query><Treeroute>"
					+ "<role>" + (Integer.parseInt(asker) < Integer.parseInt(partner) ? "SERVER" : "CLIENT") + "</role>"
					+ "<peerIndex>" + partner + "</peerIndex>"
					+ "<selfIP>" + escape((String) registry.get(asker)) + "</selfIP>"
					+ "<destIP>" + peerIP + "</destIP>"
					+ "<peerIP>" + peerIP + "</peerIP>"
					+ "</Treeroute></query>");
		}
		return null;
	}

	/**
	 * The wanted peer when it is registered, else (none wanted) the first other registered peer.
	 */
	private String partnerOf(String asker, String wanted) {
		if (wanted != null) {
			return !wanted.equals(asker) && registry.containsKey(wanted) ? wanted : null;
		}
		Iterator i = registry.keySet().iterator();
		while (i.hasNext()) {
			String peer = (String) i.next();
			if (!peer.equals(asker)) {
				return peer;
			}
		}
		return null;
	}

	private void waitFor(long millis) {
		try {
			wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String queryResponse(String index, String metadata) {
		return "<query-response><Agent index=\"" + escape(index) + "\"><metadata>" + metadata
				+ "</metadata></Agent></query-response>\n";
	}

	private static String agentReply(String index, String action, String extra) {
		return "<Agent index=\"" + escape(index) + "\"><metadata><action name=\"" + action
				+ "\"/></metadata>" + extra + "</Agent>";
	}

	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Vector texts(Element parent, String name) {
		Vector result = new Vector();
		NodeList nodes = parent == null ? null : parent.getElementsByTagName(name);
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			result.add(nodes.item(i).getTextContent().trim());
		}
		return result;
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent().trim();
	}

	private static String xml(Element element) {
		if (element == null) {
			return null;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;");
	}
}
