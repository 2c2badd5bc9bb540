/*
 * Carries rendezvous requests to a rendezvous server over HTTP through a StandardCommunicator,
 * covering both group messaging and the peer registry. Each public operation builds or takes a
 * request and hands it to trialedExchangeString, which repeats exchangeFiles until the parsed
 * reply is an ack or reports timeout exceeded, or the trials run out. exchangeFiles streams the
 * request out, buffers the whole reply in memory and parses it into a response object. The trial
 * count set by setTrialsNumber applies to every operation of an instance. The timeout set by
 * setDefaultTimeout goes to the factory that builds the outgoing syn, receive, fin, register and
 * logout messages.
 */
package dimes.rendezvous.net;

import dimes.comm2server.ConnectionException;
import dimes.comm2server.StandardCommunicator;
import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.message.QueryFactory;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.RendezvousResponseParser;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.message.request.PeerRequest;
import dimes.rendezvous.message.response.MalformedResponseException;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class HttpProxiedPeerCommincator implements PeerCommunicator,PeerRegistryCommunicator {
	StandardCommunicator communicator;
	public static final String RENDEZVOUS_URL = "http://rendezvous.example:8080/DevelopmentDIMES/rendezvous";
	private static final int DEFAULT_TIMEOUT = 30000;
	
	private static final int DEFAULT_NUMBER_OF_TRIALS = 3;
	/**
	 * Attempts per exchange. It starts at 1, so without setTrialsNumber a single failed or unacked
	 * exchange ends the call with an exception.
	 */
	private int trialsNumber = 1;
	
	/**
	 * Peer named as the sender in the syn, receive and fin messages built here.
	 */
	private final Peer sourcePeer;
	private DIMESRendezvousMessagesFactory messageFactory;
	private int defaultTimeout;
	
	private Logger logger = getLogger();
	
	public HttpProxiedPeerCommincator(Peer sourcePeer, StandardCommunicator proxyCommunicator) {
		this.sourcePeer = sourcePeer;
		this.communicator = proxyCommunicator;
	}
	
	/**
	 * Example with maxNumberOfTrials 3: trialNumber is checked as 0, 1 and 2 before each
	 * increment, so at most three exchanges run, and the fourth check sees 3 and leaves the loop.
	 * A reply that is neither ack nor timeout exceeded leads to the next attempt, and so does a
	 * thrown exception. Once the attempts run out, PeerCommunicatorException wraps the last
	 * exception, or the preset one if no attempt threw. With 0 trials no exchange runs at all.
	 */
	public PeerResponse trialedExchangeString(int maxNumberOfTrials, PeerRequest message)  throws PeerCommunicatorException {
		boolean rendezvousSuccess = false;
		int trialNumber=0;
		Exception cause = new Exception("Rendezvous Reply returned non-acked on time exceeded.");
		while (!rendezvousSuccess && trialNumber++ < maxNumberOfTrials) {
			try {
				PeerResponse rendezvousReply = null;

				rendezvousReply = exchangeFiles(message);
				if (rendezvousReply.isAck() || rendezvousReply.isTimeoutExceeded()) {
					return rendezvousReply;
				} 
			} catch (Exception e) {
				cause = e;
				logger.warning(new StringBuffer("Error registered while communication peer via HTTP:")
					  							.append(e.getMessage()).toString());
				e.printStackTrace();
				rendezvousSuccess = false;
			} 
		}
		throw new PeerCommunicatorException(cause);
	}
	
	/**
	 * The whole reply is collected before parsing, and toString decodes it with the platform
	 * default charset. ConnectionException, IOException and parse errors go straight to the
	 * caller, which in trialedExchangeString means another attempt.
	 */
	public PeerResponse exchangeFiles(PeerRequest message) throws ConnectionException, IOException, MalformedResponseException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		logger.fine(new StringBuffer( "Sending [")
						.append(message.getRequestType())
						.append("] Over HTTP." ).toString());									

		communicator.exchangeFiles(message.getReader(),byteArray);
		
		PeerResponse response = RendezvousResponseParser.parse(byteArray.toString());
		logger.fine(new StringBuffer( "Received [")
							.append(response.getResponseType())
							.append("] Over HTTP." ).toString());
		return response;
	}
	
	public PeerMessageResponse syn(PeerGroup destGroup)
									throws PeerCommunicatorException {
		
		PeerMessage message = RendezvousMessagesFactory.synMessage(sourcePeer,destGroup);
		// The casts in syn, send, receive, sendReceive and fin assume the parsed reply is a
		// PeerMessageResponse. Any other type throws ClassCastException, which is raised outside
		// the retry loop and so is not retried.
		return (PeerMessageResponse)trialedExchangeString(trialsNumber, message);
	}
	
	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException {

		return (PeerMessageResponse)trialedExchangeString(trialsNumber, message);
	}
	
	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException {

		PeerMessage message = RendezvousMessagesFactory.receiveMessage(sourcePeer, sourceGroup);
		return (PeerMessageResponse)trialedExchangeString(trialsNumber, message);
	}
	

	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup) throws PeerCommunicatorException {

		return (PeerMessageResponse)trialedExchangeString(trialsNumber, message);
	}

	public PeerMessageResponse fin(PeerGroup finGroup) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.finMessage(sourcePeer, finGroup);
		return (PeerMessageResponse)trialedExchangeString(trialsNumber, message);
	}

	
	/**
	 * The value is kept here and also set through a static call on RendezvousMessagesFactory, so
	 * messages that factory builds afterwards carry it.
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		this.defaultTimeout = defaultTimeoutMillisecs;
		RendezvousMessagesFactory.setDefaultTimeout(defaultTimeoutMillisecs);
	}
	
	public void setTrialsNumber(int numberOfTrials) {
		this.trialsNumber = numberOfTrials;
	}
	
	/**
	 * Nothing to start or stop: each call makes its own exchange, and this class runs no thread of
	 * its own.
	 */
	public void start() {
	}
	
	public void stop() {		
	}

	/**
	 * The reply is discarded. Only a failure that lasts through all trials reaches the caller, as
	 * an exception, and the same holds for logout.
	 */
	public void register(Peer peerDetails) throws PeerCommunicatorException {
		PeerRegistryQuery message = RendezvousMessagesFactory.registerMessage(peerDetails);
		trialedExchangeString(trialsNumber, message);
	}

	/**
	 * Assumes the parsed reply is a PeerQueryResponse; any other type throws ClassCastException.
	 */
	public PeerQueryResponse query(PeerRegistryQuery query) throws PeerCommunicatorException {
		return (PeerQueryResponse)trialedExchangeString(trialsNumber, query);
	}

	public void logout(Peer peerDetails) throws PeerCommunicatorException {
		PeerMessage message = RendezvousMessagesFactory.logoutMessage(peerDetails);
		trialedExchangeString(trialsNumber, message);
	}


	/**
	 * Also called by the field initialiser of logger, before the constructor body runs.
	 */
	public Logger getLogger() {
		return Loggers.getMeasurementConsoleLogger();
	}
	
	/**
	 * Manual run with two agents against RENDEZVOUS_URL. A background thread registers
	 * AgentIndexedPeer(100) and runs two QueryFactory queries. Meanwhile, after starting that
	 * thread, the main thread waits 10 seconds, then registers AgentIndexedPeer(101) and runs one
	 * query. Replies are not inspected, and errors in the background thread are only printed.
	 */
	public static void main(String[] args) throws Exception{
		
		PropertiesBean.init("C:\\dimes\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
		
		new Thread() {
			public void run(){
				try {
					StandardCommunicator communicator = new StandardCommunicator(RENDEZVOUS_URL, 0);	
					Peer agentPeer =  new AgentIndexedPeer(100);
					HttpProxiedPeerCommincator peer = new HttpProxiedPeerCommincator(agentPeer,communicator);
					peer.register(agentPeer);
					PeerRegistryQuery query = QueryFactory.getNtpServersQuery(agentPeer);
					peer.query(query);
					query = QueryFactory.getTreerouteQuery(agentPeer);
					peer.query(query);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		Peer agentPeer =  new AgentIndexedPeer(101);
		StandardCommunicator communicator = new StandardCommunicator(RENDEZVOUS_URL, 0);	
		HttpProxiedPeerCommincator peer = new HttpProxiedPeerCommincator(agentPeer,communicator);
		Thread.sleep(10000);
		peer.register(agentPeer);

		
		PeerRegistryQuery query = QueryFactory.getTreerouteQuery(agentPeer);
		peer.query(query);

	}

}
