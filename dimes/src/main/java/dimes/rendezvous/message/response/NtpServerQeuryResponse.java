/*
 * Query reply that lists NTP server strings in the order they were added; it always reports an
 * acknowledgement and carries no source, body or children.
 */
package dimes.rendezvous.message.response;

import dimes.rendezvous.peer.PeerGroup;

import java.util.List;
import java.util.Vector;

public class NtpServerQeuryResponse extends PeerQueryResponse {

    Vector servers = new Vector();

    public NtpServerQeuryResponse() {
        super(null, "Query.NTP.Servers");
    }

    public PeerGroup getResponseSource() {
        return null;
    }

    public boolean isAck() {
        return true;
    }

    public boolean isTimeoutExceeded() {
        return false;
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

    public void addServer(String serverString) {
        servers.add(serverString);
    }

    /**
     * Returns the stored vector itself, so changes the caller makes to it show up in this
     * response.
     */
    public Vector getServersList() {
        return servers;
    }

    public boolean isUnknownPeer() {
        return false;
    }
}
