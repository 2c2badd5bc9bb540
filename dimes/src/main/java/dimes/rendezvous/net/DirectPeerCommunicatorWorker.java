/*
 * Runs a selector loop on its own thread that reads length-prefixed messages from registered
 * socket channels, writes each message to a file, parses the file into a response and passes it to
 * the communicator registered with that channel. It also keeps a deadline map: each pass fires
 * expired deadlines by calling the communicator's timeout, and waits in select only until the next
 * one. Channels must be registered before start. The loop ends on interruption, on an I/O error,
 * or once the channel mappings are empty after read failures.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.RendezvousResponseParser;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.util.FileHandlerBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class DirectPeerCommunicatorWorker extends Thread {

	private Selector selector;
	/**
	 * Maps deadline milliseconds to the communicator to notify; used only in synchronized methods,
	 * because caller threads add entries while this thread removes them.
	 */
	private TreeMap timeouts = new TreeMap();
	/**
	 * Maps each channel to its communicator; when it becomes empty, run ends.
	 */
	Hashtable contextMappings = new Hashtable();
    private long defaultTimeout = DirectPeerCommunicator.DEFAULT_TIMEOUT;
	private int nextMessageLength = -1;
	/**
	 * Per channel, the bytes still owed to the message in progress, or -1 when the next bytes are
	 * a length field.
	 */
	private Hashtable currentMessageSizes = new Hashtable();
	/**
	 * Per channel, a 10000-byte read buffer holding bytes not yet consumed at its front.
	 */
	private Hashtable buffers = new Hashtable();
	/**
	 * Holds two kinds of key: a channel maps to the FileWriter of its unfinished message, and that
	 * writer maps to its File.
	 */
	private Hashtable messageFiles = new Hashtable();
	
	FileHandlerBean fileHandler;
	private Random rand = new Random();
	
	public DirectPeerCommunicatorWorker() throws IOException {
		selector = Selector.open();
		fileHandler = new FileHandlerBean();
	}

	public void registerChannel(SocketChannel socketChannel,
			DirectPeerCommunicator callbackContext) throws IOException {
		// A channel must be in non-blocking mode before it can be registered with a selector.
		socketChannel.configureBlocking(false);
		socketChannel.register(selector, SelectionKey.OP_READ);
		contextMappings.put(socketChannel, callbackContext);
		currentMessageSizes.put(socketChannel, new Integer(-1));
		buffers.put(socketChannel, ByteBuffer.allocate(10000));
	}


	public synchronized void registerTimeout(Long expirationTime,
			DirectPeerCommunicator callbackContext) {
		timeouts.put(expirationTime, callbackContext);
		// Wakes a select that may be waiting past this new deadline, so the loop recomputes its
		// wait.
		this.selector.wakeup();
	}

	public void run() {
		try {
			while (!contextMappings.isEmpty() && !this.isInterrupted()) {
				long nextTimeout = processTimeouts();
				// Returns when data arrives, when the next deadline is due, or on a wakeup from
				// registerTimeout or setDefaultTimeout.
				selector.select(nextTimeout);
				Set keysSet = selector.selectedKeys();
				if (!keysSet.isEmpty()) {
					Iterator i = keysSet.iterator();
					while (i.hasNext()) {
						SelectionKey key = (SelectionKey) i.next();
						// Selected keys must be removed by hand, or the same key is reported again
						// after the next select.
						i.remove();

						if (key.isReadable()) {
							SocketChannel socketChannel = (SocketChannel) key
									.channel();
							try {
								Vector messagesVector = getMessageFiles(socketChannel);
								Iterator messageFileIterator = messagesVector.iterator();
								while (messageFileIterator.hasNext()) {
									File messageFile = (File) messageFileIterator.next();
									PeerMessageResponse response = (PeerMessageResponse) RendezvousResponseParser.parse(messageFile);
									fileHandler.handleAfterUsage(messageFile, true);
									
									((DirectPeerCommunicator) contextMappings
										.get(socketChannel)).callback(response);
								}
							} catch (Exception ex) {
								System.err.println("Dis-connection detected on channel :"+ socketChannel);
								System.out.println("Removing SocketChannel from Listening list :"+ socketChannel);
								// Dropping the communicator stops further callbacks for this
								// channel; when it was the last one, the loop condition ends run.
								DirectPeerCommunicator removedCommunicator = (DirectPeerCommunicator) contextMappings.remove(socketChannel);
								removedCommunicator.notifyDisconnected(ex);	
								// a message cut off by the failure leaves its file writer open
								FileWriter partWriter = (FileWriter) messageFiles.remove(socketChannel);
								if (partWriter != null) {
									messageFiles.remove(partWriter);
									try {
										partWriter.close();
									} catch (IOException closeException) {
										closeException.printStackTrace();
									}
								}
								ex.printStackTrace();
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();			
		} finally{
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Fires every deadline not later than now and returns the wait until the earliest future one,
	 * or defaultTimeout when none is pending. Example: with deadlines 1000 and 5000 at time 3000,
	 * it fires the first and returns 2000. A pending deadline always gives at least 1, since
	 * select(0) would wait without limit.
	 */
	private synchronized long processTimeouts() {
		long result = defaultTimeout;
		if (!timeouts.isEmpty()) {
			long currentTime = System.currentTimeMillis();
			Iterator i = timeouts.keySet().iterator();
			Vector timeoutsToRemove = new Vector();
			while (i.hasNext()) {
				Long nextTimeout = (Long) i.next();
				if (currentTime < nextTimeout.longValue()) {
					result = nextTimeout.longValue() - currentTime;
					break;
				}
				timeoutsToRemove.add(nextTimeout);
			}

			// Removal happens after the scan, because removing from the map while its key iterator
			// is in use would make the iterator fail.
			timeoutsToRemove.trimToSize();
			i = timeoutsToRemove.iterator();
			while (i.hasNext()) {
				Long nextTimeout = (Long) i.next();
				DirectPeerCommunicator timeoutContext = (DirectPeerCommunicator) timeouts
						.remove(nextTimeout);
				timeoutContext.timeout();
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Returns files for the messages completed by this read. A message split across reads keeps
	 * its remaining length in currentMessageSizes and its writer in messageFiles; a length field
	 * split across reads keeps its first bytes at the front of the channel's buffer.
	 */
	private Vector getMessageFiles(SocketChannel channel) throws Exception {
		Vector messages = new Vector();
		int remainingMessageLength = ((Integer) currentMessageSizes.get(channel)).intValue();
		ByteBuffer currentBuffer = (ByteBuffer) buffers.get(channel);
		int nbytesRead = channel.read(currentBuffer);
		if (nbytesRead == -1) {
			throw new IOException("Connection closed: reached end of stream.");
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(
				currentBuffer.array());
		DataInputStream dis = new DataInputStream(bis);
		int bytesAlreadyReadFromBuffer = 0;
		// Example: one read of 00 00 00 03 a b c 00 00 00 02 d e leaves position 13. The first
		// pass reads length 3, sees 9 bytes after it, writes 3 and continues with -1. The second
		// pass reads length 2 at offset 7, sees 2 bytes and stops, returning both files.
		while (true) {
			
			FileWriter fileWriter ;
			File messageFile ;
			int bufferRemainingLength;
			
			if (remainingMessageLength == -1) {
				// a length field cut by the read waits for the rest of its bytes
				if (currentBuffer.position() - bytesAlreadyReadFromBuffer < 4)
					break;
				remainingMessageLength = dis.readInt();
				// A negative length throws, which run handles as a disconnection.
				if (remainingMessageLength < 0)
					throw new IOException("Illegal message length : " + remainingMessageLength);
				currentMessageSizes.put(channel, new Integer(remainingMessageLength));
				Thread.sleep(rand.nextInt(100));
				
				messageFile = fileHandler.getIncomingFileSlot();
				fileWriter = new FileWriter(messageFile);

				messageFiles.put(channel, fileWriter);
				messageFiles.put(fileWriter, messageFile);
				// Counts the read bytes after this length field; they may hold this message, part
				// of it, or more.
				bufferRemainingLength = currentBuffer.position() - 4 - bytesAlreadyReadFromBuffer;
			} else {
				fileWriter = (FileWriter) messageFiles.get(channel);
				remainingMessageLength = ((Integer) currentMessageSizes.get(channel)).intValue();
				// Reached only on the first pass, where the rest of the message starts at offset 0
				// after the last compact.
				bufferRemainingLength = currentBuffer.position();
				messageFile = (File) messageFiles.get(fileWriter);
			}
			// read no more than remaining message length
			int bufferExpectedSize = bufferRemainingLength <= remainingMessageLength ? bufferRemainingLength : remainingMessageLength;
			byte[] bufferBytes = new byte[bufferExpectedSize];
			bis.read(bufferBytes);
			// every byte taken so far, length fields included, so the next message's part is right
			bytesAlreadyReadFromBuffer = currentBuffer.capacity() - bis.available();
			fileWriter.write(new String(bufferBytes));
			// The read ended inside this message, so the bytes still owed are saved for the next
			// read to continue the same file; for example, length 10 with 3 bytes here leaves 7.
			if (bufferRemainingLength < remainingMessageLength) {
				remainingMessageLength -= bufferRemainingLength;				
				currentMessageSizes.put(channel, new Integer(
						remainingMessageLength));
				break;
			} else if (bufferRemainingLength < remainingMessageLength) {
				continue;
			} else {
				// The message is complete, so the channel goes back to expecting a length field.
				fileWriter.flush();
				fileWriter.close();
				messageFiles.remove(fileWriter);
				messageFiles.remove(channel);
				currentMessageSizes.put(channel, new Integer(-1));
				messages.add(messageFile);
				if (bufferRemainingLength == remainingMessageLength)
					break;
				else {
					// More bytes follow this message, so the next pass reads them as a new length
					// field.
					remainingMessageLength = -1;
				}
			}
		}
		// Bytes not yet taken move to the front, after which the next read appends; with none left
		// the next read starts at 0.
		currentBuffer.limit(currentBuffer.position());
		currentBuffer.position(bytesAlreadyReadFromBuffer);
		currentBuffer.compact();
		bis.close();
		dis.close();
		return messages;
	}

	/**
	 * Changes the select wait used when no deadline is pending; the wakeup lets a select already
	 * waiting pick up the new value.
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		defaultTimeout = defaultTimeoutMillisecs;
		this.selector.wakeup();
	}
}
