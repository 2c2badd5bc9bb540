/*
 * Reply to a treeroute query that holds either a time-exceeded marker or the role, peer agent
 * index and addresses set once through setParameters. Acknowledgement is simply the opposite of
 * the time-exceeded flag.
 */
package dimes.rendezvous.message.response;

import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.PeerGroup;

import java.util.List;

public class TreerouteQueryResponse extends PeerQueryResponse {
    public static final int SERVER = 1;
    public static final int CLIENT = 2;
    public static final int UNDEFINED_ROLE = 0;

    /**
     * Stays UNDEFINED_ROLE (0) until setParameters runs, and the parser skips that call when the
     * query timed out.
     */
    private int role;
    boolean timeExceeded = false;
    private String selfIP;
    private String peerIP;
    private String destIP;
    private AgentIndexedPeer peerAgent;

    public TreerouteQueryResponse() {
        super(null, "Query.Treeroute");

    }

    public PeerGroup getResponseSource() {
        return null;
    }

    public boolean isAck() {
        return !timeExceeded;
    }

    public boolean isTimeoutExceeded() {
        return timeExceeded;
    }

    public String getMessage() {
        return null;
    }

    public boolean isMessage() {
        return false;
    }

    public List getChildResponses() {
        return null;
    }

    public boolean isUnknownPeer() {
        return false;
    }

    public int getRole() {
        return role;
    }

    public AgentIndexedPeer getPeerAgent() {
        return peerAgent;
    }

    public String getDestAddress() {
        return destIP;
    }

    public String getPeerAgentAddress() {
        return peerIP;
    }

    /**
     * Wraps the index in a new AgentIndexedPeer. Callers must pass the peer address before the
     * destination address, as the parser does with peerIP and destIP.
     */
    public void setParameters(int role, int peerAgentIndex,
          String selfIP, String peerIP, String destIP) {
        this.role = role;
        peerAgent = new AgentIndexedPeer(peerAgentIndex);
        this.selfIP = selfIP;
        this.peerIP = peerIP;
        this.destIP = destIP;
    }

    public void setTimeExceeded(boolean exceeded) {
        timeExceeded = exceeded;
    }
}
