/*
 * Carries one rendezvous operation to a group of peers by fanning it out over two kinds of link:
 * DirectPeerCommunicators keyed by destination peer, and HttpProxiedPeerCommincators keyed by the
 * peer group each proxy serves. Direct links are registered with a shared
 * DirectPeerCommunicatorWorker as they are added, and start starts that worker along with the
 * proxies. Each operation visits the direct links whose peer lies in the target group, then gives
 * each proxy the part of the group it covers, and combines the outcomes into one response. Timeout
 * and trial settings are pushed to the communicators added before the call, not kept here.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.ResponseStatus;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.peer.GeneralPeerGroup;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.util.logging.Loggers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

public class PeerGroupCommunicator implements PeerCommunicator {
	private final Peer sourcePeer;
	/**
	 * Direct links keyed by destination Peer. The operations cast these keys to PeerGroup and test
	 * them with contains, so each key must also be a PeerGroup.
	 */
	private HashMap directCommunications = new HashMap();
	/**
	 * Proxies keyed by the PeerGroup they reach. A target group is cut down to its intersection
	 * with this key before it is handed to the proxy.
	 */
	private HashMap proxiedCommunications = new HashMap();
	/**
	 * Every communicator from both maps, used only to broadcast timeout and trial settings.
	 */
	private HashMap communications = new HashMap();
	/**
	 * Created with this object and given the socket channel of each direct link in
	 * addCommunicator.
	 */
	private DirectPeerCommunicatorWorker directWorker;
	
	public PeerGroupCommunicator(Peer sourcePeer) throws IOException {
		this.sourcePeer = sourcePeer;
		directWorker = new DirectPeerCommunicatorWorker();
	}
	
	/**
	 * The link goes into the direct and combined maps before its channel is registered. An
	 * IOException from registerChannel therefore propagates with the maps already updated.
	 */
	public void addCommunicator(Peer destPeer,DirectPeerCommunicator directCommmunicator) throws IOException{
		directCommunications.put(destPeer, directCommmunicator);
		communications.put(destPeer, directCommmunicator);
		directWorker.registerChannel(directCommmunicator.getSocketChannel(),directCommmunicator);
	}
	
	public void addProxiedCommunicator(PeerGroup matchingPeerGroup,HttpProxiedPeerCommincator proxyCommunicator){
		communications.put(matchingPeerGroup, proxyCommunicator);
		proxiedCommunications.put(matchingPeerGroup, proxyCommunicator);
	}
	
	/**
	 * Starts the worker first, then each proxy in the proxied map; direct links get no start call
	 * here.
	 */
	public void start(){
		directWorker.start();
		Iterator i = proxiedCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator peer = (PeerCommunicator) i.next();
			peer.start();
		}
	}

	public void stop(){
		Iterator i = proxiedCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator peer = (PeerCommunicator) i.next();
			peer.stop();
		}

		i = directCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator peer = (PeerCommunicator) i.next();
			peer.stop();
		}
}

	/**
	 * Two passes over the direct links: every matching peer is sent its syn before any reply is
	 * awaited, so no send waits on an earlier peer's reply. Example: for target {A, B, C}, with a
	 * direct link to A and a proxy for {C, D}, A gets sendSyn and then receiveSyn, and the proxy
	 * gets syn({C}). B, reached by no link, adds nothing. The result carries only the merged
	 * flags, with a null source.
	 */
	public PeerMessageResponse syn(PeerGroup destGroup)
			throws PeerCommunicatorException {
		ResponseStatus status = new ResponseStatus();
		Iterator i = directCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)){
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator)directCommunications.get(peer);
				directPeer.sendSyn();
			}
		}
	

		// now wait for responses

		i = directCommunications.keySet().iterator();
		PeerMessageResponse response = null;
		SinglePeerResponse result = new SinglePeerResponse(null);

		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();

			if (destGroup.contains(peer)){
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator)directCommunications.get(peer);
				response = directPeer.receiveSyn();
				status.merge(response);
			}
		}

		
		i = proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()){
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator)proxiedCommunications.get(proxiedPeerGroup);
				response = proxyCommunicator.syn(intersectionGroup);
				
				status.merge(response);
			}
		}

		result.setFlags(status);
		
		// we wait for all the peers, and construct a common response
		return result;
	}

	/**
	 * Answers ACK_RESPONSE once every matching link has been given the message, without combining
	 * per-link replies. An exception from any link ends the call, and the links after it are not
	 * reached.
	 */
	public PeerMessageResponse send(PeerMessage message)
			throws PeerCommunicatorException {
		Iterator i = directCommunications.keySet().iterator();
		PeerGroup destGroup = message.getDestPeerGroup();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)){
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator)directCommunications.get(peer);
				directPeer.send(message);
			}
		}
		i = proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()){
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator)proxiedCommunications.get(proxiedPeerGroup);
				proxyCommunicator.send(message);
			}
		}
		return SinglePeerResponse.ACK_RESPONSE;
	}

	/**
	 * Collects the responses of direct peers first, then those of proxies, and returns them as the
	 * children of one MultiPeerResponse whose flags combine theirs. A direct peer with no reply in
	 * time counts as timeout exceeded. A proxy's reply from one agent is taken as it is, one from
	 * several agents by its children.
	 */
	public PeerMessageResponse receive(PeerGroup destGroup)
			throws PeerCommunicatorException {
		Iterator i = directCommunications.keySet().iterator();
		
		LinkedList responses = new LinkedList();
		
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications
						.get(peer);
				// The cast assumes each direct link's receive yields a SinglePeerResponse.
				SinglePeerResponse peerResponse = (SinglePeerResponse)directPeer.receive(peer);
				responses.addLast(peerResponse);
			}
		}

		
		i = proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()){
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator)proxiedCommunications.get(proxiedPeerGroup);
				PeerMessageResponse peerResponse = proxyCommunicator.receive(intersectionGroup);
				if (peerResponse instanceof MultiPeerResponse)
					responses.addAll(peerResponse.getChildResponses());
				else
					responses.addLast(peerResponse);
			}
		}

		MultiPeerResponse result = new MultiPeerResponse(null);
		ResponseStatus status = new ResponseStatus();
		GeneralPeerGroup sourceGroup = new GeneralPeerGroup();
		i = responses.iterator();
		while (i.hasNext()) {
			// Every collected entry, including those flattened out of a proxy reply, must be a
			// SinglePeerResponse for this cast.
			SinglePeerResponse peerResponse = (SinglePeerResponse) i.next();
			status.merge(peerResponse);
			// A null entry adds no child and no source peer.
			if (peerResponse != null) {
				result.addChildResponse(peerResponse);
				sourceGroup.add(peerResponse.getResponseSource());
			}
		}
		// The source group is the union of the sources of the replies that were collected.
		result.setSourcePeerGroup(sourceGroup);
		result.setFlags(status);
		return result;
	}

	/**
	 * send takes its targets from the message's own destination group, while receive waits on
	 * destGroup. Only peers in destGroup are waited on.
	 */
	public PeerMessageResponse sendReceive(PeerMessage message,
			PeerGroup destGroup) throws PeerCommunicatorException {
		send(message);
		return receive(destGroup);
	}

	/**
	 * Same fan-out as send but with fin calls. Returns ACK_RESPONSE without looking at the
	 * replies.
	 */
	public PeerMessageResponse fin(PeerGroup finGroup)
			throws PeerCommunicatorException {
		Iterator i = directCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (finGroup.contains(peer)){
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator)directCommunications.get(peer);
				directPeer.fin(peer);
			}
		}
		i = proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = finGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()){
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator)proxiedCommunications.get(proxiedPeerGroup);
				proxyCommunicator.fin(intersectionGroup);
			}
		}
		return SinglePeerResponse.ACK_RESPONSE;
	}

	/**
	 * Reaches only communicators added before this call; later additions keep their own timeout.
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		Iterator i = communications.values().iterator();
		while (i.hasNext()){
			PeerCommunicator comm = (PeerCommunicator)i.next();
			comm.setDefaultTimeout(defaultTimeoutMillisecs);
		}
	}

	/**
	 * Like setDefaultTimeout, this reaches only the communicators already added.
	 */
	public void setTrialsNumber(int numberOfTrials) {
		Iterator i = communications.values().iterator();
		while (i.hasNext()){
			PeerCommunicator comm = (PeerCommunicator)i.next();
			comm.setTrialsNumber(numberOfTrials);
		}

	}

	public Logger getLogger() {
		return Loggers.getMeasurementConsoleLogger();
	}

}
