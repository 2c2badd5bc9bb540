/*
 * Per-agent response carrying the raw XML of one Agent message, the indexed peer that sent it, its
 * flags and an optional data body. Three shared constants cover bare ACK, FIN and FINACK replies.
 * The child list is returned through the common interface, and this class adds nothing to it.
 */
package dimes.rendezvous.message.response;

import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.PeerGroup;

import java.util.List;
import java.util.Vector;

public class SinglePeerResponse extends PeerMessageResponse {

    /**
     * Holds the raw message XML that toString shows; getMessage returns the separate data body
     * instead.
     */
    private final String message;

    private final Vector childList = new Vector(0);

    public static final SinglePeerResponse ACK_RESPONSE = new SinglePeerResponse(true, false);
    public static final SinglePeerResponse FIN_RESPONSE = new SinglePeerResponse(false, true);
    public static final SinglePeerResponse FINACK_RESPONSE = new SinglePeerResponse(true, true);

    private AgentIndexedPeer sourcePeer;

    /**
     * Leaves the source peer null, so getResponseSource returns null for a response built this
     * way.
     */
    public SinglePeerResponse(String message) {
        super("Single.Peer.Response");
        this.message = message;
    }

    public SinglePeerResponse(String message, AgentIndexedPeer aSourcePeer) {
        this(message, aSourcePeer, "Single.Peer.Response");
    }

    public SinglePeerResponse(String message, AgentIndexedPeer aSourcePeer,
          String messageType) {
        super(messageType);
        this.message = message;
        this.sourcePeer = aSourcePeer;
    }

    /**
     * Uses the same label choice as the multi response (FINACK, FIN or ACK) and sets the flags
     * directly, so the label is not overwritten.
     */
    private SinglePeerResponse(boolean isAck, boolean isFin) {
        super(isFin && isAck ? "FINACK" :
              isFin ? "FIN" :
              isAck ? "ACK" : "Multiple.Agents.Response");

        this.message = null;
        fin = isFin;
        ack = isAck;
    }

    public boolean isFin() {
        return fin;
    }

    public boolean isAck() {
        return ack;
    }

    public boolean isTimeoutExceeded() {
        return timeExceeded;
    }

    public String getMessage() {
        return messageData;
    }

    public boolean isSyn() {
        return syn;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public String toString() {
        return "\n *********   Message  ******\n" + message +
              "\n*************  End Message  ***********\n";
    }

    public List getChildResponses() {
        return childList;
    }

    public PeerGroup getResponseSource() {
        return sourcePeer;
    }

    public boolean isUnknownPeer() {
        return false;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

}
