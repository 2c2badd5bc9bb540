/*
 * Contract for exchanging rendezvous messages with a group of peers: syn, send, receive,
 * sendReceive and fin each return a PeerMessageResponse or throw PeerCommunicatorException.
 * setDefaultTimeout and setTrialsNumber configure the exchanges, and start and stop bracket use.
 * PeerGroupCommunicator fans these calls out to other implementations.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.peer.PeerGroup;

import java.util.logging.Logger;

public interface PeerCommunicator {
	
	public PeerMessageResponse syn(PeerGroup destGroup) throws PeerCommunicatorException;
	
	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException ;
	
	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException ;
	
	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup) throws PeerCommunicatorException ;
	
	public PeerMessageResponse fin(PeerGroup finGroup)  throws PeerCommunicatorException ;
	
	public void setDefaultTimeout(int defaultTimeoutMillisecs);
	
	public void setTrialsNumber(int numberOfTrials);
	
	public void start();
	
	public void stop();

	public Logger getLogger(); 
}
