package dimes.rendezvous.stunt;

import dimes.comm2server.ConnectionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.logging.Logger;

import net.nutss.signaling.JSlingAckMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.ReceiveMessage;
import net.nutss.stunt.STUNTMessage;

/**
 * The end point of one peer, known by its id URI. Two end points find each other through
 * signalling messages relayed by the rendezvous server: the connecting one sends a STUNT_INVITE
 * to the listening one, which answers with a STUNT_ACCEPT naming the address it listens on; the
 * connecting one then connects there. Both wait at most WAIT_MILLIS.
 */
public class DimesStuntEndPoint {

	public static final long WAIT_MILLIS = 30000;

	private static final long POLL_MILLIS = 100;

	private static Random random = new Random();

	private final URI id;

	private final HttpJSlingProvider provider;

	private Logger logger = Logger.getLogger("net.nutss.stunt");

	public DimesStuntEndPoint(URI id, HttpJSlingProvider provider) {
		this.id = id;
		this.provider = provider;
	}

	/**
	 * Registers id, waits for a peer's invitation, answers it with the address this end point
	 * listens on and returns the channel it accepts there.
	 */
	public SocketChannel listen() throws IOException, ConnectionException, MessageTranslationException {
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		register();
		JSlingMessage invite = receive(null, STUNTMessage.Stage.STUNT_INVITE, deadline);
		logger.fine(id + " invited by " + invite.source);
		ServerSocketChannel serverChannel = ServerSocketChannel.open();
		try {
			serverChannel.socket().bind(new InetSocketAddress(provider.getLocalAddress(), 0));
			STUNTMessage accept = new STUNTMessage();
			accept.stage = STUNTMessage.Stage.STUNT_ACCEPT;
			accept.pred = serverChannel.socket().getLocalSocketAddress();
			JSlingMessage answer = new JSlingMessage(id, invite.source, accept);
			answer.type = JSlingMessage.Type.JSLING_ROUTE;
			answer.response = JSlingMessage.Response.JSLING_SUCCESS;
			answer.id = invite.id;
			Object reply = provider.send(answer);
			if (!(reply instanceof JSlingAckMessage)) {
				throw new IOException("Accept to " + invite.source + " refused: " + cause(reply));
			}
			serverChannel.socket().setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
			SocketChannel result = serverChannel.socket().accept().getChannel();
			logger.fine(id + " connected with " + result.getRemoteAddress());
			return result;
		} finally {
			serverChannel.close();
		}
	}

	/**
	 * Invites the peer (again while the server does not know it yet), waits for its answer and
	 * returns the channel connected to the address it names.
	 */
	public SocketChannel connect(URI peer) throws IOException, ConnectionException, MessageTranslationException {
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		register();
		STUNTMessage stunt = new STUNTMessage();
		stunt.stage = STUNTMessage.Stage.STUNT_INVITE;
		JSlingMessage invite = new JSlingMessage(id, peer, stunt);
		invite.type = JSlingMessage.Type.JSLING_ROUTE;
		invite.id = random.nextInt(Integer.MAX_VALUE);
		Object reply;
		while (!((reply = provider.send(invite)) instanceof JSlingAckMessage)) {
			pause(deadline, "Invitation to " + peer + " refused: " + cause(reply));
		}
		logger.fine(id + " invited " + peer);
		JSlingMessage accept = receive(invite, STUNTMessage.Stage.STUNT_ACCEPT, deadline);
		logger.fine(id + " accepted by " + peer + " on " + ((STUNTMessage) accept.payload).pred);
		SocketChannel result = SocketChannel.open(((STUNTMessage) accept.payload).pred);
		logger.fine(id + " connected with " + result.getRemoteAddress());
		return result;
	}

	private void register() throws IOException, ConnectionException, MessageTranslationException {
		JSlingMessage message = new JSlingMessage(id, null, null);
		message.type = JSlingMessage.Type.JSLING_REGISTER;
		Object reply = provider.send(message);
		if (!(reply instanceof JSlingAckMessage)) {
			throw new IOException("Registration of " + id + " refused: " + cause(reply));
		}
		logger.fine(id + " registered");
	}

	/**
	 * Polls for the next STUNT message of the given stage (answering request, when given) until the
	 * deadline. Other messages are dropped; an abort or error answer, or the deadline, throws.
	 */
	private JSlingMessage receive(JSlingMessage request, STUNTMessage.Stage stage, long deadline)
			throws IOException, ConnectionException, MessageTranslationException {
		while (true) {
			Object reply = provider.send(new ReceiveMessage(id));
			if (reply instanceof JSlingErrorMessage) {
				throw new IOException("Polling for " + id + " refused: " + cause(reply));
			}
			if (reply instanceof JSlingMessage && ((JSlingMessage) reply).payload instanceof STUNTMessage) {
				JSlingMessage message = (JSlingMessage) reply;
				STUNTMessage stunt = (STUNTMessage) message.payload;
				if (request == null || message.id == request.id) {
					if (stunt.stage == STUNTMessage.Stage.STUNT_ABORT
							|| message.response == JSlingMessage.Response.JSLING_ERROR) {
						throw new IOException("Connection aborted by " + message.source);
					}
					if (stunt.stage == stage) {
						return message;
					}
				}
			}
			pause(deadline, "No peer answered " + id + " in time");
		}
	}

	private static void pause(long deadline, String failure) throws SocketTimeoutException {
		if (System.currentTimeMillis() + POLL_MILLIS > deadline) {
			throw new SocketTimeoutException(failure);
		}
		try {
			Thread.sleep(POLL_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SocketTimeoutException(failure);
		}
	}

	private static String cause(Object reply) {
		return reply instanceof JSlingErrorMessage ? ((JSlingErrorMessage) reply).cause : String.valueOf(reply);
	}
}
