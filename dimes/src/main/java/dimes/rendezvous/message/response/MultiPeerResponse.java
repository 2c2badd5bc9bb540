/*
 * Combines the per-agent responses from one composite message into a single response that holds
 * their list, the raw XML and a group of their source peers. Three shared constants stand for bare
 * ACK, FIN and FINACK replies.
 */
package dimes.rendezvous.message.response;

import dimes.rendezvous.peer.GeneralPeerGroup;
import dimes.rendezvous.peer.PeerGroup;

import java.util.List;
import java.util.Vector;

public class MultiPeerResponse extends PeerMessageResponse {
    private final String message;
    private final Vector childList = new Vector();

    public static final MultiPeerResponse ACK_RESPONSE = new MultiPeerResponse(true, false);
    public static final MultiPeerResponse FIN_RESPONSE = new MultiPeerResponse(false, true);
    public static final MultiPeerResponse FINACK_RESPONSE = new MultiPeerResponse(true, true);

    /**
     * Starts as an empty group, so getResponseSource returns a group even before any
     * setSourcePeerGroup call.
     */
    GeneralPeerGroup responseSourceGroup = new GeneralPeerGroup();

    public MultiPeerResponse(String message) {
        super("Multiple.Agents.Response");
        this.message = message;
    }

    public MultiPeerResponse(String message, String messageType) {
        this(message);
        setResponseType(messageType);
    }

    /**
     * The type label is FINACK when both flags are set, else FIN, else ACK. The flags are written
     * to the fields directly rather than through setFlags, so the label stays as chosen.
     */
    private MultiPeerResponse(boolean isAck, boolean isFin) {
        super(isFin && isAck ? "FINACK" :
              isFin ? "FIN" :
              isAck ? "ACK" : "Multiple.Agents.Response");
        this.message = null;
        fin = isFin;
        ack = isAck;
    }

    public String toString() {
        return "\n *********   Message  ******\n" + message +
              "\n*************  End Message  ***********\n";
    }

    public List getChildResponses() {
        return childList;
    }

    public PeerGroup getResponseSource() {
        return responseSourceGroup;
    }

    public boolean isUnknownPeer() {
        return false;
    }

    public void addChildResponse(SinglePeerResponse childResponse) {
        childList.add(childResponse);
    }

    public void setSourcePeerGroup(GeneralPeerGroup sourcePeerGroup) {
        this.responseSourceGroup = sourcePeerGroup;
    }
}
