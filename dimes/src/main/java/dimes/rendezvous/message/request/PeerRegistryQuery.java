package dimes.rendezvous.message.request;

/**
 * A request to the rendezvous server's peer registry: register, or a query such as the NTP server
 * list or a treeroute partner.
 */
public interface PeerRegistryQuery extends PeerRequest {
}
