/*
 * Builds the XML messages a peer exchanges with the rendezvous service: handshake, receive,
 * register, logout, query and data-carrying send messages. Most builders share
 * getRendezvousHeader, which writes a metadata block with the action name, an optional peer-group
 * listing and a timeout, placed between the source peer's header and trailer. The finished string
 * is held in a wrapper that also records a destination group and a request type. The default
 * timeout is shared static state, and setDefaultTimeout changes it for every message built
 * afterwards.
 */
package dimes.rendezvous.message;

import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Set;

public class RendezvousMessagesFactory {

	public static final String SYN_ACTION = "syn";

	public static final String FIN_ACTION = "fin";

	public static final String ACK_ACTION = "ack";

	public static final String SEND_RECEIVE_ACTION = "sendReceive";

	public static final String SEND_ACTION = "send";

	public static final String RECEIVE_ACTION = "receive";

	public static final String QUERY_ACTION = "query";

	public static final String REGISTER_ACTION = "register";

	public static final String LOGOUT_ACTION = "logout";
	
	private static final int DEFAULT_TIMEOUT = 30000;
	
	public static final String METADATA_ELEMENT_STR = "metadata";

	public static final String ACTION_ELEMENT_STR = "action";
	
	public static final String ACTION_NAME_ID_STR = "name";

	public static final String TIMEOUT_EXCEEDED_ELEMENT_STR = "timeoutExceeded";

	public static final String PLEASE_REGISTER_ELEMENT_STR = "pleaseRegister";

	public static final String MESSAGE_DATA_ELEMENT_STR = "data";

	public static final String MESSAGE_ROOT_ELEMENT_STR = "Agent";

	/**
	 * Read each time a two-argument header is built; messages already built keep the timeout they
	 * were built with.
	 */
	private static int defaultTimeoutMillisecs = DEFAULT_TIMEOUT;
	
