/*
 * Turns XML replies from peer agents, read from a file or a string, into PeerResponse objects by
 * dispatching on the root element's name. Both public entry points build a dom4j reader, parse the
 * input and hand the root to one private dispatcher; any exception raised anywhere on that path
 * comes back as MalformedResponseException. "Agent" roots become a flagged SinglePeerResponse, and
 * "messages" roots merge their Agent children into one or more responses. "query-response" roots
 * become acknowledgement, NTP-list or treeroute replies, and "register-request" roots become a
 * response that reports an unknown peer. The three nested classes are fixed-answer responses with
 * no source and no message body.
 */
package dimes.rendezvous.message;

import dimes.rendezvous.message.response.MalformedResponseException;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.message.response.TreerouteQueryResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.GeneralPeerGroup;
import dimes.rendezvous.peer.PeerGroup;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RendezvousResponseParser {
    public static PeerResponse parse(File messageFile) throws MalformedResponseException {
        // Parses a message received from a peer agent
        SAXReader reader = new SAXReader();

        Document doc = null;

        try {
            // Turning on this parser feature makes any input that carries a DOCTYPE declaration
            // fail to parse, which ends in the catch below as a MalformedResponseException.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = reader.read(messageFile);
            Element rootElement = doc.getRootElement();
            return parse(rootElement);
        } catch (Exception e) {
            throw new MalformedResponseException(e);
        }

    }

    public static PeerResponse parse(String responseString) throws MalformedResponseException {
        // Parses a message received from a peer agent
        SAXReader reader = new SAXReader();

        Document doc = null;

        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = reader.read(new StringReader(responseString));
            Element rootElement = doc.getRootElement();
            return parse(rootElement);
        } catch (Exception e) {
            throw new MalformedResponseException(e);
        }
    }

    /**
     * Root names are matched exactly and case-sensitively; any other name, such as "agent", is
     * rejected, and the whole root XML goes into the exception text.
     */
    private static PeerResponse parse(Element rootElement)
            throws MalformedResponseException {

        PeerResponse response = null;

        // Root element is a single message
        if (rootElement.getName().equals("Agent")) {
            response = parseSinglePeerMessage(rootElement);
        }
        // Root element is composite message
        else if (rootElement.getName().equals("messages")) {
            response = parsePeerMessageResponse(rootElement);
        }
        // Root element is a query response
        else if (rootElement.getName().equals("query-response")) {
            response = parsePeerQueryResponse(rootElement);
        } else if (rootElement.getName().equals("register-request")) {
            // A registration request carries no payload; the returned object answers
            // isUnknownPeer() true, and all of its other answers are false or null.
            response = new PleaseRegisterResponse();
        } else {
            throw new MalformedResponseException("Unknown message type :" +
                    rootElement.asXML());
        }

        return response;
    }

    /**
     * Expects the path root/Agent/metadata. An action of "ack" or "fin", in any case, wins over
     * any query content. Otherwise an NTP-Servers-List under metadata/query is checked before a
     * Treeroute. When neither is present the method returns null, which the public parse methods
     * pass back unchanged.
     */
    private static PeerResponse parsePeerQueryResponse(Element rootElement) {
        Element metadataElement = rootElement.element("Agent")
                .element("metadata");
        Element queryElement = metadataElement.element("query");
        Element actionElement = metadataElement.element("action");

        if (actionElement != null) {
            String actionName = actionElement.attributeValue("name");
            if (actionName.equalsIgnoreCase("ack")) {
                return new PeerAckResponse();
            } else if (actionName.equalsIgnoreCase("fin")) {
                return new PeerFinResponse();
            }
        }

        if (queryElement.element("NTP-Servers-List") != null) {
            Element serversElement = metadataElement.element("query").
                  element("NTP-Servers-List");
            NtpServerQeuryResponse response = new NtpServerQeuryResponse();
            // Every child element of the list counts as one server, whatever its tag, and its text
            // is added in document order.
            Iterator iterator = serversElement.elements().iterator();
            while (iterator.hasNext()) {
                Element serverElement = (Element) iterator.next();
                String serverText = serverElement.getText();
                response.addServer(serverText);
            }
            return response;
        } else if (queryElement.element("Treeroute") != null) {
            System.out.println("Treeroute response : " + rootElement.asXML());
            Element treerouteElement = metadataElement.element("query").
                  element("Treeroute");
            TreerouteQueryResponse response = new TreerouteQueryResponse();
            // A timeExceeded element directly under metadata skips reading the Treeroute fields,
            // so the role stays UNDEFINED_ROLE and no peer agent is set.
            if (metadataElement.element("timeExceeded") != null) {
                response.setTimeExceeded(true);
            } else {
                String roleString = treerouteElement.elementText("role");
                final int role;
                // Only "SERVER", in any case, yields SERVER; any other text, such as "client" or
                // "peer", yields CLIENT.
                if (roleString.equalsIgnoreCase("SERVER")) {
                    role = TreerouteQueryResponse.SERVER;
                } else {
                    role = TreerouteQueryResponse.CLIENT;
                }
                // A missing or non-numeric peerIndex throws NumberFormatException, which the
                // public callers wrap.
                int peerAgentIndex = Integer.parseInt(treerouteElement.elementText("peerIndex"));
                String selfIP = treerouteElement.elementText("selfIP");
                String destIP = treerouteElement.elementText("destIP");
                String peerIP = treerouteElement.elementText("peerIP");
                response.setParameters(role, peerAgentIndex, selfIP, peerIP, destIP);
            }
            return response;
        }
        return null;
    }

    /**
     * Parses each Agent child into a SinglePeerResponse and folds their flags together. ack, syn
     * and isMessage start true and stay true only if every child has them, while fin and
     * timeExceeded become true if any child has them. For example, children with actions "ack" and
     * "send" give ack true, syn false and isMessage false.
     */
    private static PeerResponse parsePeerMessageResponse(Element rootElement) {
        List messageElements = rootElement.elements("Agent");
        Iterator iterator = messageElements.iterator();
        boolean ack = true;
        boolean syn = true;
        boolean fin = false;
        boolean isMessage = true;
        boolean timeExceeded = false;

        Vector messagesVector = new Vector(1);
        GeneralPeerGroup sourcePeerGroup = new GeneralPeerGroup();
        while (iterator.hasNext()) {
            Element messageRootElement = (Element) iterator.next();

            SinglePeerResponse singleResponse = parseSinglePeerMessage(messageRootElement);
            messagesVector.add(singleResponse);
            // Each child's source peer is collected so that a multi response can report all of its
            // senders as one group.
            sourcePeerGroup.add(singleResponse.getResponseSource());

            ack = ack && singleResponse.isAck();
            if (singleResponse.isFin()) {
                fin = true;
            }
            syn = syn && singleResponse.isSyn();
            isMessage = isMessage && singleResponse.isMessage();
            timeExceeded = timeExceeded || singleResponse.isTimeoutExceeded();
        }

        messagesVector.trimToSize();

        // With exactly one child the merged flags equal that child's own, so applying them again
        // keeps its values and its response type; the child itself is returned rather than a
        // wrapper.
        if (messagesVector.size() == 1) {
            SinglePeerResponse resultResponse = (SinglePeerResponse) messagesVector.get(0);
            resultResponse.setFlags(ack, syn, fin, isMessage, timeExceeded);
            return resultResponse;
        } else {
            MultiPeerResponse multiResponse = new MultiPeerResponse(rootElement.asXML());
            iterator = messagesVector.iterator();
            while (iterator.hasNext()) {
                SinglePeerResponse childResponse = (SinglePeerResponse) iterator.next();
                multiResponse.addChildResponse(childResponse);
                multiResponse.setSourcePeerGroup(sourcePeerGroup);
            }
            return multiResponse;
        }
    }


    /**
     * Reads the required numeric index attribute as the source peer, then sets flags from the
     * metadata/action name with exact case. "syn" gives ack and syn, "fin" gives ack and fin, and
     * "ack" gives ack only; each of these returns at once without reading data or timeouts. "send"
     * and "sendReceive" give ack and isMessage, and any other name leaves all flags false.
     */
    private static SinglePeerResponse parseSinglePeerMessage(Element messageRootElement) {
        boolean ack = false;
        boolean syn = false;
        boolean fin = false;
        boolean timeExceeded = false;
        boolean isMessage = false;
        String messageData = null;

        AgentIndexedPeer sourcePeer = new AgentIndexedPeer(Integer.parseInt(messageRootElement.
                attributeValue("index")));
        SinglePeerResponse message = new SinglePeerResponse(messageRootElement.asXML(),
                sourcePeer);

        Element rendezvousElement = messageRootElement.element("metadata");
        String actionName = rendezvousElement.element("action").
                attributeValue("name");
        if (actionName.equals("syn")) {
            message.setFlags(true, true, false, false, false);
            return message;
        } else if (actionName.equals("fin")) {
            message.setFlags(true, false, true, false, false);
            return message;
        } else if (actionName.equals("ack")) {
            message.setFlags(true, false, false, false, false);
            return message;
        } else if (actionName.equals("send") ||
              actionName.equals("sendReceive")) {
            ack = true;
            isMessage = true;
        }
        // A timeoutExceeded child of the Agent element clears ack and sets timeExceeded, so "send"
        // plus a timeout yields isMessage and timeExceeded, and setFlags then labels the response
        // "time.exceeded".
        if (messageRootElement.element("timeoutExceeded") != null) {
            ack = false;
            timeExceeded = true;
        }
        Element messageElement = null;
        // The data element is kept as its full XML with its tags included, and messageData stays
        // null when the element is absent.
        if ((messageElement = messageRootElement.element("data")) != null) {
            messageData = messageElement.asXML();
        }
        message.setFlags(ack, syn, fin, isMessage, timeExceeded);
        message.setMessageData(messageData);

        return message;
    }

    /**
     * Returned for a query-response whose action is "ack": it acknowledges and has no source, body
     * or children.
     */
    private static class PeerAckResponse extends PeerQueryResponse {
        public PeerAckResponse() {
            super(null, "Query.ACK");
        }

        public PeerGroup getResponseSource() {
            return null;
        }

        public boolean isAck() {
            return true;
        }

        public boolean isTimeoutExceeded() {
            return false;
        }

        public String getMessage() {
            return null;
        }

        public boolean isMessage() {
            return false;
        }

        public List getChildResponses() {
            return null;
        }

        public boolean isUnknownPeer() {
            return false;
        }
    }

    /**
     * Returned for the action "fin": it reports that the timeout was exceeded and gives no
     * acknowledgement, with no source, body or children.
     */
    private static class PeerFinResponse extends PeerQueryResponse {
        public PeerFinResponse() {
            super(null, "Query.FIN");
        }

        public PeerGroup getResponseSource() {
            return null;
        }

        public boolean isAck() {
            return false;
        }

        public boolean isTimeoutExceeded() {
            return true;
        }

        public String getMessage() {
            return null;
        }

        public boolean isMessage() {
            return false;
        }

        public List getChildResponses() {
            return null;
        }

        public boolean isUnknownPeer() {
            return false;
        }
    }

    private static class PleaseRegisterResponse extends PeerResponse {
        public PleaseRegisterResponse() {
            super("Please.Register");
        }

        public PeerGroup getResponseSource() {
            return null;
        }

        public boolean isAck() {
            return false;
        }

        public boolean isTimeoutExceeded() {
            return false;
        }

        public String getMessage() {
            return null;
        }

        public boolean isMessage() {
            return false;
        }

        public List getChildResponses() {
            return null;
        }

        public boolean isUnknownPeer() {
            return true;
        }
    }
}
