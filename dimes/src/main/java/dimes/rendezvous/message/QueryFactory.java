/*
 * Builds the query requests a peer sends to ask for measurement data: an NTP server list or
 * treeroute work, optionally naming a partner agent. Each factory method supplies a type and
 * parameters fragment, which DimesMeasurementQuery wraps in the source peer's header and trailer,
 * a query action and a fixed timeout. The request XML is built once at construction and returned
 * unchanged afterwards.
 */
package dimes.rendezvous.message;

import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;

import java.io.BufferedReader;
import java.io.StringReader;

public class QueryFactory {
	
	public static PeerRegistryQuery getNtpServersQuery(Peer sourcePeer){
		return new DimesMeasurementQuery(sourcePeer,
				"\t\t<type>NTP-Servers-List</type>\n" +
				"\t\t<parameters/>\n");
	}
	
	
	public static PeerRegistryQuery getTreerouteQuery(Peer sourcePeer) {
		return new DimesMeasurementQuery(sourcePeer,
				"\t\t<type>Treeroute</type>\n" +
				"\t\t<parameters/>\n");
	}
	
	public static PeerRegistryQuery getTreerouteQuery(AgentIndexedPeer treerouteAgent, AgentIndexedPeer peerAgent){
		
		// The treeroute agent is the source peer, and the partner agent's peer name goes into the
		// param element unescaped.
		return new DimesMeasurementQuery(treerouteAgent,  
				"\t\t<type>Treeroute</type>\n" +
				"\t\t<parameters>\n" +
				"\t\t\t<param>" + peerAgent.getPeerName() + "</param>\n" +
				"\t\t</parameters>\n");
	}
	
	
	private static class DimesMeasurementQuery implements PeerRegistryQuery{
		private String requestXML;

		/**
		 * queryString is inserted as-is inside the query element, so it must already be
		 * well-formed XML.
		 */
		public DimesMeasurementQuery(Peer sourcePeer, String queryString){
			// The timeout here is a fixed 30000 and does not follow RendezvousMessagesFactory's
			// settable default.
			this.requestXML = "<messages>\n" +
							  sourcePeer.getSourcePeerHeader() +
							  "\t<metadata>\n" +
							  "\t<action name='query' />\n" +
							  "\t\t<timeout>30000</timeout>\n" +
							  "\t\t<query>\n" + 
							  queryString +
							  "\t\t</query>\n" +
							  "\t</metadata>\n" +
							  sourcePeer.getSourcePeerTrailer() +
							  "\n</messages>\n";
			
		}
		
		public String getRequestXML() {
			return requestXML;
		}
		
		public BufferedReader getReader(){
			return new BufferedReader(new StringReader(requestXML));
		}
		
		/**
		 * Every query from this factory, including the NTP server list query, reports this same
		 * request type.
		 */
		public String getRequestType(){
			return "Query.Treeroute.Measurement";
		}

	}
}
