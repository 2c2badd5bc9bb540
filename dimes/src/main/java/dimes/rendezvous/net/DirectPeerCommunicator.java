/*
 * Exchanges length-prefixed XML rendezvous messages with one remote peer over a socket channel
 * obtained through a DimesStuntEndPoint. Outgoing messages are written directly on the caller's
 * thread. Incoming ones are read and parsed by a DirectPeerCommunicatorWorker thread, which hands
 * each response to callback, where it is queued by kind. syn and receive register a deadline with
 * the worker and then wait on a shared lock until a queued response, a timeout or a disconnection
 * releases it. Call stop when done, to end the worker and close the channel.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.PeerResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.rendezvous.stunt.DimesStuntEndPoint;
import dimes.rendezvous.stunt.HttpJSlingProvider;
import dimes.util.Lock;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Logger;

import net.nutss.Control;

public class DirectPeerCommunicator implements PeerCommunicator {

    private final SocketChannel socketChannel; 

    /**
     * Queues responses that the worker thread adds until syn or receive takes them; its methods
     * are synchronized because both threads use it.
     */
    private ResponseManager  responseManager = new ResponseManager();

	/**
	 * Released by callback, notifyDisconnected and timeout; the waiting loops in receiveSyn and
	 * receive wait on it between polls.
	 */
	Lock lock = new Lock();

	private DIMESRendezvousMessagesFactory messageFactory;

	/**
	 * Per-instance wait for syn and receive, and also the lifetime of queued responses;
	 * DEFAULT_TIMEOUT only seeds the worker's idle select wait.
	 */
	public int defaultTimeout = 30000;

	public static int DEFAULT_TIMEOUT = 30000;
	
	/**
	 * Set together with communicationException by notifyDisconnected on the worker thread and read
	 * by checkConnected; both methods are synchronized, so a caller that sees the flag also sees
	 * the exception.
	 */
	private boolean isConnected = true;
	
	private PeerCommunicatorException communicationException = null;
	
	private DirectPeerCommunicatorWorker worker;
	
	private Logger logger = getLogger();

	/**
	 * The channel must be registered before the worker starts, because the worker's loop ends as
	 * soon as it has no registered channel.
	 */
	public DirectPeerCommunicator(SocketChannel socketChannel, Peer sourcePeer, PeerGroup destPeerGroup)
			throws IOException {
		this.socketChannel = socketChannel;
		messageFactory = new DIMESRendezvousMessagesFactory(sourcePeer, destPeerGroup);
		worker = new DirectPeerCommunicatorWorker();
		worker.registerChannel(socketChannel, this);
		worker.start();
	}

	
	/**
	 * Waits on the endpoint for an incoming connection, using an id built from the source peer's
	 * name, and wraps the channel it yields.
	 */
	public static DirectPeerCommunicator listen(Peer sourcePeer, PeerGroup destPeerGroup) throws Exception {
        URI id = new URI(sourcePeer.getPeerName() + "@peers.example");
        
		HttpJSlingProvider signalingProvider = HttpJSlingProvider.getInstance();
		DimesStuntEndPoint endpoint = new DimesStuntEndPoint(id, signalingProvider);
		SocketChannel socketChannel = endpoint.listen();
		DirectPeerCommunicator result = new DirectPeerCommunicator(socketChannel, sourcePeer, destPeerGroup);
		return result;
    }

	public static DirectPeerCommunicator connect(Peer sourcePeer, PeerGroup destPeerGroup) throws Exception {
        URI id = new URI(sourcePeer.getPeerName() + "@peers.example");
        
		HttpJSlingProvider signalingProvider = HttpJSlingProvider.getInstance();
		// destPeerGroup must also be a Peer, or this cast throws ClassCastException; its name
		// gives the id to connect to.
		URI peerGroupid = new URI(((Peer)destPeerGroup).getPeerName() + "@peers.example");
		DimesStuntEndPoint endpoint = new DimesStuntEndPoint(id, signalingProvider);
		SocketChannel socketChannel = endpoint.connect(peerGroupid);
		DirectPeerCommunicator result = new DirectPeerCommunicator(socketChannel, sourcePeer, destPeerGroup);
		return result;
    }
	private void writeMessage(PeerMessage peerMessage) throws IOException {

		logger.fine(new StringBuffer("Sending [").append(peerMessage.getRequestType()).append("] Message to ").append(peerMessage.getDestPeerGroup()).toString());
		writeStringMessage(peerMessage.getRequestXML());
		
	}
	
	/**
	 * Frames one message as a 4-byte big-endian byte count from DataOutputStream, followed by the
	 * string's bytes in the platform default charset; a 3-byte string goes out as 00 00 00 03 and
	 * then its 3 bytes, 7 bytes in all.
	 */
	private void writeStringMessage(String string) throws IOException {
		ByteArrayOutputStream messageLengthByteOutput = new ByteArrayOutputStream();
		DataOutputStream messageLengthOutputStream = new DataOutputStream(messageLengthByteOutput);
		byte[] byteArray = string.getBytes();
		messageLengthOutputStream.writeInt(byteArray.length);
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		ByteBuffer messageLengthBuffer = ByteBuffer.wrap(messageLengthByteOutput.toByteArray());
		// The length goes first because the reader takes the first 4 bytes of each message as its
		// length. The channel is non-blocking, so a write may take only part of the bytes; it is
		// repeated until all are taken.
		while (messageLengthBuffer.hasRemaining())
			socketChannel.write(messageLengthBuffer);
		while (buffer.hasRemaining())
			socketChannel.write(buffer);
		messageLengthByteOutput.close();
		messageLengthOutputStream.close();
	}
	

	

	/**
	 * Writes a syn and then waits for the peer's syn; the argument is not used.
	 */
	public PeerMessageResponse syn(PeerGroup peerGroup) throws PeerCommunicatorException {
		sendSyn();
		return receiveSyn();
	}
	
	protected void sendSyn() throws PeerCommunicatorException
	{
		try {
			writeMessage(messageFactory.synMessage());
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}
	}
	
	/**
	 * Returns the oldest unexpired syn, or null if the deadline passes first. The deadline
	 * registered with the worker makes it call timeout, so the wait ends even if nothing arrives.
	 * A lost connection makes checkConnected throw, but only after the queue has been polled.
	 */
	protected PeerMessageResponse receiveSyn() throws PeerCommunicatorException {
		long deadline = System.currentTimeMillis() + defaultTimeout;
		worker.registerTimeout(new Long(deadline), this);
		PeerMessageResponse response = null;
		while (System.currentTimeMillis() < deadline
				&& (response = responseManager.getNextSyn()) == null) {
			checkConnected();
			lock.waitFor();
		}
		return response;
	}

	/**
	 * Returns ACK_RESPONSE once the bytes are written, without waiting for any reply from the
	 * peer.
	 */
	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException {
		try {
			writeMessage(message);
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}
		return SinglePeerResponse.ACK_RESPONSE;
	}

	/**
	 * Works like receiveSyn, but takes message responses, and returns null on timeout.
	 */
	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException {
		logger.fine(new StringBuffer("Waiting for messages from ").append(sourceGroup).append("...").toString());
		long deadline = System.currentTimeMillis() + defaultTimeout;
		worker.registerTimeout(new Long(deadline), this);
		PeerMessageResponse response = null;
		while (System.currentTimeMillis() < deadline
				&& (response = responseManager.getNextRecv()) == null) {
			checkConnected();
			lock.waitFor();
		}
		return response;
	}

	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup)
			throws PeerCommunicatorException {
		send(message);
		return receive(destGroup);
	}

	/**
	 * Sends a fin but leaves the channel open; stop closes it.
	 */
	public PeerMessageResponse fin(PeerGroup finGroup) throws PeerCommunicatorException {

		try {
			writeMessage(messageFactory.finMessage());
		} catch (IOException e) {
			throw new PeerCommunicatorException(e);
		}
		return SinglePeerResponse.ACK_RESPONSE;

	}

	public void setTrialsNumber(int numberOfTrials) {
		//I don't use this here...
	}

	/**
	 * The new value applies to deadlines and expirations computed after this call; entries already
	 * queued keep theirs.
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		defaultTimeout = defaultTimeoutMillisecs;
		worker.setDefaultTimeout(defaultTimeoutMillisecs);
	}

	/**
	 * Runs on the worker thread. A response flagged both syn and message is queued twice; one
	 * flagged neither is only logged. The release lets a waiting syn or receive poll again.
	 */
	public void callback(PeerMessageResponse response) {
		logger.fine(new StringBuffer("Accepted [").append(response.getResponseType()).append("] from ").append(response.getResponseSource()).toString());
		if (response.isSyn())
			responseManager.addSynMessage(response);
		if (response.isMessage())
			responseManager.addReceiveMessage(response);
		lock.release();
	}

	/**
	 * Called by the worker after it has dropped this channel's mapping, so no more responses
	 * arrive through callback.
	 */
	public synchronized void notifyDisconnected(Exception ex) {
		logger.info("Connection closed.");
		isConnected = false;
		communicationException = new PeerCommunicatorException(ex);
		lock.release();
	}
	
	public synchronized void checkConnected() throws PeerCommunicatorException {
		if (!isConnected)
			throw communicationException;
	}
	
	/**
	 * Called by the worker when a deadline passes, only to wake a waiter so that it rechecks the
	 * time.
	 */
	public void timeout() {
		lock.release();
	}

	/**
	 * Holds responses keyed by expiration time, so TreeMap order is arrival order and firstKey is
	 * the oldest.
	 */
	private class ResponseManager {

		private TreeMap synMessages = new TreeMap();

		private TreeMap receivedMessages = new TreeMap();

		private TreeMap fynMessages = new TreeMap();

		private long lastExpiration = 0;

		public synchronized void addSynMessage(PeerResponse message) {
			Long expirationTime = getExpiration();
			synMessages.put(expirationTime, message);
		}

		public synchronized PeerMessageResponse getNextSyn() {
			removeExpired(synMessages);
			Object firstKey = null;
			if (!synMessages.isEmpty()) {
				firstKey = synMessages.firstKey();
				return (PeerMessageResponse) synMessages.remove(firstKey);
			} else
				return null;
		}

		public synchronized void addReceiveMessage(PeerResponse message) {
			Long expirationTime = getExpiration();
			receivedMessages.put(expirationTime, message);
		}

		public synchronized PeerMessageResponse getNextRecv() {
			removeExpired(receivedMessages);
			Object firstKey = null;
			if (!receivedMessages.isEmpty()) {
				firstKey =  receivedMessages.firstKey();
				PeerMessageResponse result = (PeerMessageResponse)receivedMessages.remove(firstKey);
				return result;
			} else
				return null;
		}

		/**
		 * Drops entries from the front while they are expired; since the keys ascend, it stops at
		 * the first one still live.
		 */
		private synchronized void removeExpired(TreeMap messagesMapping) {
			long currentTime = System.currentTimeMillis();
			Iterator i = messagesMapping.keySet().iterator();
			while (i.hasNext()) {
				Long expirationTime = (Long) i.next();
				if (currentTime > expirationTime.longValue())
					i.remove();
				else
					break;
			}
		}

		// expiration times double as map keys, so each one must be unique
		private Long getExpiration() {
			// Example with defaultTimeout 30000: two responses arriving at time 1000 get keys
			// 31000 and 31001, so neither replaces the other.
			long currentExpiration = System.currentTimeMillis()
					+ defaultTimeout;
			if (currentExpiration <= lastExpiration) {
				currentExpiration = lastExpiration + 1;
			}
			lastExpiration = currentExpiration;
			return new Long(currentExpiration);
		}
	}

	
	DIMESRendezvousMessagesFactory getMessageFactory() {
		return messageFactory;
	}
	
	public SocketChannel getSocketChannel() {
		return socketChannel;
	}
	
	
	/**
	 * Demo that listens as peer 100 for peer 101 on a separate thread, waits for one syn, then
	 * stops.
	 */
	public static void main(String[] args) throws Exception {
		Control.logToConsole();
	    PropertiesBean.init("C:\\work\\eclipse3.1\\workspace\\TreeRoute\\conf\\developmentProperties.xml");
        final AgentIndexedPeer sourcePeer = new AgentIndexedPeer(100);
        final AgentIndexedPeer destPeer = new AgentIndexedPeer(101);

        
		new Thread(){
            public void run()
            {
                try {
					DirectPeerCommunicator channel = DirectPeerCommunicator.listen(sourcePeer, destPeer);
                    channel.syn(null);
                    channel.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
	}


	/**
	 * The worker is already started by the constructor.
	 */
	public void start() {
	}


	/**
	 * Interrupting the worker makes a blocked select return and ends its loop, which closes the
	 * selector. Shutting down output before close lets the peer see end of stream; the channel is
	 * closed even when that shutdown fails.
	 */
	public void stop() {
		logger.fine("Stopping DirectPeerCommunicator...");
		
		worker.interrupt();
		try {
			socketChannel.socket().shutdownOutput();
			socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				socketChannel.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}
	}


	/**
	 * Also used by the logger field initializer, so each instance logs to the measurement console
	 * logger.
	 */
	public Logger getLogger() {
		return Loggers.getMeasurementConsoleLogger();
	}
}