	/*
	 * synMessage
	 */
	public static PeerMessage synMessage(Peer sourcePeer, PeerGroup destPeerGroup){
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,SYN_ACTION),destPeerGroup,SYN_ACTION);
		return message;
	}

	/*
	 * finMessage
	 */
	public static PeerMessage finMessage(Peer sourcePeer, PeerGroup destPeerGroup){
		// The XML lists destPeerGroup, but the wrapper's destination is EMPTY_GROUP.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,FIN_ACTION),PeerGroup.EMPTY_GROUP,FIN_ACTION);
		return message;
	}


	/*
	 * receiveMessage
	 */
	public static PeerMessage receiveMessage(Peer sourcePeer, PeerGroup destPeerGroup){
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,RECEIVE_ACTION),destPeerGroup,RECEIVE_ACTION);
		return message;
	}

	/*
	 * registerMessage
	 */
	public static PeerRegistryQuery registerMessage(Peer sourcePeer){
		// Falls back to the machine's own address when the public address lookup returns null.
		InetSocketAddress selfIPAddressInet = PublicIPInquirer.queryPublicIP();
		String ipAddress;
		if (selfIPAddressInet != null)
			ipAddress = selfIPAddressInet.getAddress().getHostAddress();
		else
			ipAddress = PublicIPInquirer.queryMachineIP(); 
		return registerMessage(sourcePeer,ipAddress);
	}

	/*
	 * registerMessage
	 */
	public static PeerRegistryQuery registerMessage(Peer sourcePeer, String ipAddress){
		// The IP element sits between the source header and the metadata block, and the metadata
		// lists PeerGroup.EMPTY_GROUP rather than leaving the peerGroup element out.
		String messageStr =
		"<messages>\n" +
		sourcePeer.getSourcePeerHeader() +
		"<IP>"+ipAddress+"</IP>\n"+
		getRendezvousHeader(PeerGroup.EMPTY_GROUP,REGISTER_ACTION) +
		sourcePeer.getSourcePeerTrailer() +
		"</messages>\n";

		// Returned as a registry query with request type Register rather than as a PeerMessage.
		return new RendezvousQueryMessage(messageStr,PeerGroup.EMPTY_GROUP,"Register");

	}

	/*
	 * logoutMessage
	 */
	public static PeerMessage logoutMessage(Peer sourcePeer){
		// A null group leaves the peerGroup element out of the metadata.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,null,LOGOUT_ACTION),PeerGroup.EMPTY_GROUP,LOGOUT_ACTION);
		return message;
	}
	

	/*
	 * query
	 */
	public static PeerMessage queryMessage(Peer sourcePeer, PeerRegistryQuery query){
		// The request type comes from query, while the XML is a query-action message built from
		// sourcePeer with no peer group and no query body.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,null,QUERY_ACTION),PeerGroup.EMPTY_GROUP,query.getRequestType());
		return message;
	}

	/*
	 * emptyMessage()
	 */
	public static String emptyMessage(Peer sourcePeer, PeerGroup destPeerGroup, String actionName){
		// Unlike the header, the closing tag has no trailing newline; a null destPeerGroup omits
		// the peer list.
		return "<messages>\n" +
		sourcePeer.getSourcePeerHeader() +
		getRendezvousHeader(destPeerGroup, actionName)+
		sourcePeer.getSourcePeerTrailer()+
		"</messages>";
	}

	/*
	 * getPeergourpDescription()
	 */
	private static String getPeergourpDescription(PeerGroup destPeerGroup){
		// Peers are listed in the set's iteration order, one peer element each, by name only.
		Set peers = destPeerGroup.getPeers();
		Iterator i = peers.iterator();
		String description = "\t\t<peerGroup>\n";
		while(i.hasNext()){
			Peer peer = (Peer)i.next();
			description+= "\t\t\t<peer>"+peer.getPeerName()+"</peer>"+
			"\n";
		}
		description += "\t\t</peerGroup>\n";
		return description;
	}

	
	/*
	 * sendReceiveMessage()
	 */
	public static PeerMessage sendReceiveMessage(Peer sourcePeer, PeerGroup destPeerGroup, String messageString){
		// Unlike emptyMessage, the result has no messages root; messageString is inserted
		// unescaped inside data, so it must already be well-formed XML for the message to parse.
		String messageStr = sourcePeer.getSourcePeerHeader() +
		getRendezvousHeader(destPeerGroup, SEND_RECEIVE_ACTION)+
		"\n\t<data>"+
		"\n\t\t"+messageString+
		"\n\t</data>"+
		"\n"+sourcePeer.getSourcePeerTrailer();
		RendezvousMessage message = new RendezvousMessage(messageStr,destPeerGroup,SEND_RECEIVE_ACTION);
		return message;
	}

	
	/*
	 * sendMessage()
	 */
	public static PeerMessage sendMessage(Peer sourcePeer, PeerGroup destPeerGroup, String messageString){
		// Same layout as sendReceiveMessage, differing only in the action name and request type.
		String messageStr = sourcePeer.getSourcePeerHeader() +
		getRendezvousHeader(destPeerGroup, SEND_ACTION)+
		"\n\t<data>"+
		"\n\t\t"+messageString+
		"\n\t</data>"+
		"\n"+sourcePeer.getSourcePeerTrailer();
		RendezvousMessage message = new RendezvousMessage(messageStr,destPeerGroup,SEND_ACTION);
		return message;
	}

	/*
	 * getRendezvousHeader()
	 */
	public static String getRendezvousHeader(PeerGroup destPeerGroup, String actionName){
		return getRendezvousHeader(destPeerGroup, actionName, defaultTimeoutMillisecs);
	}
	
	/*
	 * getRendezvousHeader()
	 */
	public static String getRendezvousHeader(PeerGroup destPeerGroup, String actionName, int timeOut){
		// The timeout element takes timeOut; the two-argument form passes the current
		// defaultTimeoutMillisecs, which stays 30000 until setDefaultTimeout is called.
		String header = "\t<metadata>"+
				"\n\t\t<action name=\""+actionName+"\" />\n"+
				(destPeerGroup == null ? "" : getPeergourpDescription(destPeerGroup))+
				"\t\t<timeout>"+timeOut+"</timeout>\n"+
				"\t</metadata>\n";
		return header;
	}

	/**
	 * Holds a finished message string; requestType stays Rendezvous.Message unless the
	 * three-argument constructor replaces it.
	 */
	private static class RendezvousMessage implements PeerMessage {

		private final String message;

		private final PeerGroup destPeerGroup;

		private String requestType = "Rendezvous.Message";

		public RendezvousMessage(String message, PeerGroup destPeerGroup){
			this.message = message;
			this.destPeerGroup = destPeerGroup;
		}

		public RendezvousMessage(String message, PeerGroup destPeerGroup, String messageType){
			this(message,destPeerGroup);
			this.requestType = messageType;
		}

		public String getRequestXML() {
			return message;
		}

		/**
		 * Each call returns a fresh reader over the same string, so the message can be read more
		 * than once.
		 */
		public BufferedReader getReader(){
			return new BufferedReader(new StringReader(message));
		}

		public PeerGroup getDestPeerGroup(){
			return destPeerGroup;
		}

		public String getRequestType() {
			return requestType;
		}
	}

	/**
	 * Same shape as RendezvousMessage but typed as a registry query, with Query.Rendezvous as its
	 * default request type.
	 */
	private static class RendezvousQueryMessage implements PeerRegistryQuery {

		private final String message;

		private final PeerGroup destPeerGroup;

		private String requestType = "Query.Rendezvous";

		public RendezvousQueryMessage(String message, PeerGroup destPeerGroup){
			this.message = message;
			this.destPeerGroup = destPeerGroup;
		}

		public RendezvousQueryMessage(String message, PeerGroup destPeerGroup, String queryType){
			this(message,destPeerGroup);
			this.requestType = queryType;
		}

		public String getRequestXML() {
			return message;
		}

		public BufferedReader getReader(){
			return new BufferedReader(new StringReader(message));
		}

		public PeerGroup getDestPeerGroup(){
			return destPeerGroup;
		}

		public String getRequestType() {
			return requestType;
		}
	}

	/**
	 * Changes the static default used by later two-argument getRendezvousHeader calls; the value
	 * is not range-checked, so zero or negative values go straight into the timeout element.
	 */
	public static void setDefaultTimeout(int defaultTimeoutMillisecs) {
		RendezvousMessagesFactory.defaultTimeoutMillisecs = defaultTimeoutMillisecs;
	}
}
