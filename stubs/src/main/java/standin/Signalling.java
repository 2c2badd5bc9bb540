/*
 * Stand-in for the signalling part of the rendezvous server: relays the signalling messages of
 * the NAT-traversal end points, in the XML of the agent's JSlingMessageTranslator. A register
 * message opens an empty queue for its source; any other message is queued for its destination;
 * a ReceiveMessage poll takes the next message of its end point's queue, or <null/>. Requests are
 * acked as JSlingAckMessage and refused as JSlingErrorMessage. All state is in memory.
 */
package standin;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Signalling {
	/** end point path -> Vector of the XML of messages waiting for it */
	private final HashMap queues = new HashMap();

	/**
	 * The answer to a signalling request (root is its parsed document element, body its text),
	 * or null when the root is not a signalling message.
	 */
	public synchronized String answer(Element root, String body) {
		String name = root.getTagName();
		String answer;
		if (name.equals("JSlingMessage")) {
			String source = text(root, "Source");
			String destination = text(root, "Dest");
			if ("JSLING_REGISTER".equals(text(root, "Type"))) {
				queues.put(source, new Vector());
				answer = ack();
			} else if (queues.containsKey(destination)) {
				((Vector) queues.get(destination)).add(body);
				answer = ack();
			} else {
				answer = error("Unknown destination " + destination);
			}
			System.out.println("signalling: " + text(root, "Type") + " " + source + " -> " + destination
					+ ": " + answer.trim().replaceAll("\\s+", " "));
		} else if (name.equals("ReceiveMessage")) {
			String uri = text(root, "uri");
			Vector queue = (Vector) queues.get(uri);
			if (queue == null) {
				answer = error("Unknown end point " + uri);
			} else if (queue.isEmpty()) {
				return "<null/>\n";
			} else {
				answer = (String) queue.remove(0);
			}
			System.out.println("signalling: poll of " + uri + " hands out " + answer.trim().replaceAll("\\s+", " "));
		} else {
			return null;
		}
		return answer;
	}

	private static String ack() {
		return "<JSlingAckMessage>\n</JSlingAckMessage>\n";
	}

	private static String error(String cause) {
		return "<JSlingErrorMessage>\n\t<cause>" + cause.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				+ "</cause>\n</JSlingErrorMessage>\n";
	}

	/**
	 * Text of the first child element of that name, or null.
	 */
	private static String text(Element parent, String name) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
				return node.getTextContent().trim();
			}
		}
		return null;
	}
}
