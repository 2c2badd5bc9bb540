package dimes.rendezvous.message.response;

/**
 * Flags of several replies combined into one: ack, syn and message stay true only while every
 * merged reply has them; fin and timeout exceeded become true once any merged reply has them.
 * A null reply, one that did not come in time, clears ack, syn and message and sets timeout
 * exceeded.
 */
public class ResponseStatus {
	public boolean isAck = true;
	public boolean isSyn = true;
	public boolean isFin = false;
	public boolean isMessage = true;
	public boolean isTimeoutExceeded = false;

	public void merge(PeerMessageResponse response) {
		if (response == null) {
			isAck = isSyn = isMessage = false;
			isTimeoutExceeded = true;
			return;
		}
		isAck = isAck && response.isAck();
		isSyn = isSyn && response.isSyn();
		isFin = isFin || response.isFin();
		isMessage = isMessage && response.isMessage();
		isTimeoutExceeded = isTimeoutExceeded || response.isTimeoutExceeded();
	}
}
